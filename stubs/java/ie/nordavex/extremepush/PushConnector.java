/*
 * Stand-in for the push/analytics SDK's PushConnector (the SDK is not part of this build): no
 * push, location or beacon features; every tag and impression is written to android.util.Log
 * under the tag "PushConnector" so a run can read them.
 */
package ie.nordavex.extremepush;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Logs tracking calls ("hitTag: name value", "hitImpression: name") at info level and the
 * lifecycle calls it is given at debug level.
 */
public class PushConnector {

    private static final String TAG = "PushConnector";

    private PushConnector() {
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart: " + activity.getClass().getSimpleName());
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume: " + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause: " + activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop: " + activity.getClass().getSimpleName());
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy: " + activity.getClass().getSimpleName());
    }

    public void hitTag(String tag) {
        Log.i(TAG, "hitTag: " + tag);
    }

    public void hitTag(String tag, String value) {
        Log.i(TAG, "hitTag: " + tag + " " + value);
    }

    public void hitImpression(String impression) {
        Log.i(TAG, "hitImpression: " + impression);
    }

    /**
     * Takes the SDK settings for chaining. The stand-in has none of the features they switch, so
     * it keeps none of them, and the key and sender id are never written anywhere.
     */
    public static class Builder {

        public Builder(String key, String senderId) {
        }

        public Builder setEnableLocations(boolean enable) {
            return this;
        }

        public Builder setEnableGeo(boolean enable) {
            return this;
        }

        public Builder setEnableBeacons(boolean enable) {
            return this;
        }

        public Builder setRequestPermissions(boolean request) {
            return this;
        }

        public Builder setEnableStartSession(boolean enable) {
            return this;
        }

        public Builder setEnableLocationDialog(boolean enable) {
            return this;
        }

        public Builder setLocationUpdateTimeout(long timeout) {
            return this;
        }

        public Builder setBeaconLocationBackgroundTimeout(float timeout) {
            return this;
        }

        public Builder setIcon(String icon) {
            return this;
        }

        public PushConnector create(Activity activity) {
            Log.d(TAG, "create: " + activity.getClass().getSimpleName());
            return new PushConnector();
        }
    }
}
