/*
 * Stand-in for Fabric (io.fabric.sdk.android), a library that is not served: it keeps the kits the
 * app starts. Only what the app calls.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
    }
}
