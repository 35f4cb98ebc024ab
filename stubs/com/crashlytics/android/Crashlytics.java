/*
 * Stand-in for Crashlytics, a crash-reporting service that is not served: once Fabric.with has
 * started it, exceptions it is handed go to the device log instead of a server, unless its core is
 * disabled. Only what the app calls.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics != null && !crashlytics.core.disabled) {
            Log.e("Crashlytics", "non-fatal", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        /**
         * Without core(...) this stub leaves core null, unlike Crashlytics, whose Builder makes a
         * default core.
         */
        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
