package net.cytenix.alphacomm.account;

import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.cytenix.alphacomm.AlphacommAplication;
import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.history.HistoryFragment;
import stubs.server.StubServer;

/**
 * Helpers of the account and history tests: the restart of the app, the Settings rows, the
 * order history, and the server's answers and pages for accounts set up before the app starts.
 */
public abstract class AccountTestCase extends AppTestCase {

    /** Puts back the server settings a test changed. */
    @After
    public void restoreServer() {
        StubServer.start().setSessionSeconds(3600);
        StubServer.start().setClockShift(0);
    }

    /**
     * Restarts the app as after the person left it: the activity ends (onDestroy), the process
     * ends and starts again with the same preferences, so the application's objects are made anew
     * (as AlphacommAplication.onCreate makes them), and the launcher starts the app.
     */
    protected void restartApp() {
        mController.pause().stop().destroy();
        idle();
        ((AlphacommAplication) RuntimeEnvironment.getApplication()).onCreate();
        launch();
    }

    /** Waits until the current tab shows its own content, with no screen pushed on it. */
    protected void waitForTabRoot() {
        waitUntil("the tab's own content", () -> currentTab().getTopFragment() == null);
    }

    /** The texts of the Settings rows. */
    protected List<String> settingsRows() {
        return texts(view(currentTab(), android.R.id.list), R.id.text);
    }

    /** Waits until the History tab lists the given number of orders; returns its list. */
    protected ListView waitForOrders(final int count) {
        waitUntil(count + " orders", () -> {
            ListView list = view(currentTab(), R.id.history);
            return currentTab() instanceof HistoryFragment && list.getAdapter() != null
                    && list.getCount() - list.getFooterViewsCount() == count;
        });
        return view(currentTab(), R.id.history);
    }

    /** The server's error code for a password login, 0 when it succeeds. */
    protected static int loginErrorCode(String email, String password) {
        JsonElement error = serverAnswer("auth.login", parameters("deviceId", "test", "username", email, "password", password))
                .get("error");
        return error.isJsonNull() ? 0 : error.getAsJsonObject().get("code").getAsInt();
    }
}
