/*
 * Drives the auto top-up screens through the running activity, from an empty list to creating,
 * listing, editing and deleting an entry. Each test first logs a new account in with
 * openAutoTopUp, then builds an entry with fillForm and choosePayment, which passes through the
 * payment page when one is shown and ends on the details screen. The details screen's submit saves
 * the entry and returns to the list. The helpers follow one pattern: wait for the expected screen
 * class, wait until its list or amount views are filled, then act on them or read their texts.
 * Each helper therefore needs its screen to be on top already or about to arrive. numbers and
 * emptyListText turn the list's state into strings that the assertions compare.
 */
package net.cytenix.alphacomm.extras;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.autopopup.AutoTopUpDetailsFragment;
import net.cytenix.alphacomm.autopopup.AutoTopUpFragment;
import net.cytenix.alphacomm.autopopup.AutoTopUpListFragment;
import net.cytenix.alphacomm.autopopup.AutoTopUpPaymentChooserFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Auto top-up, reached through the app's navigation to it (MainActivity.navigateToAutoTopUp; the
 * Settings row is left out in this build).
 */
public class AutoTopUpTest extends AppTestCase {

    /**
     * Positions in the payment chooser. choosePayment asserts that the rows read "[Credit card,
     * PayPal]", so 0 is the card row and 1 is the PayPal row; reordering those rows breaks these
     * constants.
     */
    private static final int CREDIT_CARD = 0;
    private static final int PAYPAL = 1;

    @Test
    public void createsShowsUpdatesAndRemovesAnAutoTopUp() {
        // A new account has no entries, so the list shows only its empty text.
        assertEquals("[You have no auto top-ups yet.]", openAutoTopUp());

        fillForm("015112345678");
        choosePayment(CREDIT_CARD);
        // The credit card path goes through the payment page in a web view before the details
        // screen appears.
        browse(waitForScreen(WebViewFragment.class), "");
        AutoTopUpDetailsFragment details = waitForScreen(AutoTopUpDetailsFragment.class);
        // The amount and condition come from fillForm: the second amount reads €10 and the
        // low-balance condition reads €5.
        assertEquals("Phone number +49 151 12345678 Payment method Credit card We will top up your credit with €10 "
                + "Once the credit is less than €5 Go to home", screenText(details));
        click(details, R.id.submit);
        // After the submit, the list shows the number in international form together with the
        // balance fetched for it.
        assertEquals("[+49 151 12345678 Your balance: €16.78]", numbers().toString());
        // Tapping "Update" on the list reloads it, and the row must read the same afterwards.
        tap(view(waitForScreen(AutoTopUpListFragment.class), android.R.id.list), "Update");
        assertEquals("[+49 151 12345678 Your balance: €16.78]", numbers().toString());

        // The submit on the details screen of a saved entry leads to the edit form, not back to
        // the list.
        details = openNumber(0);
        click(details, R.id.submit);
        AutoTopUpFragment edit = waitForScreen(AutoTopUpFragment.class);
        // The condition switches from low balance to a day of the month; setSelection(14) picks
        // the fifteenth entry, which the details text later reads as "On day 15".
        click(edit, R.id.once_the_credit_less_than_label);
        click(edit, R.id.day_of_month_label_part_1);
        ((Spinner) view(edit, R.id.day_of_month_spinner)).setSelection(14);
        click(edit, R.id.submit);
        waitForToast("The auto top-up has been updated.");

        // back to auto top-up: the way in switches to the Settings tab, so it starts on another tab
        tapTab(SHOP_TAB);
        // numbers() waits for the balances before the row is opened, so the row's views exist when
        // openNumber clicks them.
        mActivity.navigateToAutoTopUp();
        idle();
        numbers();
        details = openNumber(0);
        assertEquals("Phone number +49 151 12345678 Payment method Credit card We will top up your credit with €10 "
                + "On day 15 of every month Edit Delete auto top-up", screenText(details));
        // Deleting asks for confirmation first; only the positive button removes the entry and
        // empties the list again.
        click(details, R.id.remove);
        waitForDialog("Delete auto top-up", "Are you sure you want to delete this auto top-up?");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("The auto top-up has been deleted.");
        assertEquals("[You have no auto top-ups yet.]", emptyListText());
    }

    /**
     * After the first PayPal entry, the account holds an agreement, so the second PayPal choice
     * goes straight to the details screen.
     */
    @Test
    public void aStoredPayPalAgreementIsUsedWithoutThePageAndBackAfterCreatingShowsTheList() {
        openAutoTopUp();
        fillForm("015112345678");
        choosePayment(PAYPAL);
        browse(waitForScreen(WebViewFragment.class), "");
        click(waitForScreen(AutoTopUpDetailsFragment.class), R.id.submit);
        numbers();

        // No browse call follows this choice: the details screen must appear without the payment
        // page.
        fillForm("017612345678");
        choosePayment(PAYPAL);
        AutoTopUpDetailsFragment details = waitForScreen(AutoTopUpDetailsFragment.class);
        assertTrue(screenText(details).startsWith("Phone number +49 176 12345678 Payment method PayPal "));
        // The entry already exists while its details show, so back leads to the list with both
        // numbers.
        mActivity.onBackPressed();
        idle();
        assertEquals("[+49 151 12345678 Your balance: €16.78, +49 176 12345678 Your balance: €3.78]",
                numbers().toString());
    }

