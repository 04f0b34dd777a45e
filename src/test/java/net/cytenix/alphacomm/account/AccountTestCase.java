package net.cytenix.alphacomm.account;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import net.cytenix.alphacomm.AlphacommAplication;
import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.login.LoginFragment;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the account and history tests: tabs, rows, dialogs, toasts, the restart of the app,
 * the phone's connection, and setup calls made straight to the server replacement.
 */
public abstract class AccountTestCase extends AppTestCase {

    protected static final int HISTORY_TAB = 1;
    protected static final int SETTINGS_TAB = 2;

    private static int sCounter;

    private NetworkInfo mNetwork;

    /** Puts back the server settings a test changed. */
    @After
    public void restoreServer() {
        StubServer.start().setSessionSeconds(3600);
        StubServer.start().setClockShift(0);
    }

    /** An e-mail no other test uses. */
    protected static String uniqueEmail(String name) {
        return name + "-" + System.nanoTime() + "-" + (++sCounter) + "@example.com";
    }

    /**
     * Taps the tab. On a phone the tap reaches TabHost.setCurrentTab through the TabWidget; under
     * Robolectric the tab views have no click listener (its TabHost shadow holds them itself), so
     * the tap calls setCurrentTab.
     */
    protected void openTab(int index) {
        ((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    /** Logs in on the login screen the current tab shows. */
    protected void logIn(String email, String password, boolean remainLoggedIn) {
        LoginFragment login = waitForScreen(LoginFragment.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        if (remainLoggedIn) {
            click(login, R.id.remain_logged_in_label);
        }
        click(login, R.id.submit);
        waitUntil("the login screen to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(currentTab().getTopFragment() instanceof LoginFragment);
            }
        });
    }

    /** Waits until the current tab shows its own content, with no screen pushed on it. */
    protected void waitForTabRoot() {
        waitUntil("the tab's own content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentTab().getTopFragment() == null;
            }
        });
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

    /** Turns the phone's connection off, and on again with the network it had. */
    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            mNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? mNetwork : null);
    }

    protected String string(int id, Object... args) {
        return mActivity.getString(id, args);
    }

    /** The texts of the Settings rows. */
    protected List<String> settingsRows() {
        return texts(currentTab().getView().findViewById(android.R.id.list), R.id.text);
    }

    /** Taps the Settings row with the given text. */
    protected void tapSettingsRow(String text) {
        ListView list = (ListView) currentTab().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + settingsRows());
    }

    protected boolean isShown(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).isShown();
    }

    protected String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    protected CharSequence error(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getError();
    }

    /** Waits for a toast with the given text. */
    protected void waitForToast(final String text) {
        waitUntil("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
    }

    /** The dialog the app showed last, while it is shown, or null. */
    protected AlertDialog shownDialog() {
        AlertDialog dialog = Dialogs.dialog == null ? null : Dialogs.dialog.get();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a shown dialog and checks its title and message. */
    protected AlertDialog waitForDialog(String title, String message) {
        waitUntil("a dialog " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog() != null;
            }
        });
        AlertDialog dialog = shownDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    protected void clickDialogButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected void clickOk(AlertDialog dialog) {
        clickDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types into the password prompt (InputPasswordDialog) and taps its button. */
    protected void answerPasswordPrompt(AlertDialog prompt, String password, int which) {
        ((TextView) prompt.findViewById(R.id.password)).setText(password);
        clickDialogButton(prompt, which);
    }

    /** Waits until the password prompt marks the password as invalid. */
    protected void waitUntilPromptError(final AlertDialog prompt) {
        waitUntil("the prompt's error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) prompt.findViewById(R.id.password)).getError() != null;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_password),
                String.valueOf(((TextView) prompt.findViewById(R.id.password)).getError()));
        assertTrue(prompt.isShowing());
    }

    // ---- setup straight on the server replacement ----

    /** One JSON-RPC call to the server replacement: its answer {"result", "error"}. */
    protected static JsonObject rpcAnswer(String method, JsonObject params) {
        JsonObject body = new JsonObject();
        body.addProperty("method", method);
        body.add("params", params);
        body.addProperty("id", 1);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://service.example/v2/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Time", Long.toString(StubServer.start().serverTime()));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The result of a JSON-RPC call that must succeed. */
    protected static JsonElement rpc(String method, JsonObject params) {
        JsonObject answer = rpcAnswer(method, params);
        if (!answer.get("error").isJsonNull()) {
            throw new AssertionError(method + ": " + answer.get("error"));
        }
        return answer.get("result");
    }

    protected static JsonObject params(String... namesAndValues) {
        JsonObject params = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    protected static void register(String email, String password) {
        rpc("auth.register", params("deviceId", "test", "username", email, "password", password, "locale", "EN"));
    }

    /** The server's error code for a password login, 0 when it succeeds. */
    protected static int loginErrorCode(String email, String password) {
        JsonElement error = rpcAnswer("auth.login", params("deviceId", "test", "username", email, "password", password))
                .get("error");
        return error.isJsonNull() ? 0 : error.getAsJsonObject().get("code").getAsInt();
    }

    /** A new session of the account. */
    protected static String session(String email, String password) {
        return rpc("auth.login", params("deviceId", "test", "username", email, "password", password))
                .getAsJsonObject().get("session").getAsString();
    }

    /**
     * Places an order as the app does (order.create) and takes the person's action on its payment
     * page ("pay", "fail", "cancel"; null leaves it open).
     */
    protected void placeOrder(String session, String product, String msisdn, String payment, boolean gift,
                              String action) {
        JsonArray products = new JsonArray();
        products.add(params("product", product, "msisdn", msisdn));
        JsonObject options = new JsonObject();
        options.addProperty("isGift", gift);
        JsonObject p = params("session", session, "payment", payment);
        p.add("products", products);
        p.add("options", options);
        String url = rpc("order.create", p).getAsJsonObject().get("url").getAsString();
        if (action != null) {
            openPage(url + "&action=" + action);
        }
    }

    /** Stores a credit card for the account through the server's add page, as the browser would. */
    protected void addCreditCard(String session) {
        String url = rpc("creditcard.create", params("session", session, "redirect", "app://checkout/success"))
                .getAsJsonObject().get("url").getAsString();
        openPage(url);
    }
}
