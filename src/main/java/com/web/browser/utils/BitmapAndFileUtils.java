/*
 * Compresses a bitmap into a file and turns every failure into an unchecked exception.
 */
package com.web.browser.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to files.
 */
public class BitmapAndFileUtils {

    /** Saves the bitmap as PNG, replacing the file. A write failure is thrown as a RuntimeException. */
    public static void saveToFile(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports failure by returning false rather than throwing, so it is turned
            // into an IOException and handled by the same catch. PNG is lossless, so the quality
            // value 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Bitmap could not be compressed into " + file.getName());
            }
        } catch (IOException e) {
            throw new RuntimeException("Error save bitmap to file:" + file.getName(), e);
        } finally {
            // out stays null when opening the file threw, so there is nothing to close; an error
            // on close is dropped, because the data has already been written or the write has
            // already failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
