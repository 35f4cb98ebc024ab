/*
 * Reports whether the screen is on, using isInteractive on KITKAT_WATCH (API 20) and later and the
 * older isScreenOn before it.
 */
package com.zendalix.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class DeviceUtils {

    /**
     * Whether the device's screen is on (interactive).
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }
}
