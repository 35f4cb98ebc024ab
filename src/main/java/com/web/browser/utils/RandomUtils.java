/*
 * Gives positive random ints from one shared generator.
 */
package com.web.browser.utils;

import java.util.Random;

/**
 * Random values.
 */
public class RandomUtils {

    private static final Random random = new Random();

    /** A positive random id, e.g. for a notification. */
    public static int randomId() {
        // nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, and adding 1 shifts this to 1 to
        // MAX_VALUE - 1: never zero or negative, and never overflowing.
        return random.nextInt(Integer.MAX_VALUE - 1) + 1;
    }
}
