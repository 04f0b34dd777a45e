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
import java.util.concurrent.Callable;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.history.HistoryFragment;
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

/**
 * The rules the account and history jobs rest on: which saved session counts and survives the
 * app, the executor's answers to 600 and 511 when the repeat is not possible, the error texts,
 * and the paging of the order history.
 */
public class AccountRulesTest extends AccountTestCase {

    @Test
    public void aGuestSessionDoesNotCountAsLoginAndEndsWithTheApp() {
        String email = uniqueEmail("guest");
        JsonObject guest = rpc("auth.login", params("deviceId", "test", "username", email)).getAsJsonObject();
        launch();
        // what the app stores after the e-mail screen's guest login
        Singletons.getAuthManager().login(email, true, true,
                new LoginResult(guest.get("session").getAsString(), guest.get("token").getAsString()));
        openTab(HISTORY_TAB);
        waitForScreen(LoginFragment.class);

        restartApp();
        assertFalse(Singletons.getAuthManager().hasSession());
    }

    @Test
    public void anExpiredSessionWithoutTokenLogsOutWithTheSessionExpiredText() throws Exception {
        String email = uniqueEmail("expired");
        register(email, "secret");
        launch();
        openTab(HISTORY_TAB);
        logIn(email, "secret", false);
        StubServer.start().setSessionSeconds(1);
        Thread.sleep(1100);

        openTab(SETTINGS_TAB);
        openTab(HISTORY_TAB);
        waitForToast(string(R.string.err_600_session_expired));
        waitForScreen(LoginFragment.class);
        assertFalse(Singletons.getAuthManager().hasSession());
        openTab(SETTINGS_TAB);
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void aCancelledPasswordPromptReportsTheServersErrorAndNothingIsDeleted() {
        String email = uniqueEmail("identity");
        register(email, "secret");
        String session = session(email, "secret");
        addCreditCard(session);
        launch();
        openTab(SETTINGS_TAB);
        logIn(email, "secret", false);
        tapSettingsRow(string(R.string.payment_settings));
        final PaymentSettingsFragment payments = waitForScreen(PaymentSettingsFragment.class);
        final String card = string(R.string.payment_method_creditcard);
        waitUntil("the stored card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(payments.getView(), R.id.payment_method_name).contains(card);
            }
        });

        click(payments, R.id.edit);
        clickOk(waitForDialog(string(R.string.delete_payment_info, card), string(R.string.delete_payment_message, card)));
        AlertDialog prompt = waitForDialog(string(R.string.password), string(R.string.this_action_requires_password));
        answerPasswordPrompt(prompt, "wrong", BUTTON_POSITIVE);
        waitUntilPromptError(prompt);
        clickDialogButton(prompt, BUTTON_NEUTRAL);
        waitForToast(string(R.string.err_511_identity_must_be_confirmed));
        assertFalse(prompt.isShowing());
        assertEquals(card, texts(payments.getView(), R.id.payment_method_name).get(0));
        assertEquals(1, rpc("creditcard.get", params("session", session)).getAsJsonObject()
                .getAsJsonArray("cards").size());
    }

    @Test
    public void errorTextsPreferTheServerCodeThenTheLocalCodeThenTheServerMessage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.err_510_account_not_found),
                ErrorCodes.getMessage(context, serverError("{\"code\":510,\"message\":\"Account not found\"}")));
        assertEquals(context.getString(R.string.err_600_session_expired),
                ErrorCodes.getMessage(context, serverError("{\"code\":600,\"statusCode\":401}")));
        assertEquals(context.getString(R.string.no_internet_connection),
                ErrorCodes.getMessage(context, ErrorInfo.noInternetConnection()));
        assertEquals(context.getString(R.string.http_sc_401_unauthorized),
                ErrorCodes.getMessage(context, new ErrorInfo(401)));
        assertEquals("Try again tomorrow",
                ErrorCodes.getMessage(context, serverError("{\"code\":999,\"message\":\"Try again tomorrow\"}")));
        assertEquals(context.getString(R.string.unhandled_error),
                ErrorCodes.getMessage(context, serverError("{\"code\":999}")));
    }

    @Test
    public void loadMoreSkipsOrdersAlreadyShownAndReturningToTheTabAddsNewOrdersOnTop() {
        String email = uniqueEmail("paging");
        register(email, "secret");
        String session = session(email, "secret");
        List<String> numbers = new ArrayList<>();
        for (int i = 10; i < 35; i++) {
            placeOrder(session, "testcell-5", "+49151123456" + i, "sofort", false, null);
            numbers.add(0, "+49151123456" + i);
        }
        launch();
        openTab(HISTORY_TAB);
        logIn(email, "secret", false);
        ListView list = waitForOrderCount(20);

        for (int i = 35; i < 38; i++) {
            placeOrder(session, "testcell-5", "+49151123456" + i, "sofort", false, null);
        }
        list.findViewById(R.id.load_more).performClick();
        list = waitForOrderCount(25);
        assertEquals(numbers, shownNumbers(list));
        assertEquals(0, list.getFooterViewsCount());

        openTab(SETTINGS_TAB);
        openTab(HISTORY_TAB);
        list = waitForOrderCount(28);
        assertEquals(Arrays.asList("+4915112345637", "+4915112345636", "+4915112345635"),
                shownNumbers(list).subList(0, 3));
        assertEquals(numbers, shownNumbers(list).subList(3, 28));
    }

    private static ErrorInfo serverError(String json) {
        return GsonFactory.create().fromJson(json, ErrorInfo.class);
    }

    private ListView waitForOrderCount(final int count) {
        waitUntil(count + " orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = view(currentTab(), R.id.history);
                return currentTab() instanceof HistoryFragment && list.getAdapter() != null
                        && list.getCount() - list.getFooterViewsCount() == count;
            }
        });
        return view(currentTab(), R.id.history);
    }

    private static List<String> shownNumbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            numbers.add(((OrderDto) list.getItemAtPosition(i)).getMsisdn());
        }
        return numbers;
    }
}
