/*
 * Handles the reply to a push-received request and schedules delayed retries when the server
 * answers 502, 503 or 504. Up to ConnectionConfig.SERVER_CONNECTION_RETRIES retries are counted in
 * mCurrentIteration. Each delay comes from ExponentialDelay, given the configured timeout and the
 * current iteration, and is posted on a Handler. Other status codes end handling without a retry.
 */
package ie.nordavex.extremepush.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.config.ConnectionConfig;
import ie.nordavex.extremepush.receivers.GCMReceiver;
import ie.nordavex.extremepush.util.ExponentialDelay;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.ReconnectDelay;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Handles the push-received reply; both outcomes complete the wakeful intent, and log only while
 * the context is still reachable.
 */
class PushReceivedHandler extends TextHttpResponseHandler {
    private final static String TAG = "PushReceivedHandler";

    /**
     * Held weakly, so a pending reply does not keep the context from being collected.
     */
    private WeakReference<Context> contextHolder;
    private ReconnectDelay mReconnectDelay;
    /**
     * Number of retries already scheduled; it starts at 0 and is raised only in onFailure.
     */
    private int mCurrentIteration;
    private Handler mHandler;
    private Runnable mRunnable;
    private Long mTimeout;
    private int mNumberOfRetries;
    private Intent mIntent;

    public PushReceivedHandler(Context context, Intent intent, String deviceId) {
        super();
        init(context, intent, deviceId, ConnectionConfig.SERVER_CONNECTION_TIMEOUT, ConnectionConfig.SERVER_CONNECTION_RETRIES);
    }

    private void init(final Context context, final Intent intent, final String deviceId, final Long timeOut, final int numberOfRetries) {
        this.contextHolder = new WeakReference<>(context);
        this.mCurrentIteration = 0;
        // new Handler() binds to the looper of the thread that builds this object, so that thread
        // needs a looper.
        this.mHandler = new Handler();
        this.mTimeout = timeOut;
        this.mNumberOfRetries = numberOfRetries;
        this.mReconnectDelay = new ExponentialDelay();
        this.mIntent = intent;

        // The delayed retry only resolves the context and does not resend anything.
        this.mRunnable = new Runnable() {
            @Override
            public void run() {
                Context context = contextHolder.get();
            }
        };
    }

    private void repeatRequest() {
        // postDelayed takes milliseconds, so dividing by 1000 gives the seconds shown in the log.
        LogEventsUtils.sendLogTextMessage(TAG, "Delayed pushReceived on : " + mReconnectDelay.getDelay(mTimeout, mCurrentIteration)/1000 + " seconds.");
        this.mHandler.postDelayed(this.mRunnable, mReconnectDelay.getDelay(this.mTimeout, mCurrentIteration));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
        Context context = contextHolder.get();
        // Once the context is collected, nothing is logged or retried.
        if (context != null) {
            LogEventsUtils.sendLogTextMessage(TAG, "Push received request failed.:" + res + ";\n" + t.getMessage());
            switch (statusCode) {
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    // With 3 retries allowed, failures at iterations 0, 1 and 2 each schedule a
                    // retry and a fourth failure does nothing. The delay is read before the
                    // increment, so the first retry uses iteration 0.
                    if (mCurrentIteration < mNumberOfRetries) {
                        repeatRequest();
                        mCurrentIteration++;
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs even when a retry was just scheduled, so the intent is released before the delayed
        // runnable fires.
        GCMReceiver.completeWakefulIntent(mIntent);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String res) {
        Context context = contextHolder.get();
        if (context != null) {
            LogEventsUtils.sendLogTextMessage(TAG, "Caught response: " + res);
        }
        GCMReceiver.completeWakefulIntent(mIntent);
    }
}
