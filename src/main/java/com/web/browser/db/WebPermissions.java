/*
 * Lists site permissions, each with a fixed integer code from 1 to 9 that is stored in place of
 * the name.
 */
package com.web.browser.db;

public enum WebPermissions {

    LOCATION (1),
    CAMERA (2),
    MICROPHONE (3),
    NOTIFICATIONS (4),
    BAD_CERTIFICATE_EXCEPTION (5),
    PROTECTED_MEDIA_ID (6),
    MIDI_SYSEX (7),
    POPUP_WINDOW (8),
    DESKTOP_MODE (9),

    ;

    public int code;

    WebPermissions(int code){
        this.code = code;
    }

    /**
     * Scans all values; any other code, such as 0 or 10, yields null.
     */
    public static WebPermissions fromCode(int code) {
        for (WebPermissions p: values()){
            if (p.code == code)
                return p;
        }
        return null;
    }
}
