/*
 * Stand-in for the Fabric SDK set-up (the crash-report service is not part of this build): the
 * builder the application calls. The CrashlyticsCore stand-in works without it.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Holds the kits and the debuggable flag; {@link #with(Fabric)} only logs the set-up.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private final CrashlyticsCore[] mKits;
    private final boolean mDebuggable;

    private Fabric(CrashlyticsCore[] kits, boolean debuggable) {
        mKits = kits;
        mDebuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        Log.d(TAG, "with: " + fabric.mKits.length + " kit(s), debuggable=" + fabric.mDebuggable);
        return fabric;
    }

    public static class Builder {

        private CrashlyticsCore[] mKits = new CrashlyticsCore[0];
        private boolean mDebuggable;

        public Builder(Context context) {
        }

        public Builder kits(CrashlyticsCore... kits) {
            mKits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            mDebuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(mKits, mDebuggable);
        }
    }
}
