/*
 * Checks the rules under the account and history screens, partly through the app's screens and
 * partly by calling ErrorCodes directly. A guest session stored in AuthManager, an expired session
 * with no token, a cancelled password prompt, the choice of error text and the merging of history
 * pages each get a test. The expiry tests set the stub server's sessions to one second and sleep
 * past it; restoreServer in AccountTestCase sets the length back after each test. Two helpers at
 * the end parse an ErrorInfo from JSON and read the numbers the order list holds.
 */
package net.cytenix.alphacomm.account;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;
import net.cytenix.alphacomm.utils.Singletons;
import stubs.server.StubServer;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the account and history jobs rest on: which saved session counts and survives the
 * app, the executor's answers to 600 and 511 when the repeat is not possible, the error texts,
 * and the paging of the order history.
 */
public class AccountRulesTest extends AccountTestCase {

    @Test
    public void aGuestSessionDoesNotCountAsLoginAndEndsWithTheApp() {
        String email = uniqueEmail("guest");
        // A server login with no password gives a session and a token; stored the way the e-mail
        // screen's guest login stores them, they still leave History on the login screen.
        JsonObject guest = callServer("auth.login", parameters("deviceId", "test", "username", email));
        launch();
        // what the app stores after the e-mail screen's guest login
        Singletons.getAuthManager().login(email, true, true,
                new LoginResult(guest.get("session").getAsString(), guest.get("token").getAsString()));
        tapTab(HISTORY_TAB);
        waitForScreen(LoginFragment.class);

        // The guest session is not kept across a restart, so AuthManager has none afterwards.
        restartApp();
        assertFalse(Singletons.getAuthManager().hasSession());
    }

    @Test
    public void anExpiredSessionWithoutTokenLogsOutWithTheSessionExpiredText() throws Exception {
        logInUntilTheSessionExpires(HISTORY_TAB);

        // Leaving and re-entering History makes it load again, which meets the expired session;
        // with no token the app logs out with the 600 text.
        tapTab(SETTINGS_TAB);
        tapTab(HISTORY_TAB);
        assertLoggedOutBySessionExpiry();
        tapTab(SETTINGS_TAB);
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void anExpiredSessionOnAScreenAboveTheTabsFirstEndsOnTheLoginScreen() throws Exception {
        // On Settings, Payment settings pushes a screen above the tab's root; the expired session
        // still ends on the login screen.
        logInUntilTheSessionExpires(SETTINGS_TAB);

        tapSettingsRow(string(R.string.payment_settings));
        assertLoggedOutBySessionExpiry();
    }

    /** Logs in on the tab without "Stay logged in", then lets the server's session end. */
    private void logInUntilTheSessionExpires(int tab) throws InterruptedException {
        String email = newAccount("expired", "secret");
        launch();
        tapTab(tab);
        logIn(email, "secret", false);
        // One-second sessions and a 1.1 s sleep let the session of this login expire on the
        // server.
        StubServer.start().setSessionSeconds(1);
        Thread.sleep(1100);
    }

    private void assertLoggedOutBySessionExpiry() {
        waitForToast(string(R.string.err_600_session_expired));
        waitForScreen(LoginFragment.class);
        assertFalse(Singletons.getAuthManager().hasSession());
    }

    @Test
    public void aCancelledPasswordPromptReportsTheServersErrorAndNothingIsDeleted() {
        String email = newAccount("identity", "secret");
        String session = session(email, "secret");
        addCreditCard(session);
        launch();
        tapTab(SETTINGS_TAB);
        logIn(email, "secret", false);
        tapSettingsRow(string(R.string.payment_settings));
        final PaymentSettingsFragment payments = waitForScreen(PaymentSettingsFragment.class);
        final String card = string(R.string.payment_method_creditcard);
        waitUntil("the stored card", () -> texts(payments.getView(), R.id.payment_method_name).contains(card));

        click(payments, R.id.edit);
        waitForDialog(string(R.string.delete_payment_info, card), string(R.string.delete_payment_message, card));
        press(BUTTON_POSITIVE);
        AlertDialog prompt = waitForDialog(string(R.string.password), string(R.string.this_action_requires_password));
        answerPasswordPrompt("wrong");
        assertEquals(string(R.string.invalid_password), passwordPromptError());
        assertTrue(prompt.isShowing());
        // Cancelling the prompt with the neutral button gives up the confirmation: the app shows
        // the server's 511 text, closes the prompt and deletes nothing, on screen or on the
        // server.
        press(BUTTON_NEUTRAL);
        waitForToast(string(R.string.err_511_identity_must_be_confirmed));
        assertFalse(prompt.isShowing());
        assertEquals(card, texts(payments.getView(), R.id.payment_method_name).get(0));
        assertEquals(1, callServer("creditcard.get", parameters("session", session)).getAsJsonArray("cards").size());
    }

    @Test
    public void errorTextsPreferTheServerCodeThenTheLocalCodeThenTheServerMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // A known server code wins over the server's message (510) and over the HTTP status (600
        // with 401); a local error and a bare status 401 get their own texts.
        assertEquals(context.getString(R.string.err_510_account_not_found),
                ErrorCodes.getMessage(context, serverError("{\"code\":510,\"message\":\"Account not found\"}")));
        assertEquals(context.getString(R.string.err_600_session_expired),
                ErrorCodes.getMessage(context, serverError("{\"code\":600,\"statusCode\":401}")));
        assertEquals(context.getString(R.string.no_internet_connection),
                ErrorCodes.getMessage(context, ErrorInfo.noInternetConnection()));
        assertEquals(context.getString(R.string.http_sc_401_unauthorized),
                ErrorCodes.getMessage(context, new ErrorInfo(401)));
        // An unknown code falls back to the server's message, and with no message to the unhandled
        // error text.
        assertEquals("Try again tomorrow",
                ErrorCodes.getMessage(context, serverError("{\"code\":999,\"message\":\"Try again tomorrow\"}")));
        assertEquals(context.getString(R.string.unhandled_error),
                ErrorCodes.getMessage(context, serverError("{\"code\":999}")));
    }

