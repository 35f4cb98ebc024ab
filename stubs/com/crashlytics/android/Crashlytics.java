/*
 * Stand-in for Crashlytics, a crash-reporting service that is not served: exceptions it is handed
 * go to the device log instead of a server. Only what the app calls.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        Crashlytics.core = core;
    }

    public static void logException(Throwable throwable) {
        if (core == null || !core.disabled) {
            Log.e("Crashlytics", "non-fatal", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
