/*
 * HomeActivity receives its update manager through injection as this interface type.
 */
package com.web.browser.managers;

/**
 * Loads the remote config and tells whether the app-update prompt is due
 * (UpdateTaskManagerBaseImpl).
 */
public interface UpdateTaskManager {
    void updateRemoteConfig();

    boolean isUpdateRequired();
}
