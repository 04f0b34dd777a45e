package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * v, d and i have empty bodies, so those levels are dropped. Only w and above reach Crashlytics.
 */
public class CLogger {

    // dev
    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    // for logs
    public static void w(String tag, String message) {
        logRemote(Log.WARN, tag, message);
    }

    /**
     * Besides the log line, this records a non-fatal exception so the logged lines are sent with a
     * report.
     */
    public static void e(String tag, String message) {
        logRemote(Log.ERROR, tag, message);
        logException();
    }

    public static void logStackTrace(Throwable e) {
        CrashlyticsCore.getInstance().logException(e);
    }

    public static void wtf(String tag, String message) {
        logRemote(Log.ERROR, tag, message);
        logException();
    }

    protected static void logException() {
        // Set before logging the exception so the key is attached to this report.
        CrashlyticsCore.getInstance().setLong("Nanos", System.nanoTime());
        CrashlyticsCore.getInstance().logException(new Throwable("App internal log"));
    }

    /**
     * Sends a message to the remote crash tool
     *
     * @param level   the level of the message
     * @param tag     the tag
     * @param message the message
     */
    public static void logRemote(int level, @NonNull String tag, @NonNull String message) {
        CrashlyticsCore.getInstance().log(level, tag, message);
    }
}
