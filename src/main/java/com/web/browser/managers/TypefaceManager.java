/*
 * Caches Typeface objects by asset path in one static map shared by every caller, so each font
 * file is read from the assets at most once per process. getTypeface looks in the map, loads the
 * font on a miss and returns the stored entry.
 */
package com.web.browser.managers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads font files from the assets once and keeps them, as each Typeface.createFromAsset call
 * would load the file again.
 */
public class TypefaceManager {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The font name is an asset path, e.g. "fonts/Roboto-Medium.ttf". Returns null when no such
     * font asset exists.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        // containsKey is used rather than a null check because a path that failed to load is
        // stored as null. That null must count as a hit so the asset is not tried again on every
        // call.
        if (!typefaces.containsKey(fontName)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (RuntimeException e) {
                // no such asset
            }
            typefaces.put(fontName, typeface);
        }
        return typefaces.get(fontName);
    }
}
