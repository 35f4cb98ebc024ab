/*
 * Small runtime checks: whether text parses as an int, and whether a class can be found by name.
 */
package com.zendalix.sdk.utils;

public class Utils {

    /**
     * Whether the text is a whole number that fits an int.
     */
    public static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        try {
            // "42" and "-7" pass; "3.5", an empty string and "2147483648" fail because parseInt
            // rejects them.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Whether the class can be loaded.
     */
    public static boolean isClassAvailable(String className) {
        try {
            // forName also initializes the class, so its static initializers run on a successful
            // check.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
