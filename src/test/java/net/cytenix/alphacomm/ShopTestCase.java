package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Shop tab's purchase as a person goes through it: taps on shown texts, typing, and the web
 * view's part on the payment page; the server's API for setting up accounts.
 */
@Config(shadows = ShadowPostingResultReceiver.class)
public abstract class ShopTestCase extends AppTestCase {

    private static final AtomicInteger sUnique = new AtomicInteger();

    /** The address the app last opened in the browser. */
    protected String mBrowsedUrl;

    /** An e-mail no other test uses. */
    protected static String uniqueEmail() {
        return "shop" + System.nanoTime() + "-" + sUnique.incrementAndGet() + "@mail.example";
    }

    // ---- the way through the shop ----

    /** From the app's start: taps the operator, then the product; returns the number screen. */
    protected InputMobileNumberFragment chooseProduct(String operator, String product) {
        tap(waitForScreen(ProviderChooserFragment.class), operator);
        tap(waitForScreen(ProductChooserFragment.class), product);
        return waitForScreen(InputMobileNumberFragment.class);
    }

    protected InputNumberInnerFragment numberInput(InputMobileNumberFragment screen) {
        return (InputNumberInnerFragment) screen.getChildFragmentManager().findFragmentById(R.id.input_number);
    }

    /** Types the number and taps Next. */
    protected void enterNumber(InputMobileNumberFragment screen, String number) {
        type(numberInput(screen), R.id.phone_number, number);
        click(screen, R.id.next);
    }

    /** Identifies by e-mail as a guest on the e-mail screen and waits for the payment methods. */
    protected PaymentMethodsFragment identifyAsGuest() {
        Fragment email = waitForScreen(net.cytenix.alphacomm.shop.input.InputEmailFragment.class);
        type(email, R.id.email, uniqueEmail());
        click(email, R.id.next);
        return waitForMethods();
    }

    protected PaymentMethodsFragment waitForMethods() {
        final PaymentMethodsFragment methods = waitForScreen(PaymentMethodsFragment.class);
        waitUntil("payment methods", () -> !texts(methods.getView(), R.id.payment_method_name).isEmpty());
        return methods;
    }

    /** From the app's start to the order review, as a guest paying with the given method row. */
    protected OrderDetailsFragment reviewAsGuest(String operator, String product, String methodRow) {
        launch();
        enterNumber(chooseProduct(operator, product), "+49 170 1234567");
        tap(identifyAsGuest(), methodRow);
        return waitForScreen(OrderDetailsFragment.class);
    }

    /** From the app's start as a guest: iDEAL, a bank from the server's list, the review. */
    protected OrderDetailsFragment reviewIdealAsGuest() {
        launch();
        enterNumber(chooseProduct("TestCell", "TestCell 20 EUR"), "+49 170 1234567");
        tap(identifyAsGuest(), "iDEAL (€0.00)");
        PaymentMethodFieldsFragment bank = waitForScreen(PaymentMethodFieldsFragment.class);
        tap(bank, "Canal Credit Bank");
        click(bank, R.id.next);
        return waitForScreen(OrderDetailsFragment.class);
    }

    /**
     * Submits an iDEAL order: the app opens the browser, where the person pays; returns the link
     * the server's payment page sends the browser back to.
     */
    protected String payIdealInTheBrowser(OrderDetailsFragment review) {
        tick(review, R.id.terms_of_use);
        click(review, R.id.next);
        waitUntil("the browser", () -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        if (!Intent.ACTION_VIEW.equals(browser.getAction())) {
            throw new AssertionError("not a browser: " + browser);
        }
        mBrowsedUrl = browser.getDataString();
        return openPage(mBrowsedUrl + "&action=pay");
    }

    /** Accepts the terms and submits the order; returns the payment screen. */
    protected PaymentFragment placeOrder(OrderDetailsFragment review) {
        tick(review, R.id.terms_of_use);
        click(review, R.id.next);
        return waitForScreen(PaymentFragment.class);
    }

    // ---- screen helpers ----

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

    /**
     * Taps the shown text under the root: the nearest view that reacts to a tap (a row of a list,
     * or a view with a click listener) takes it.
     */
    protected void tap(View root, String text) {
        TextView found = findText(root, text);
        if (found == null) {
            throw new AssertionError("no shown text \"" + text + "\"");
        }
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing takes a tap on \"" + text + "\"");
    }

    protected void tap(Fragment screen, String text) {
        tap(screen.getView(), text);
    }

    /** Taps a text in the dialog on top. */
    protected void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), text);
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

    /** Taps a check box, which reports no click of its own. */
    protected void tick(Fragment screen, int id) {
        view(screen, id).performClick();
        idle();
    }

    protected String text(Fragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    protected String string(int id, Object... args) {
        return mActivity.getString(id, args);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The person's and the web view's part on the payment page shown by PaymentFragment: the page
     * is loaded, the person follows its link (the page's address with the given choice appended),
     * and the redirects are followed; before each navigation the app's WebViewClient is asked
     * (shouldOverrideUrlLoading), as a WebView does.
     */
    protected void pay(PaymentFragment payment, String choice) {
        WebView webView = view(payment, R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = shadowOf(webView).getLastLoadedUrl();
        client.onPageStarted(webView, page, null);
        openPage(page);
        client.onPageFinished(webView, page);
        idle();
        for (String url = page + choice; url != null; ) {
            if (client.shouldOverrideUrlLoading(webView, url)) {
                idle();
                return;
            }
            client.onPageStarted(webView, url, null);
            String next = openPage(url);
            if (next == null) {
                client.onPageFinished(webView, url);
            }
            idle();
            url = next;
        }
    }

    // ---- the server's API, for accounts that exist before the app starts ----

    /** One JSON-RPC call to the server replacement; returns its result or fails with its error. */
    protected static JsonObject rpc(String method, JsonObject params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + StubServer.HOST + "/v2/").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("X-Time", Long.toString(StubServer.start().serverTime()));
            JsonObject body = new JsonObject();
            body.addProperty("method", method);
            body.add("params", params);
            body.addProperty("id", 1);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject answer;
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                answer = JsonParser.parseReader(in).getAsJsonObject();
            }
            JsonElement result = answer.get("result");
            if (result.isJsonNull()) {
                throw new AssertionError(method + ": " + answer.get("error"));
            }
            return result.getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static JsonObject params(String... namesAndValues) {
        JsonObject params = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /** Registers a customer account on the server; returns its e-mail (the password is "secret"). */
    protected static String registerCustomer() {
        String email = uniqueEmail();
        rpc("auth.register", params("username", email, "password", "secret"));
        return email;
    }

    /**
     * Logs the app in as a new customer, as the app's login does (the server's session kept by
     * the app's AuthManager); returns the server session.
     */
    protected static String logInAsNewCustomer() {
        String email = registerCustomer();
        JsonObject login = rpc("auth.login", params("username", email, "password", "secret"));
        String session = login.get("session").getAsString();
        Singletons.getAuthManager().login(email, false, false, new LoginResult(session, ""));
        return session;
    }

    /** An earlier order of the account on the server, of the product for the number. */
    protected static void orderOnServer(String session, String product, String number) {
        JsonObject order = params("session", session, "payment", "sofort");
        order.add("products", new JsonArray());
        order.getAsJsonArray("products").add(params("product", product, "msisdn", number));
        rpc("order.create", order);
    }

    /** The account's latest order on the server, as the app's session sees it. */
    protected static JsonObject latestOrder() {
        return rpc("order.status", params("session", Singletons.getAuthManager().getSession()));
    }
}
