/*
 * Callback with a required grant handler and an optional denial handler.
 */
package com.web.browser.utils;

/**
 * Result of a request for system permissions. A denial is ignored unless onDenied is overridden.
 */
public abstract class PermissionListener {

    public abstract void onGranted();

    public void onDenied() {
    }
}
