/*
 * Two static helpers: one renders a view into a bitmap, the other scans a bitmap row by row to
 * tell whether it holds a single colour.
 */
package com.web.browser.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap helpers for tab screenshots.
 */
public class BitmapUtils {

    /** Draws the view, at its current size, into a new bitmap of the given config. */
    public static Bitmap createBitmap(View view, Bitmap.Config config) {
        // A view that is not laid out yet has width or height 0, and Bitmap.createBitmap throws
        // IllegalArgumentException for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when every pixel has the colour of the first one, as on a blank page. */
    public static boolean isSingleColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Reads pixel (0,0), so the bitmap must be at least 1x1.
        int color = bitmap.getPixel(0, 0);
        // Holds one row only: a 1080-pixel-wide bitmap needs an array of 1080 ints, and the scan
        // stops at the first pixel that differs.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                if (pixel != color) {
                    return false;
                }
            }
        }
        return true;
    }
}
