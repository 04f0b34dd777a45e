/*
 * Checks what the app reports through two log tags. tracked keeps the "hit" lines logged under
 * PushConnector, and crashReports keeps the warnings and errors logged under CrashlyticsCore, each
 * in log order. The tests compare these lists with the hits expected from a launch, a deep link to
 * an order that was never saved, and a login from the Settings tab.
 */
package net.cytenix.alphacomm.extras;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Constants;

import static org.junit.Assert.assertEquals;

/**
 * Tracking: what the app reports reaches the push/analytics stand-in (PushConnector) and the
 * crash-report stand-in (CrashlyticsCore), both of which write to the log.
 */
public class TrackingTest extends AppTestCase {

    @Test
    public void startScreensAndEventsReachThePushStandInAndErrorsTheCrashStandIn() {
        launch();
        tap(waitForScreen(ProviderChooserFragment.class), "TestCell");
        waitForScreen(ProductChooserFragment.class);
        // The launch and the operator tap give exactly these four hits, in this order.
        assertEquals(Arrays.asList("hitTag: app_started null", "hitImpression: screen_provider_select",
                "hitTag: select_provider TestCell", "hitImpression: screen_product_select"), tracked());

        // the browser hands back a return link for an order this app never saved; the link
        // carries the session, so neither service gets it
        String link = Constants.SUCCESS_DEEPLINK_URL + "/abc1001_4";
        // newIntent hands the link to the running activity, as the browser's return would.
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle();
        List<String> tracked = tracked();
        // subList(4, …) skips the four hits checked above, so exactly these two follow them.
        assertEquals(Arrays.asList("hitTag: app_started_from_deeplink",
                "hitTag: in_app_error_order_not_saved"), tracked.subList(4, tracked.size()));
        // The failed restore gives one error line and one logged exception, and nothing more at
        // warning level or above.
        assertEquals(Arrays.asList("E Order: Trying to restore order, but it wasn't saved",
                "E logException: App internal log"), crashReports());
    }

    @Test
    public void theLoginScreenIsTrackedInsteadOfTheTabUntilTheLoginSucceeds() {
        String email = newAccount("tracking", "secret");
        launch();
        tapTab(SETTINGS_TAB);
        LoginFragment login = waitForScreen(LoginFragment.class);
        // While the login screen covers the tab, its impression is the last hit.
        assertEquals("hitImpression: screen_login_settings", last(tracked()));

        // Ticking "remain logged in" is what makes the option_90_days hit appear after the login.
        click(login, R.id.remain_logged_in_label);
        logIn(email, "secret", false);
        List<String> afterLogin = tracked();
        // The last four hits run from the login screen through the login and the option to the
        // settings screen.
        assertEquals(Arrays.asList("hitImpression: screen_login_settings", "hitTag: user_login_history " + email,
                "hitTag: option_90_days", "hitImpression: screen_settings"),
                afterLogin.subList(afterLogin.size() - 4, afterLogin.size()));
    }

    /** The tags and impressions the push stand-in received, in order. */
    private List<String> tracked() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushConnector")) {
            // Only messages starting with "hit" count; other lines under the tag are dropped.
            if (item.msg.startsWith("hit")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    /** Warnings and errors the crash-report stand-in received, "W|E message[: exception]". */
    private List<String> crashReports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashlyticsCore")) {
            // Log.ERROR and Log.ASSERT are above Log.WARN, so both are written with the "E"
            // prefix.
            if (item.type >= Log.WARN) {
                // When an exception is attached, its message is appended after ": ".
                reports.add((item.type == Log.WARN ? "W " : "E ") + item.msg
                        + (item.throwable == null ? "" : ": " + item.throwable.getMessage()));
            }
        }
        return reports;
    }

    private static String last(List<String> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
