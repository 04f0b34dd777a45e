/*
 * Stand-in for the push SDK's event log helper (the SDK is not part of this build): writes the
 * message to android.util.Log.
 */
package ie.nordavex.extremepush.util;

import android.util.Log;

/**
 * Writes SDK event messages to the device log at debug level.
 */
public final class LogEventsUtils {

    private LogEventsUtils() {
    }

    public static void sendLogTextMessage(String tag, String msg) {
        Log.d(tag, msg);
    }
}
