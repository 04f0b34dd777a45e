package net.cytenix.alphacomm.extras;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.view.ReClickableFragmentTabHost;

import static org.junit.Assert.assertTrue;

/**
 * Helpers for the runs of the payment settings, auto top-up, options menu, go home and tracking
 * jobs: an account on the server, tab taps, the login screen, list rows and dialogs.
 */
public abstract class ExtrasTestCase extends AppTestCase {

    protected static final int SHOP = 0;
    protected static final int HISTORY = 1;
    protected static final int SETTINGS = 2;
    protected static final String PASSWORD = "secret-6";

    private static int sAccounts;

    /**
     * A new account with the password PASSWORD, registered on the server directly (as if the
     * person had registered before); returns its e-mail.
     */
    protected String newAccount() {
        String email = "issue6-" + System.nanoTime() + "-" + (++sAccounts) + "@example.com";
        JsonObject params = new JsonObject();
        params.addProperty("username", email);
        params.addProperty("password", PASSWORD);
        JsonObject request = new JsonObject();
        request.addProperty("method", "auth.register");
        request.add("params", params);
        JsonObject answer = post(request);
        assertTrue(answer.toString(), answer.get("error").isJsonNull());
        return email;
    }

    private static JsonObject post(JsonObject request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://service.example/v2/").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("X-Time", Long.toString(System.currentTimeMillis() / 1000));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A tap on a tab: the tab bar hands the index to the tab host, as on a phone (Robolectric's
     * tab host keeps the indicators without the tab bar's click handling).
     */
    protected void tapTab(int index) {
        ((ReClickableFragmentTabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    /** Logs in on the login screen the current tab shows, and waits until it is gone. */
    protected void logIn(String email) {
        LoginFragment login = waitForScreen(LoginFragment.class);
        type(login, R.id.email, email);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.submit);
        waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(shownScreen() instanceof LoginFragment);
            }
        });
    }

    /** The row of a list (a direct child) that shows the given text. */
    protected View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (shows(child, text)) {
                return child;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list));
    }

    protected void tap(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the tap");
        }
        idle();
    }

    /** The shown texts of each row of a list, one string per row. */
    protected List<String> rowTexts(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(shownText(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String shownText(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The dialog on screen (the latest shown one, which must still show). */
    protected AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog on screen");
        }
        return (AlertDialog) dialog;
    }

    protected boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Title and message of the dialog on screen, "title: message". */
    protected String dialogText() {
        AlertDialog dialog = dialog();
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return title.getText() + ": " + message.getText();
    }

    /** Presses a button of the dialog on screen (DialogInterface.BUTTON_*). */
    protected void press(int which) {
        tap(dialog().getButton(which));
    }

    protected String title() {
        return mActivity.getSupportActionBar().getTitle().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
