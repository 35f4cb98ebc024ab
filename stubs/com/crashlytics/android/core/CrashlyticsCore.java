/*
 * Stand-in for CrashlyticsCore, a crash-reporting service that is not served: it only holds
 * whether reporting is disabled. Only what the app calls.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