    @Test
    public void loadMoreSkipsOrdersAlreadyShownAndReturningToTheTabAddsNewOrdersOnTop() {
        String email = newAccount("paging", "secret");
        String session = session(email, "secret");
        List<String> numbers = new ArrayList<>();
        // 25 orders with numbers ending 10 to 34; each goes to the front of numbers, so it holds
        // them newest first, as the list shows them.
        for (int i = 10; i < 35; i++) {
            orderOnServer(session, "testcell-5", "+49151123456" + i, "sofort", false, null);
            numbers.add(0, "+49151123456" + i);
        }
        launch();
        tapTab(HISTORY_TAB);
        logIn(email, "secret", false);
        ListView list = waitForOrders(20);

        // Three more orders arrive while page one (34 down to 15) is shown; load more still adds
        // exactly the 5 older ones, 14 to 10, without repeating shown orders or taking the new
        // ones, and the footer goes.
        for (int i = 35; i < 38; i++) {
            orderOnServer(session, "testcell-5", "+49151123456" + i, "sofort", false, null);
        }
        list.findViewById(R.id.load_more).performClick();
        list = waitForOrders(25);
        assertEquals(numbers, shownNumbers(list));
        assertEquals(0, list.getFooterViewsCount());

        // Coming back to History puts the three new orders, newest first (37, 36, 35), above the
        // 25 already listed: 28 in all.
        tapTab(SETTINGS_TAB);
        tapTab(HISTORY_TAB);
        list = waitForOrders(28);
        assertEquals(Arrays.asList("+4915112345637", "+4915112345636", "+4915112345635"),
                shownNumbers(list).subList(0, 3));
        assertEquals(numbers, shownNumbers(list).subList(3, 28));
    }

    /**
     * Parses a server error body with the app's own Gson setup, as the network layer receives it.
     */
    private static ErrorInfo serverError(String json) {
        return GsonFactory.create().fromJson(json, ErrorInfo.class);
    }

    private static List<String> shownNumbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        // Leaves out the footer rows and reads each remaining item's OrderDto, so the numbers come
        // from the data rather than the row views.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            numbers.add(((OrderDto) list.getItemAtPosition(i)).getMsisdn());
        }
        return numbers;
    }
}
