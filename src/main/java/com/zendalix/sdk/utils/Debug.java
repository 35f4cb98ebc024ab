/*
 * Holds one global static flag, false until some code sets it.
 */
package com.zendalix.sdk.utils;

public class Debug {
    public static boolean enabled = false;
}