    /**
     * The edit's answer must not crash or navigate away when it arrives while the activity is
     * stopped.
     */
    @Test
    public void anUpdateAnsweredWhileTheAppIsInTheBackgroundIsShownWithoutACrash() {
        openAutoTopUp();
        fillForm("015112345678");
        choosePayment(CREDIT_CARD);
        browse(waitForScreen(WebViewFragment.class), "");
        click(waitForScreen(AutoTopUpDetailsFragment.class), R.id.submit);
        numbers();
        click(openNumber(0), R.id.submit);
        AutoTopUpFragment edit = waitForScreen(AutoTopUpFragment.class);

        // the person leaves the app before the server answers
        view(edit, R.id.submit).performClick();
        mController.pause().stop();
        waitForToast("The auto top-up has been updated.");
        mController.start().resume();
        idle();
        // After resuming, the edit form is still the screen on top.
        assertSame(edit, shownScreen());
    }

    /**
     * The submit's enabled state depends on an amount and a condition being chosen; the number is
     * checked only when the form is submitted.
     */
    @Test
    public void theFormWantsAnAmountAndAConditionAndRefusesAWrongNumber() {
        openAutoTopUp();
        click(waitForScreen(AutoTopUpListFragment.class), R.id.add);
        AutoTopUpFragment form = waitForProducts();
        View submit = view(form, R.id.submit);
        // "0151123" is too short, but that alone does not decide the button.
        type(form, R.id.phone_number, "0151123");
        assertFalse(submit.isEnabled());
        tap(((ViewGroup) view(form, R.id.products)).getChildAt(0));
        // An amount without a condition still keeps the submit disabled.
        assertFalse(submit.isEnabled());
        click(form, R.id.when_plan_is_due_label);
        assertTrue(submit.isEnabled());

        // The number check happens on the submit: the error shows on the field and the form stays
        // on top.
        click(form, R.id.submit);
        assertEquals("Please enter a valid mobile number (DE).",
                error(form, R.id.phone_number));
        assertSame(form, shownScreen());
    }

    /**
     * Starts the app, goes to auto top-up and logs a new account in on the login screen that the
     * Settings tab puts on top; returns the text of the empty list.
     */
    private String openAutoTopUp() {
        // The account must exist before launch, and logIn runs after the navigation because the
        // login screen only appears once the Settings tab is shown.
        String email = newAccount("autotopup", "secret");
        launch();
        mActivity.navigateToAutoTopUp();
        idle();
        logIn(email, "secret", false);
        return emptyListText();
    }

    /** Taps "add" on the list and fills the form: the number, the second amount, low balance. */
    private void fillForm(String number) {
        click(waitForScreen(AutoTopUpListFragment.class), R.id.add);
        AutoTopUpFragment form = waitForProducts();
        type(form, R.id.phone_number, number);
        // The second amount (child 1) is the one the details screen shows as €10.
        tap(((ViewGroup) view(form, R.id.products)).getChildAt(1));
        // Picks the low-balance condition, which the details screen reads as "Once the credit is
        // less than €5".
        click(form, R.id.once_the_credit_less_than_label);
        click(form, R.id.submit);
    }

    /**
     * Amounts arrive after the form shows. Waiting until the products container has at least one
     * child keeps getChildAt from returning null in callers.
     */
    private AutoTopUpFragment waitForProducts() {
        final AutoTopUpFragment form = waitForScreen(AutoTopUpFragment.class);
        waitUntil("amounts", () -> ((ViewGroup) view(form, R.id.products)).getChildCount() > 0);
        return form;
    }

    private void choosePayment(int position) {
        ListView methods = view(waitForScreen(AutoTopUpPaymentChooserFragment.class), android.R.id.list);
        assertEquals("[Credit card, PayPal]", rowTexts(methods).toString());
        // The position is passed as both the item position and its id.
        methods.performItemClick(methods.getChildAt(position), position, position);
        idle();
    }

    /** The empty list's text, once the list has loaded. */
    private String emptyListText() {
        final AutoTopUpListFragment list = waitForScreen(AutoTopUpListFragment.class);
        // The list's text is filled in after it loads, so an empty result would mean it has not
        // loaded yet rather than that the list is empty.
        waitUntil("empty list", () -> !texts(list.getView(), R.id.no_data_view).isEmpty());
        return texts(list.getView(), R.id.no_data_view).toString();
    }

    /** Number and balance of each row of the list, once every row shows its balance. */
    private List<String> numbers() {
        final ListView items = view(waitForScreen(AutoTopUpListFragment.class), android.R.id.list);
        // Rows can appear before their balances; the wait lasts until rows exist and none shows
        // "Loading".
        waitUntil("balances", () -> items.getChildCount() > 0 && !rowTexts(items).toString().contains("Loading"));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            // Each row becomes "number balance", built from the first text under each id; a row
            // without either id would throw.
            rows.add(texts(row, R.id.phone_number).get(0) + " " + texts(row, R.id.balance).get(0));
        }
        return rows;
    }

    private AutoTopUpDetailsFragment openNumber(int position) {
        ListView items = view(waitForScreen(AutoTopUpListFragment.class), android.R.id.list);
        // Opening an entry expects it to be visible at that position in the list.
        items.performItemClick(items.getChildAt(position), position, position);
        idle();
        return waitForScreen(AutoTopUpDetailsFragment.class);
    }

    private String screenText(AutoTopUpDetailsFragment details) {
        // The details screen's texts come back joined as the first row string, which is what the
        // assertions compare as a whole.
        return rowTexts((ViewGroup) details.getView()).get(0);
    }
}
