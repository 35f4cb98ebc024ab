/*
 * Stand-in for Fabric (io.fabric.sdk.android), a library that is not served: it keeps the kits the
 * app starts, and a kit works once started. Only what the app and the Crashlytics stand-in call.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fabric {

    private static final List<Kit> kits = new CopyOnWriteArrayList<>();

    public static void with(Context context, Kit... started) {
        // Every call adds its kits here, while Fabric itself keeps only the first call's kits.
        kits.addAll(Arrays.asList(started));
    }

    /** The started kit of that class, or null before Fabric.with started one. */
    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
