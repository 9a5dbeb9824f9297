/*
 * Declares an empty public class Custom in org.example.custom, holding no members or behavior.
 */
package org.example.custom;

public class Custom {
}
