/*
 * Reads the device's Settings.Secure.ANDROID_ID and passes it to the verbose logger. The device
 * check returns false for every device.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugUtils {

    private static final String TAG = DebugUtils.class.getSimpleName();

    /**
     * A double-brace list wrapped as unmodifiable, so any add or remove through this field throws
     * UnsupportedOperationException.
     */
    static List<String> DEVELOPERS_DEVICES = Collections.unmodifiableList(new ArrayList<String>() {
        {
            // Developers' devices
            add("d97ba6bb6e9deb45");
            add("9ede18af1f0b244b");
            add("bf64f19f76f486c5");
            add("959d0332983c55c0");
            add("70c114217971126a");
            add("aa0721b19859f893");
        }
    });

    /**
     * Logs the device id.
     *
     * @return always false
     */
    public static synchronized boolean isDebugDevice(Context context) {
        // The id is read again on each call and never cached. Calls are serialised on the class
        // lock.
        String id = id(context);
        CLogger.v(TAG, "DeviceId = " + id);
        return false;
    }

    /**
     * Unique ID of the device
     */
    private static String id(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
