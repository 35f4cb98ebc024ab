package com.web.browser.managers;

import android.widget.ImageView;

import java.io.File;

/**
 * Loads images into views, with a memory cache (PicassoImageLoader).
 */
public interface ImageLoader {
    /**
     * path is a file path or a URI ("file://...", "http://...").
     */
    void load(String path, ImageView imageView);

    /**
     * Drops the cached image of a file that was rewritten.
     */
    void invalidate(File file);
}
