/*
 * Checks the stored payment accounts on the Settings tab. Each test logs a new account in with the
 * same password, opens the payment settings and works on its expandable list. Accounts are added
 * by tapping an "add" row, which opens the server's page in a web view and ends with a
 * confirmation dialog. Deleting goes through the row's edit control, a confirmation and a password
 * prompt. The list is read through rowTexts and waited on with waitForRow or accounts, because it
 * fills after the server answers. A load without a connection shows a toast, an empty list and a
 * try-again view.
 */
package net.cytenix.alphacomm.extras;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Test;

import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Stored payment accounts on the Settings tab: listed from the server, added through the server's
 * page in the web view, deleted after the server's identity check.
 */
public class PaymentSettingsTest extends AppTestCase {

    /**
     * Used both to create each account and to answer the password prompt on delete.
     */
    private static final String PASSWORD = "secret-6";

    @Test
    public void addsACreditCardThroughTheServersPageAndDeletesItAfterThePasswordPrompt() {
        openPaymentSettings();
        ExpandableListView accounts = accounts();
        // A new account has no stored accounts, so only the two add rows show.
        assertEquals("[Add credit card, Add PayPal account]", rowTexts(accounts).toString());

        addThroughPage(accounts, "Add credit card");
        waitForDialog("Credit card added", "The payment account has been added to your account.");
        press(DialogInterface.BUTTON_POSITIVE);
        // The list is fetched again after the dialog, waiting until it has its two rows.
        accounts = accounts();
        // Tapping the group row expands it, so row 1 becomes its detail child.
        tap(accounts, "Credit card");
        assertEquals("Credit card **** **** **** 1111 Delete", rowTexts(accounts).get(0));
        assertEquals("Card type Test card Card number **** **** **** 1111 Name on card Card Holder Valid until 12/29",
                rowTexts(accounts).get(1));

        // The row's edit view starts the delete, which asks first and then asks for the password.
        tap(row(accounts, "Credit card").findViewById(R.id.edit));
        waitForDialog("Delete Credit card", "Are you sure you want to delete this Credit card payment account?");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Password", "This action requires your password.");
        answerPasswordPrompt(PASSWORD);
        // The delete is complete once the add-credit-card row returns in place of the card.
        waitForRow(accounts, "Add credit card");

        // the server no longer has it
        mActivity.onBackPressed();
        idle();
        tapSettingsRow("Payment settings");
        assertEquals("[Add credit card, Add PayPal account]", rowTexts(accounts()).toString());
    }

    @Test
    public void aPayPalAgreementIsListedWithItsDetailsAndItsRowAddsAgainAfterTheDelete() {
        String email = openPaymentSettings();
        addThroughPage(accounts(), "Add PayPal account");
        waitForDialog("PayPal added", "The payment account has been added to your account.");
        press(DialogInterface.BUTTON_POSITIVE);
        ExpandableListView accounts = accounts();
        tap(accounts, "PayPal");
        // The PayPal group shows the account's e-mail, and its child shows the address data held
        // for the agreement.
        assertEquals("[Add credit card, PayPal " + email + " Delete, E-mail " + email
                + " First name Pat Last name Tester Street Main Street House number and postcode 1 10115 City Berlin]",
                rowTexts(accounts).toString());

        tap(row(accounts, "PayPal").findViewById(R.id.edit));
        // The delete confirmation is accepted here without checking its texts.
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Password", "This action requires your password.");
        answerPasswordPrompt(PASSWORD);
        waitForRow(accounts, "Add PayPal account");
        // the row adds again
        addThroughPage(accounts, "Add PayPal account");
    }

    @Test
    public void eachOfTwoStoredCardsOpensItsOwnDetails() {
        // Both cards are stored through a session before launch, so the list loads them together.
        String email = newAccount("cards", PASSWORD);
        addCreditCard(session(email, PASSWORD));
        addCreditCard(session(email, PASSWORD));
        launch();
        tapTab(SETTINGS_TAB);
        logIn(email, PASSWORD, false);
        tapSettingsRow("Payment settings");
        ExpandableListView accounts = accounts();
        // Tapping the second card's number expands only that group, and its child follows the two
        // groups.
        tap(accounts, "**** **** **** 2222");
        assertEquals("[Credit card **** **** **** 1111 Delete, Credit card **** **** **** 2222 Delete, Card type Test card "
                + "Card number **** **** **** 2222 Name on card Card Holder Valid until 12/29]",
                rowTexts(accounts).toString());
    }

