/*
 * Declares an empty public class App in org.example, with no fields or methods.
 */
package org.example;

public class App {
}
