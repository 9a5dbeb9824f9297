/*
 * Declares an empty public class Helper in org.example.util, carrying no members.
 */
package org.example.util;

public class Helper {
}