    @Test
    public void aWrongOrCancelledPasswordKeepsTheCard() {
        openPaymentSettings();
        addThroughPage(accounts(), "Add credit card");
        press(DialogInterface.BUTTON_POSITIVE);
        ExpandableListView accounts = accounts();
        tap(row(accounts, "Credit card").findViewById(R.id.edit));
        press(DialogInterface.BUTTON_POSITIVE);

        waitForDialog("Password", "This action requires your password.");
        // A wrong password keeps the prompt open and shows its error.
        answerPasswordPrompt("wrong");
        assertEquals("Please enter a valid password.", passwordPromptError());
        // The neutral button cancels the prompt, and the card row stays in the list.
        press(DialogInterface.BUTTON_NEUTRAL);
        waitForToast("Your identity must be confirmed.");
        assertEquals("[Credit card **** **** **** 1111 Delete, Add PayPal account]", rowTexts(accounts).toString());
    }

    @Test
    public void aFailedLoadOffersTryAgain() {
        logInOnSettings();
        // With the connection off, the first load fails: a toast shows, the list stays empty and
        // the retry view shows.
        setOnline(false);
        tapSettingsRow("Payment settings");
        PaymentSettingsFragment settings = waitForScreen(PaymentSettingsFragment.class);
        assertEquals("No internet connection. Please check your connection and try again.", lastToast());
        ExpandableListView accounts = view(settings, android.R.id.list);
        assertEquals(0, accounts.getChildCount());

        setOnline(true);
        // After the connection returns, try again loads the two add rows and hides the retry view.
        tapTryAgain(view(settings, R.id.no_internet_container));
        waitForRow(accounts, "Add PayPal account");
        assertEquals("[Add credit card, Add PayPal account]", rowTexts(accounts).toString());
        assertFalse(view(settings, R.id.no_internet_container).isShown());
    }

    /** Logs a new account in on the Settings tab and opens its payment settings; returns the e-mail. */
    private String openPaymentSettings() {
        String email = logInOnSettings();
        tapSettingsRow("Payment settings");
        // "Add PayPal account" contains "PayPal", so this wait also ends for an account with
        // nothing stored.
        waitForRow(accounts(), "PayPal");
        return email;
    }

    private String logInOnSettings() {
        String email = newAccount("payments", PASSWORD);
        launch();
        tapTab(SETTINGS_TAB);
        logIn(email, PASSWORD, false);
        return email;
    }

    /** The list of the payment settings screen on show, once it has its two rows. */
    private ExpandableListView accounts() {
        final ExpandableListView list = view(waitForScreen(PaymentSettingsFragment.class), android.R.id.list);
        // At least two rows, because a loaded list always shows two rows or more in these tests;
        // expanded groups add more.
        waitUntil("two rows", () -> list.getChildCount() >= 2);
        return list;
    }

    private void waitForRow(final ExpandableListView list, final String text) {
        // Matches the text anywhere in the joined rows, so a partial text such as "PayPal" is
        // enough.
        waitUntil(text, () -> rowTexts(list).toString().contains(text));
    }

    /** Taps an "add" row and does the browser's part of the server's page it opens. */
    private void addThroughPage(ExpandableListView accounts, String addRow) {
        tap(accounts, addRow);
        WebViewFragment page = waitForScreen(WebViewFragment.class);
        // The page's title repeats the text of the add row that opened it.
        assertEquals(addRow, title());
        browse(page, "");
    }

    /** Taps "try again" on a screen's NoInternetView, which must show. */
    private void tapTryAgain(View noInternetView) {
        assertTrue("retry view shown", noInternetView.isShown());
        // Child 1 of the NoInternetView is taken as its try-again button, by position.
        tap(((ViewGroup) noInternetView).getChildAt(1));
    }
}
