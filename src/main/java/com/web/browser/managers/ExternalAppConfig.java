/*
 * Lists the choices for how a page that tries to open another app is handled.
 */
package com.web.browser.managers;

/**
 * What to do when a page wants to open another app: open it, never open it, ask every time, or
 * ask only when the system shows no app chooser.
 */
public enum ExternalAppConfig {
    ALLOW,
    BLOCK,
    ASK_ALWAYS,
    ASK_WHEN_NO_APP_CHOOSER
}
