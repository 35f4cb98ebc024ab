/*
 * Derives one grid size from the app's current resources, so the result follows screen rotation.
 */
package com.web.browser.ui.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.web.browser.App;

/**
 * Sizes computed from the screen.
 */
public class DimensUtils {

    /**
     * Width in pixels of one column of the speed-dial grid: the screen width split into three
     * columns in landscape and two in portrait.
     */
    public static int getColumnWidth() {
        Resources resources = App.getInstance().getResources();
        int columns = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        // Integer division drops the remainder. A 1080-pixel portrait screen gives 540, a
        // 1920-pixel landscape screen gives 640, and 1081 pixels in portrait also gives 540.
        return resources.getDisplayMetrics().widthPixels / columns;
    }
}
