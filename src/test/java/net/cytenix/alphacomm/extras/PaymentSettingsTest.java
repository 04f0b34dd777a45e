package net.cytenix.alphacomm.extras;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored payment accounts on the Settings tab: listed from the server, added through the server's
 * page in the web view, deleted after the server's identity check.
 */
public class PaymentSettingsTest extends ExtrasTestCase {

    private NetworkInfo mNetwork;

    @Test
    public void addsACreditCardThroughTheServersPageAndDeletesItAfterThePasswordPrompt() {
        openPaymentSettings();
        ExpandableListView accounts = accounts();
        assertEquals("[Add credit card, Add PayPal account]", rowTexts(accounts).toString());

        addThroughPage(accounts, "Add credit card");
        assertEquals("Credit card added: The payment account has been added to your account.", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        accounts = accounts();
        tap(row(accounts, "Credit card"));
        assertEquals("Credit card **** **** **** 1111 Delete", rowTexts(accounts).get(0));
        assertEquals("Card type Test card Card number **** **** **** 1111 Name on card Card Holder Valid until 12/29",
                rowTexts(accounts).get(1));

        tap(row(accounts, "Credit card").findViewById(R.id.edit));
        assertEquals("Delete Credit card: Are you sure you want to delete this Credit card payment account?",
                dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        answerPasswordPrompt(PASSWORD);
        waitForRow(accounts, "Add credit card");

        // the server no longer has it
        mActivity.onBackPressed();
        idle();
        tapPaymentSettings();
        assertEquals("[Add credit card, Add PayPal account]", rowTexts(accounts()).toString());
    }

    @Test
    public void aPayPalAgreementIsListedWithItsDetailsAndItsRowAddsAgainAfterTheDelete() {
        String email = openPaymentSettings();
        addThroughPage(accounts(), "Add PayPal account");
        assertEquals("PayPal added: The payment account has been added to your account.", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        ExpandableListView accounts = accounts();
        tap(row(accounts, "PayPal"));
        assertEquals("[Add credit card, PayPal " + email + " Delete, E-mail " + email
                + " First name Pat Last name Tester Street Main Street House number and postcode 1 10115 City Berlin]",
                rowTexts(accounts).toString());

        tap(row(accounts, "PayPal").findViewById(R.id.edit));
        press(DialogInterface.BUTTON_POSITIVE);
        answerPasswordPrompt(PASSWORD);
        waitForRow(accounts, "Add PayPal account");
        // the row adds again
        addThroughPage(accounts, "Add PayPal account");
    }

    @Test
    public void aWrongOrCancelledPasswordKeepsTheCard() {
        openPaymentSettings();
        addThroughPage(accounts(), "Add credit card");
        press(DialogInterface.BUTTON_POSITIVE);
        ExpandableListView accounts = accounts();
        tap(row(accounts, "Credit card").findViewById(R.id.edit));
        press(DialogInterface.BUTTON_POSITIVE);

        answerPasswordPrompt("wrong");
        final EditText password = (EditText) dialog().findViewById(R.id.password);
        waitUntil("refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.getError() != null;
            }
        });
        assertEquals("Please enter a valid password.", password.getError().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        waitUntil("refusal shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your identity must be confirmed.".equals(lastToast());
            }
        });
        assertEquals("[Credit card **** **** **** 1111 Delete, Add PayPal account]", rowTexts(accounts).toString());
    }

    @Test
    public void aFailedLoadOffersTryAgain() {
        logInOnSettings();
        network(false);
        tapPaymentSettings();
        PaymentSettingsFragment settings = waitForScreen(PaymentSettingsFragment.class);
        assertEquals("No internet connection. Please check your connection and try again.", lastToast());
        ExpandableListView accounts = view(settings, android.R.id.list);
        assertEquals(0, accounts.getChildCount());

        network(true);
        tapTryAgain(view(settings, R.id.no_internet_container));
        waitForRow(accounts, "Add PayPal account");
        assertEquals("[Add credit card, Add PayPal account]", rowTexts(accounts).toString());
        assertFalse(view(settings, R.id.no_internet_container).isShown());
    }

    /** Logs a new account in on the Settings tab and opens its payment settings; returns the e-mail. */
    private String openPaymentSettings() {
        String email = logInOnSettings();
        tapPaymentSettings();
        waitForRow(accounts(), "PayPal");
        return email;
    }

    private String logInOnSettings() {
        String email = newAccount();
        launch();
        tapTab(SETTINGS);
        logIn(email);
        return email;
    }

    private void tapPaymentSettings() {
        tap(row((ListView) view(currentTab(), android.R.id.list), "Payment settings"));
    }

    /** The list of the payment settings screen on show, once it has its two rows. */
    private ExpandableListView accounts() {
        final ExpandableListView list = view(waitForScreen(PaymentSettingsFragment.class), android.R.id.list);
        waitUntil("two rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() >= 2;
            }
        });
        return list;
    }

    private void waitForRow(final ExpandableListView list, final String text) {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowTexts(list).toString().contains(text);
            }
        });
    }

    /** Taps an "add" row and does the browser's part of the server's page it opens. */
    private void addThroughPage(ExpandableListView accounts, String addRow) {
        tap(row(accounts, addRow));
        WebViewFragment page = waitForScreen(WebViewFragment.class);
        assertEquals(addRow, title());
        browse((WebView) view(page, R.id.webview), "");
    }

    /** Types the password into the password prompt once it shows, and presses OK. */
    private void answerPasswordPrompt(String password) {
        waitUntil("password prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogShown() && dialog().findViewById(R.id.password) != null;
            }
        });
        assertEquals("Password: This action requires your password.", dialogText());
        ((EditText) dialog().findViewById(R.id.password)).setText(password);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Takes the phone off the network, or puts it back on. */
    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            mNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? mNetwork : null);
    }

    /** Taps "try again" on a screen's NoInternetView, which must show. */
    private void tapTryAgain(View noInternetView) {
        assertTrue("retry view shown", noInternetView.isShown());
        tap(((ViewGroup) noInternetView).getChildAt(1));
    }
}
