/*
 * Declares one call that asks for the given permissions and reports the answer to the listener.
 */
package com.web.browser.ui.activity;

import com.web.browser.utils.PermissionListener;

/**
 * Something that can ask the user for runtime permissions and report the answer.
 */
public interface RequestPermissionContext {
    void checkAndRequestPermissions(PermissionListener permissionListener, String[] permissions);
}
