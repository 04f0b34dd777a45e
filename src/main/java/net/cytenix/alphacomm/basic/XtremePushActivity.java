/*
 * Connects the push SDK's PushConnector to the activity lifecycle and sends analytics events,
 * screens and metrics through it. Everything is gated by hasXtremePush, which checks that the
 * build's push key is non-empty. The connector is created in onCreate only when that check passes,
 * so every lifecycle forward and tracking call tests the same condition before using it. onCreate
 * also reports an app start event carrying the launching intent's data string.
 */
package net.cytenix.alphacomm.basic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.nordavex.extremepush.PushConnector;

import java.math.BigDecimal;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;

public abstract class XtremePushActivity extends BaseActivity implements IAnalyticsTracker {

    private static final String EVENT_APP_STARTED = "app_started";

    /**
     * Created only when hasXtremePush is true; otherwise it stays null.
     */
    private PushConnector mPushConnector;

    private TextView mAnalyticsLabel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasXtremePush()) {
            // The connector must exist before the trackEvent call below, which uses it.
            initXtremePush();

            // getDataString returns null when the intent has no data URI, and that value is passed
            // on unchanged.
            trackEvent(EVENT_APP_STARTED, getIntent().getDataString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (hasXtremePush()) {
            // Each lifecycle callback calls super first and then forwards to the connector.
            mPushConnector.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (hasXtremePush()) {
            mPushConnector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (hasXtremePush()) {
            mPushConnector.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasXtremePush()) {
            mPushConnector.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (hasXtremePush()) {
            mPushConnector.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (hasXtremePush()) {
            mPushConnector.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (hasXtremePush()) {
            mPushConnector.onDestroy(this);
        }
    }

    private void initXtremePush() {
        // The push key and sender id come from the build config; locations, geo, beacons,
        // permission requests and session start are enabled, and the location dialog is disabled.
        final PushConnector.Builder builder = new PushConnector.Builder(BuildConfig.XTREME_PUSH_KEY, BuildConfig.SENDER_ID)
                .setEnableLocations(true)
                .setEnableGeo(true)
                .setEnableBeacons(true)
                .setRequestPermissions(true)
                .setEnableStartSession(true)
                .setEnableLocationDialog(false)
                .setLocationUpdateTimeout(30L)
                .setBeaconLocationBackgroundTimeout(5f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Silhouette image for the system notification from API 21
            builder.setIcon("ic_notification_silhouette");
        }

        mPushConnector = builder.create(this);
    }

    @Override
    public void trackEvent(String name) {
        // Events with a null or empty name are dropped.
        if (hasXtremePush() && !TextUtils.isEmpty(name)) {
            addAnalyticsLineIfDebug(name, null, Color.BLUE);
            mPushConnector.hitTag(name);
        }
    }

    @Override
    public void trackEvent(String name, String data) {
        if (hasXtremePush() && !TextUtils.isEmpty(name)) {
            addAnalyticsLineIfDebug(name, data, Color.BLUE);
            mPushConnector.hitTag(name, data);
        }
    }

    @Override
    public void trackScreen(String screenName) {
        if (hasXtremePush() && !TextUtils.isEmpty(screenName)) {
            addAnalyticsLineIfDebug(screenName, null, Color.MAGENTA);
            mPushConnector.hitImpression(screenName);
        }
    }

    @Override
    public void trackMetric(@NonNull String metricName, @NonNull String key, @NonNull BigDecimal value) {
        if (hasXtremePush() && !TextUtils.isEmpty(key)) {
            // Example: metric cart, key total and value 12.50 produce the tag "#cart: total" with
            // the value "12.50". Only an empty key is skipped; metricName is not checked.
            final String keyString = "#" + metricName + ": " + key;
            final String valueString = value.toString();
            addAnalyticsLineIfDebug(keyString, valueString, Color.GREEN);
            mPushConnector.hitTag(keyString, valueString);
        }
    }

    protected boolean hasXtremePush() {
        // BuildConfig fields are constants, so this result stays the same for the whole run and
        // the null connector is never reached when no key is set.
        return !TextUtils.isEmpty(BuildConfig.XTREME_PUSH_KEY);
    }

    private void addAnalyticsLineIfDebug(String name, String data, int color) {
    }

    private void addAnalyticsLabel() {
        // Builds a multi-line, bottom-aligned label and adds it across the whole content root.
        mAnalyticsLabel = new TextView(XtremePushActivity.this);
        mAnalyticsLabel.setSingleLine(false);
        mAnalyticsLabel.setGravity(Gravity.BOTTOM);

        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

        rootView.addView(mAnalyticsLabel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
