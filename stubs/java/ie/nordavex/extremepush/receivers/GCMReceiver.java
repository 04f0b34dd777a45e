/*
 * Stand-in for the push SDK's GCM receiver (the SDK is not part of this build): the project only
 * calls the static completeWakefulIntent, which WakefulBroadcastReceiver supplies. It is not
 * registered in the manifest, so it has no onReceive and stays abstract.
 */
package ie.nordavex.extremepush.receivers;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receiver of push messages.
 */
public abstract class GCMReceiver extends WakefulBroadcastReceiver {
}
