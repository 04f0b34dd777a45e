/*
 * Drives the app from its launch through Robolectric and checks each account and history job
 * against the stub server. Accounts and orders are made on the server first (newAccount, session,
 * orderOnServer); the test then launches the app, taps a tab, logs in and inspects the screen
 * shown. Restarts, the Settings rows and the order list come from AccountTestCase, whose
 * restoreServer puts back the session length and clock shift after each test. The private helpers
 * at the end read an order row's texts, format today's date as the rows end with it, and wait for
 * the payment settings list.
 */
package net.cytenix.alphacomm.account;

import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.history.HistoryItemFragment;
import net.cytenix.alphacomm.login.ForgotPasswordFragment;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.settings.ChangePasswordFragment;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.Singletons;
import stubs.server.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the History and Settings tabs, from the app's start, the way a person does them:
 * login, registration, password reset, the Settings rows, the order history, the order details and
 * what the app does when the server asks for more (600, 511, 403).
 */
public class AccountJobsTest extends AccountTestCase {

    @Test
    public void loginChecksTheInputAndOnlyRemainLoggedInSurvivesARestart() {
        String email = newAccount("login", "secret1");
        launch();
        tapTab(SETTINGS_TAB);
        LoginFragment login = waitForScreen(LoginFragment.class);
        assertEquals(string(R.string.login_header_settings), text(login, R.id.login_header));

        // The password field is left untyped; pressing Done on it runs the check of both fields,
        // which marks each with its error and keeps Submit disabled.
        type(login, R.id.email, "not-an-email");
        ((TextView) view(login, R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.invalid_email), String.valueOf(error(login, R.id.email)));
        assertEquals(string(R.string.invalid_password), String.valueOf(error(login, R.id.password)));
        assertFalse(view(login, R.id.submit).isEnabled());

        // A well-formed address with a wrong password reaches the server; its code 100 comes back
        // as a toast and the login screen stays on top.
        type(login, R.id.email, email);
        type(login, R.id.password, "wrong");
        click(login, R.id.submit);
        waitForToast(string(R.string.err_100_username_or_password_incorrect));
        assertSame(login, shownScreen());

        // Logs in with Stay logged in set, so the first Settings row then shows the account's
        // e-mail.
        logIn(email, "secret1", true);
        assertEquals(email, settingsRows().get(0));
        // The kept session survives the restart: the tab shows its own list straight away, with no
        // login screen pushed above it.
        restartApp();
        tapTab(SETTINGS_TAB);
        assertNull(currentTab().getTopFragment());
        assertEquals(email, settingsRows().get(0));

        // After logout, a login without Stay logged in does not survive the restart, so the tab
        // opens on the login screen again.
        tapSettingsRow(string(R.string.logout));
        press(BUTTON_POSITIVE);
        logIn(email, "secret1", false);
        restartApp();
        tapTab(SETTINGS_TAB);
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void registrationNeedsTheConfirmedPasswordAndCreatesTheAccount() {
        String email = uniqueEmail("registration");
        launch();
        tapTab(SETTINGS_TAB);
        click(waitForScreen(LoginFragment.class), R.id.register);
        RegistrationFragment registration = waitForScreen(RegistrationFragment.class);
        type(registration, R.id.email, email);
        type(registration, R.id.password, "secret2");
        // A confirmation that differs from the password marks the confirm field and keeps Submit
        // disabled until the two match.
        type(registration, R.id.confirm_password, "secret3");
        assertEquals(string(R.string.passwords_not_same), String.valueOf(error(registration, R.id.confirm_password)));
        assertFalse(view(registration, R.id.submit).isEnabled());

        type(registration, R.id.confirm_password, "secret2");
        assertTrue(view(registration, R.id.submit).isEnabled());
        // Once the success dialog is confirmed the registration screen is gone, and the server
        // accepts the new password (code 0 from loginErrorCode).
        click(registration, R.id.submit);
        waitForDialog(string(R.string.registration), string(R.string.registration_successful_message));
        press(BUTTON_POSITIVE);
        assertFalse(currentTab().getTopFragment() instanceof RegistrationFragment);
        assertEquals(0, loginErrorCode(email, "secret2"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeAndTheNewOneLogsIn() {
        String email = newAccount("forgot", "old-secret");
        launch();
        // The reset starts from the History tab's login screen rather than Settings.
        tapTab(HISTORY_TAB);
        click(waitForScreen(LoginFragment.class), R.id.forgot_password);
        final ForgotPasswordFragment forgot = waitForScreen(ForgotPasswordFragment.class);
        type(forgot, R.id.email, email);
        click(forgot, R.id.submit);
        // The first submit asks the server for a code; the code fields then appear and the e-mail
        // field is disabled.
        waitUntil("the code fields", () -> view(forgot, R.id.input_code_container).isShown());
        assertFalse(view(forgot, R.id.email).isEnabled());

        // The reset code is read from the stub server's record of the last code it issued for this
        // address.
        type(forgot, R.id.code, StubServer.start().lastResetCode(email));
        type(forgot, R.id.new_password, "new-secret");
        type(forgot, R.id.new_password_confirm, "new-secret");
        click(forgot, R.id.submit);
        // After the reset the app returns to the login screen, and the new password logs in to the
        // tab's root.
        waitForToast(string(R.string.password_successfully_changed));
        waitForScreen(LoginFragment.class);
        logIn(email, "new-secret", false);
        assertNull(currentTab().getTopFragment());
    }

    @Test
    public void settingsShowTheAccountChangeThePasswordLogOutAndDeleteTheAccount() {
        String email = newAccount("settings", "old-secret");
        launch();
        tapTab(SETTINGS_TAB);
        logIn(email, "old-secret", false);
        // Logged in, Settings lists exactly these five rows in this order: the e-mail, then the
        // four actions.
        assertEquals(Arrays.asList(email, string(R.string.change_password), string(R.string.payment_settings),
                string(R.string.logout), string(R.string.delete_account)), settingsRows());

        tapSettingsRow(string(R.string.change_password));
        ChangePasswordFragment change = waitForScreen(ChangePasswordFragment.class);
        // A wrong current password with a valid new pair is refused by the server with code 501;
        // only the current password is then retyped, the new fields keep their text.
        type(change, R.id.password, "wrong");
        type(change, R.id.new_password, "new-secret");
        type(change, R.id.new_password_confirm, "new-secret");
        click(change, R.id.submit);
        waitForToast(string(R.string.err_501_invalid_credentials));
        type(change, R.id.password, "old-secret");
        click(change, R.id.submit);
        waitForToast(string(R.string.password_successfully_changed));
        waitForTabRoot();

        // Logout needs the dialog's confirmation; afterwards both History and Settings show the
        // login screen.
        tapSettingsRow(string(R.string.logout));
        waitForDialog(string(R.string.logout), string(R.string.are_you_sure_want_to_logout));
        press(BUTTON_POSITIVE);
        waitForScreen(LoginFragment.class);
        tapTab(HISTORY_TAB);
        waitForScreen(LoginFragment.class);
        tapTab(SETTINGS_TAB);
        LoginFragment login = waitForScreen(LoginFragment.class);
        // The old password now fails with code 100, so the change reached the server; the new one
        // logs in.
        type(login, R.id.email, email);
        type(login, R.id.password, "old-secret");
        click(login, R.id.submit);
        waitForToast(string(R.string.err_100_username_or_password_incorrect));
        logIn(email, "new-secret", false);

        // Deleting the account asks for the password in a prompt; a wrong one shows
        // invalid_password inside the prompt and leaves it open.
        tapSettingsRow(string(R.string.delete_account));
        AlertDialog prompt = waitForDialog(string(R.string.delete_account), string(R.string.this_action_requires_password));
        answerPasswordPrompt("wrong");
        assertEquals(string(R.string.invalid_password), passwordPromptError());
        assertTrue(prompt.isShowing());
        // The right password removes the account: the prompt closes, the app drops its session,
        // and a server login with the same credentials fails with code 100.
        answerPasswordPrompt("new-secret");
        waitForToast(string(R.string.account_successfully_removed));
        assertFalse(prompt.isShowing());
        waitForScreen(LoginFragment.class);
        assertFalse(Singletons.getAuthManager().hasSession());
        assertEquals(100, loginErrorCode(email, "new-secret"));
    }

    @Test
    public void historyListsTheOrdersNewestFirstLoadsMoreAndRecoversFromAFailedLoad() {
        String email = newAccount("history", "secret");
        launch();
        tapTab(HISTORY_TAB);
        logIn(email, "secret", true);
        final HistoryFragment empty = (HistoryFragment) currentTab();
        waitUntil("no orders yet", () -> view(empty, R.id.no_data_view).isShown());
        assertEquals(string(R.string.no_payment_history_yet), text(empty, R.id.no_data_view));

        // Twenty open sofort orders of 5 EUR, then one newer paid PayPal order of 10 EUR flagged
        // as a gift: 21 in all, of which the first page shows 20.
        String session = session(email, "secret");
        for (int i = 0; i < 20; i++) {
            orderOnServer(session, "testcell-5", "+4915112345600", "sofort", false, null);
        }
        orderOnServer(session, "testcell-10", "+4915112345679", "paypal", true, "pay");

        // Offline, the restarted app's History load fails and shows the no-internet container,
        // whose child 0 holds the message and child 1 the retry control.
        setOnline(false);
        restartApp();
        tapTab(HISTORY_TAB);
        final HistoryFragment history = (HistoryFragment) currentTab();
        final ViewGroup failed = view(history, R.id.no_internet_container);
        waitUntil("the failed load", () -> failed.isShown());
        assertEquals(string(R.string.no_internet_connection), ((TextView) failed.getChildAt(0)).getText().toString());
        // Back online, the retry loads the first page of 20 and hides both the error and the
        // no-data view.
        setOnline(true);
        failed.getChildAt(1).performClick();
        final ListView list = waitForOrders(20);
        assertFalse(failed.isShown());
        assertFalse(view(history, R.id.no_data_view).isShown());

        // Newest first, so the PayPal order is row 0; orderTexts reads the order_id view first,
        // which here holds the product title, and the price shows as €10.50 against €5.00 on the
        // sofort row.
        View newest = list.getChildAt(0);
        assertEquals(Arrays.asList("TestCell 10 EUR", "€10.50", string(R.string.payment_status_paid),
                "+49 151 12345679", string(R.string.payment_method_paypal)), orderTexts(newest));
        // The row's date text ends with today's date in the app's locale, since the orders were
        // just made.
        assertTrue(((TextView) newest.findViewById(R.id.date)).getText().toString().endsWith(today()));
        assertTrue(newest.findViewById(R.id.is_gift).isShown());
        View older = list.getChildAt(1);
        assertEquals(Arrays.asList("TestCell 5 EUR", "€5.00", string(R.string.payment_status_open),
                "+49 151 12345600", string(R.string.payment_method_sofort)), orderTexts(older));
        assertFalse(older.findViewById(R.id.is_gift).isShown());

        // Load more fetches the 21st order; nothing is left, so the footer row is removed.
        list.findViewById(R.id.load_more).performClick();
        waitForOrders(21);
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void historyTitlesACustomAmountAndKeepsOneLoadMoreRowThatATapBesideItsButtonLeavesAlone() {
        // 19 orders of 5 EUR, then a custom amount of 17 as the newest: exactly 20 fill the first
        // page, so the load-more footer stays.
        String email = newAccount("footer", "secret");
        String session = session(email, "secret");
        for (int i = 0; i < 19; i++) {
            orderOnServer(session, "testcell-5", "+4915112345600", "sofort", false, null);
        }
        orderOnServer(session, "testcell-custom-17", "+4915112345600", "sofort", false, null);
        launch();
        tapTab(HISTORY_TAB);
        logIn(email, "secret", false);
        ListView list = waitForOrders(20);
        // A custom-amount product is titled by operator and amount instead of a product name.
        assertEquals("TestCell top-up €17", orderTexts(list.getChildAt(0)).get(0));
        assertEquals(1, list.getFooterViewsCount());

        // Scrolled to the end, a touch 1 pixel below the top of the last visible child, the footer
        // row, and at x 1, beside its button, must open nothing: a second later the tab still has
        // no screen pushed on it.
        list.setSelection(19);
        idle();
        float y = list.getChildAt(list.getChildCount() - 1).getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        advance(Duration.ofSeconds(1));
        assertNull(currentTab().getTopFragment());
    }

    @Test
    public void orderDetailsShowTheOrderSendTheReceiptAndSendAgainOpensThePaymentMethods() {
        String email = newAccount("details", "secret");
        orderOnServer(session(email, "secret"), "testcell-10", "+4915112345678", "sofort", false, "pay");
        launch();
        tapTab(HISTORY_TAB);
        logIn(email, "secret", false);
        ListView list = waitForOrders(1);
        // Taps the one order row; idle lets the resulting screen change run before the details are
        // looked up.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();

        HistoryItemFragment details = waitForScreen(HistoryItemFragment.class);
        assertEquals("TestCell 10 EUR", text(details, R.id.product_title_text));
        assertEquals(string(R.string.payment_method_sofort), text(details, R.id.payment_method_name));
        assertEquals("+49 151 12345678", text(details, R.id.phone_number));
        assertEquals("€10.00", text(details, R.id.sum));
        assertEquals(string(R.string.payment_status_paid), text(details, R.id.status));
        assertTrue(text(details, R.id.date).endsWith(today()));

        click(details, R.id.get_receipt);
        waitForToast(string(R.string.receipt_was_successfully_sent));

        // For this order the next button reads Send again and opens the shop's payment methods on
        // tab 0.
        assertEquals(string(R.string.send_again), text(details, R.id.next));
        click(details, R.id.next);
        waitForScreen(PaymentMethodsFragment.class);
        assertEquals(0, ((TabHost) mActivity.findViewById(android.R.id.tabhost)).getCurrentTab());
        // Back leads to the number screen, filled with this order's product and its number in raw
        // form, not the spaced form the history shows.
        mActivity.onBackPressed();
        idle();
        InputMobileNumberFragment number = waitForScreen(InputMobileNumberFragment.class);
        assertEquals("TestCell 10 EUR", text(number, R.id.product_title_text));
        assertEquals("+4915112345678", text(number, R.id.phone_number));
    }

    @Test
    public void offClockExpiredSessionAndUnconfirmedIdentityAreHandledAndTheRequestRepeats() throws Exception {
        // A stored card, and the server's clock shifted an hour (3600 s) from the app's, yet the
        // login still goes through.
        String email = newAccount("server", "secret");
        addCreditCard(session(email, "secret"));
        StubServer.start().setClockShift(3600);
        launch();
        tapTab(SETTINGS_TAB);
        logIn(email, "secret", true);

        // The session is made to expire after 1 s and the test sleeps 1.1 s; because the login
        // kept Stay logged in, the app gets a new session on the 600 answer and the card row still
        // appears, which the changed session proves.
        String expired = Singletons.getAuthManager().getSession();
        StubServer.start().setSessionSeconds(1);
        Thread.sleep(1100);
        tapSettingsRow(string(R.string.payment_settings));
        final PaymentSettingsFragment payments = waitForScreen(PaymentSettingsFragment.class);
        waitForPaymentRows(payments, string(R.string.payment_method_creditcard));
        assertNotEquals(expired, Singletons.getAuthManager().getSession());
        // Puts the session length back to an hour so the rest of the test runs without a second
        // expiry.
        StubServer.start().setSessionSeconds(3600);

        // Deleting the card needs the dialog's confirmation, then the server asks for the
        // password; with the right one the delete goes through and the first row becomes Add
        // credit card.
        click(payments, R.id.edit);
        String card = string(R.string.payment_method_creditcard);
        waitForDialog(string(R.string.delete_payment_info, card), string(R.string.delete_payment_message, card));
        press(BUTTON_POSITIVE);
        AlertDialog prompt = waitForDialog(string(R.string.password), string(R.string.this_action_requires_password));
        answerPasswordPrompt("secret");
        waitForPaymentRows(payments, string(R.string.add_credit_card));
        assertFalse(prompt.isShowing());
    }

    /**
     * Reads a history row's five texts in a fixed order, the views order_id, product_price,
     * status, phone_number and payment_method_name; callers compare it with a list in the same
     * order.
     */
    private List<String> orderTexts(View row) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.order_id, R.id.product_price, R.id.status, R.id.phone_number,
                R.id.payment_method_name}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Today's date in medium style for the app's fixed locale rather than the device's; row dates
     * are checked only to end with it.
     */
    private static String today() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, BuildConfig.NATIVE_APP_LOCALE).format(new Date());
    }

    /**
     * Waits until the first payment method row shows the given text; an empty list keeps the wait
     * going, which covers a list still loading.
     */
    private void waitForPaymentRows(final PaymentSettingsFragment payments, final String first) {
        waitUntil("the payment row " + first, () -> {
            List<String> rows = texts(payments.getView(), R.id.payment_method_name);
            return !rows.isEmpty() && rows.get(0).equals(first);
        });
    }
}
