/*
 * Stand-in for the Crashlytics crash-report kit (the service is not part of this build): every
 * call is written to android.util.Log under the tag "CrashlyticsCore" instead of being reported.
 */
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Writes user id, keys, log lines and exceptions to the device log. A disabled instance writes
 * nothing. {@link #getInstance()} is never null: before any {@link Builder#build()} it is an
 * enabled instance, afterwards the last one built.
 */
public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    private static volatile CrashlyticsCore sInstance = new CrashlyticsCore(false);

    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    public static CrashlyticsCore getInstance() {
        return sInstance;
    }

    public void setUserIdentifier(String identifier) {
        if (!mDisabled) {
            Log.d(TAG, "setUserIdentifier: " + identifier);
        }
    }

    public void setLong(String key, long value) {
        if (!mDisabled) {
            Log.d(TAG, "setLong: " + key + " = " + value);
        }
    }

    public void log(int priority, String tag, String msg) {
        if (!mDisabled) {
            Log.println(priority, TAG, tag + ": " + msg);
        }
    }

    public void logException(Throwable throwable) {
        if (!mDisabled) {
            Log.e(TAG, "logException", throwable);
        }
    }

    /**
     * Builds the instance that {@link #getInstance()} returns from then on.
     */
    public static class Builder {

        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            sInstance = new CrashlyticsCore(mDisabled);
            return sInstance;
        }
    }
}
