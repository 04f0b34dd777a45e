package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.login.LoginFragment;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as on a phone: Robolectric creates the application from the manifest and starts its
 * launcher activity, which talks to the server replacement of stubs/server. The helpers do what a
 * person does on the screens (tap, type, read), and set up accounts straight on the server.
 */
@RunWith(RobolectricTestRunner.class)
// The server replacement runs in this JVM, and Conscrypt, once installed as the first security
// provider, breaks the JDK's TLS server; the app's client then uses the JDK's TLS too.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowTextToast.class, ShadowPostingResultReceiver.class})
public abstract class AppTestCase {

    protected static final int SHOP_TAB = 0;
    protected static final int HISTORY_TAB = 1;
    protected static final int SETTINGS_TAB = 2;

    private static final long TIMEOUT_MILLIS = 20000;

    private static int sEmailCount;

    protected ActivityController<? extends MainActivity> mController;
    protected MainActivity mActivity;

    private NetworkInfo mNetwork;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Starts the launcher activity of the manifest, as the phone's launcher does. */
    protected MainActivity launch() {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected MainActivity launch(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            Class<? extends MainActivity> activityClass = (Class<? extends MainActivity>) Class.forName(
                    intent.resolveActivity(context.getPackageManager()).getClassName());
            mController = Robolectric.buildActivity(activityClass, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        mActivity = mController.get();
        idle();
        return mActivity;
    }

    /** Runs what is due on the main thread, including the answers that arrived from the server. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread's clock. */
    protected void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Idles the main thread until the condition holds; the server answers on other threads. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    // ---- tabs and screens ----

    protected TabRootFragment currentTab() {
        return (TabRootFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.real_tab_content);
    }

    /** The screen the current tab shows. */
    protected Fragment shownScreen() {
        TabRootFragment tab = currentTab();
        return tab.getChildFragmentManager().findFragmentById(tab.getChildFragmentContainerId());
    }

    /** Waits until the current tab shows a screen of the given class, and returns it. */
    protected <T extends Fragment> T waitForScreen(final Class<T> screen) {
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(shownScreen()) && shownScreen().isResumed());
        return screen.cast(shownScreen());
    }

    /**
     * Taps the tab. On a phone the tap reaches TabHost.setCurrentTab through the TabWidget; under
     * Robolectric the tab views have no click listener (its TabHost shadow holds them itself), so
     * the tap calls setCurrentTab.
     */
    protected void tapTab(int index) {
        ((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    /** The toolbar's title. */
    protected String title() {
        return mActivity.getSupportActionBar().getTitle().toString();
    }

    /** Logs in on the login screen the current tab shows, and waits until it is gone. */
    protected void logIn(String email, String password, boolean remainLoggedIn) {
        LoginFragment login = waitForScreen(LoginFragment.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        if (remainLoggedIn) {
            click(login, R.id.remain_logged_in_label);
        }
        click(login, R.id.submit);
        waitUntil("the login screen to go", () -> !(currentTab().getTopFragment() instanceof LoginFragment));
    }

    /** Taps the row of the Settings tab with the given text. */
    protected void tapSettingsRow(String text) {
        tap(view(currentTab(), android.R.id.list), text);
    }

    // ---- views: reading ----

    protected <T extends View> T view(Fragment fragment, int id) {
        T view = (T) fragment.getView().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(id) + " on " + fragment.getClass().getSimpleName());
        }
        return view;
    }

    protected String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    /** The error the field shows, or null. */
    protected String error(Fragment fragment, int id) {
        CharSequence error = ((TextView) view(fragment, id)).getError();
        return error == null ? null : error.toString();
    }

    protected String string(int id, Object... args) {
        return mActivity.getString(id, args);
    }

    /** The shown texts of all views with the given id under the root, in layout order. */
    protected List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** The shown view under the root whose text is exactly the given one, or null. */
    protected static TextView findText(View root, String text) {
        return findText(root, text, true);
    }

    private static TextView findText(View root, String text, boolean shown) {
        if (root instanceof TextView && (!shown || root.isShown()) && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list (a direct child) that shows the given text. */
    protected View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list));
    }

    /** The shown texts of each row of a list, one string per row. */
    protected List<String> rowTexts(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(shownText(list.getChildAt(i)).trim());
        }
        return rows;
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

    // ---- views: tapping and typing ----

    protected void tap(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the tap");
        }
        idle();
    }

    /**
     * Taps the shown text under the root: the nearest view that reacts to a tap (a view with a
     * click listener, or a row of a list) takes it.
     */
    protected void tap(View root, String text) {
        TextView found = findText(root, text);
        if (found == null) {
            throw new AssertionError("no shown text \"" + text + "\"");
        }
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                tap(view);
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("nothing takes a tap on \"" + text + "\"");
    }

    protected void tap(Fragment screen, String text) {
        tap(screen.getView(), text);
    }

    /** Scrolls the list to the row showing the text, as a person scrolls to find it. */
    protected void scrollTo(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (findText(list.getAdapter().getView(i, null, list), text, false) != null) {
                list.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    protected void click(Fragment fragment, int id) {
        tap(view(fragment, id));
    }

    /** Taps a check box, which reports no click of its own. */
    protected void tick(Fragment screen, int id) {
        view(screen, id).performClick();
        idle();
    }

    protected void type(Fragment fragment, int id, String text) {
        EditText editText = view(fragment, id);
        editText.setText(text);
        idle();
    }

    /**
     * Types as the keyboard does (through the field's input connection, replacing its text),
     * which also clears an error shown on the field.
     */
    protected void typeKeys(Fragment screen, int id, String text) {
        EditText field = view(screen, id);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.beginBatchEdit();
        keyboard.setSelection(0, field.length());
        keyboard.commitText(text, 1);
        keyboard.endBatchEdit();
        idle();
    }

    // ---- toasts and dialogs ----

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    protected void waitForToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(lastToast()));
    }

    /** The dialog on screen (the one shown last, while it shows), or null. */
    protected Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a dialog on screen and returns it. */
    protected AlertDialog waitForDialog() {
        waitUntil("a dialog", () -> shownDialog() != null);
        return (AlertDialog) shownDialog();
    }

    /** Waits for a dialog on screen and checks its title and message. */
    protected AlertDialog waitForDialog(String title, String message) {
        AlertDialog dialog = waitForDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on screen. */
    protected void press(int which) {
        tap(waitForDialog().getButton(which));
    }

    /** Taps a text in the dialog on screen. */
    protected void tapInDialog(String text) {
        tap(waitForDialog().getWindow().getDecorView(), text);
    }

    /** Types into the password prompt on screen (InputPasswordDialog) and presses OK. */
    protected void answerPasswordPrompt(String password) {
        ((TextView) waitForDialog().findViewById(R.id.password)).setText(password);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the password prompt on screen refuses the password; returns its error. */
    protected String passwordPromptError() {
        TextView password = (TextView) waitForDialog().findViewById(R.id.password);
        waitUntil("the prompt's error", () -> password.getError() != null);
        return password.getError().toString();
    }

    // ---- the phone's connection and the browser ----

    /** Turns the phone's connection off, and on again with the network it had. */
    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            mNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? mNetwork : null);
    }

    /**
     * The browser's part: opens a page of the server replacement and returns the address it
     * redirects to, or null when it shows a page.
     */
    protected String openPage(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return location;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The person's and the web view's part on the page the screen's web view (R.id.webview)
     * loaded: the page loads; when it shows and a choice is given, the person follows its link
     * (the page's address with the choice appended). Redirects are followed, and before each
     * navigation but the app's own load the app's WebViewClient is asked
     * (shouldOverrideUrlLoading), as a WebView does.
     */
    protected void browse(Fragment screen, String choice) {
        WebView webView = view(screen, R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        String link = choice.isEmpty() ? null : url + choice;
        boolean asked = false;
        while (url != null) {
            if (asked && client.shouldOverrideUrlLoading(webView, url)) {
                idle();
                return;
            }
            client.onPageStarted(webView, url, null);
            String next = url.startsWith("https://") ? openPage(url) : null;
            if (next == null) {
                client.onPageFinished(webView, url);
                next = link;
                link = null;
            }
            idle();
            asked = true;
            url = next;
        }
    }

    // ---- the server's API, for accounts and orders that exist before the app starts ----

    /** An e-mail no other test uses. */
    protected static String uniqueEmail(String name) {
        return name + "-" + System.nanoTime() + "-" + (++sEmailCount) + "@example.com";
    }

    /** Registers a new account on the server, as if the person had registered before; returns its e-mail. */
    protected static String newAccount(String name, String password) {
        String email = uniqueEmail(name);
        callServer("auth.register", parameters("deviceId", "test", "username", email, "password", password, "locale", "EN"));
        return email;
    }

    /** A new session of the account. */
    protected static String session(String email, String password) {
        return callServer("auth.login", parameters("deviceId", "test", "username", email, "password", password))
                .get("session").getAsString();
    }

    /**
     * Places an order as the app does (order.create) and takes the person's action on its payment
     * page ("pay", "fail", "cancel"; null leaves it open).
     */
    protected void orderOnServer(String session, String product, String msisdn, String payment, boolean gift,
                                 String action) {
        JsonArray products = new JsonArray();
        products.add(parameters("product", product, "msisdn", msisdn));
        JsonObject options = new JsonObject();
        options.addProperty("isGift", gift);
        JsonObject order = parameters("session", session, "payment", payment);
        order.add("products", products);
        order.add("options", options);
        String url = callServer("order.create", order).get("url").getAsString();
        if (action != null) {
            openPage(url + "&action=" + action);
        }
    }

    /** Stores a credit card for the account through the server's add page, as the browser would. */
    protected void addCreditCard(String session) {
        openPage(callServer("creditcard.create", parameters("session", session, "redirect", "app://checkout/success"))
                .get("url").getAsString());
    }

    /** One JSON-RPC call to the server replacement: its answer {"result", "error"}. */
    protected static JsonObject serverAnswer(String method, JsonObject parameters) {
        JsonObject body = new JsonObject();
        body.addProperty("method", method);
        body.add("params", parameters);
        body.addProperty("id", 1);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + StubServer.HOST + "/v2/").openConnection();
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
    protected static JsonObject callServer(String method, JsonObject parameters) {
        JsonObject answer = serverAnswer(method, parameters);
        if (!answer.get("error").isJsonNull()) {
            throw new AssertionError(method + ": " + answer.get("error"));
        }
        return answer.getAsJsonObject("result");
    }

    protected static JsonObject parameters(String... namesAndValues) {
        JsonObject parameters = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }
}
