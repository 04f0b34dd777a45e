/*
 * Robolectric tests that drive the Shop tab through the ShopTestCase helpers against StubServer,
 * and also call ValuesValidator and CategoryDto directly. Most tests walk the same path: launch,
 * pick operator and product, enter a number, choose a payment method, then review and place the
 * order. The outcomes are read from the screen shown, from toasts and from the stub server's
 * records. The offered operators and the auth manager's session are shared state, and the operator
 * list is reset after each test.
 */
package net.cytenix.alphacomm.shop;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.ShopTestCase;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentContactSupportFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFailureFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentSuccessFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesValidator;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, branches and error paths the Shop tab's purchase rests on.
 */
public class ShopRulesTest extends ShopTestCase {

    /**
     * Calls setOfferedProviders with no names, so a restriction set by one test, such as the
     * single operator below, does not carry into the next.
     */
    @After
    public void offerTheWholeCatalogue() {
        StubServer.start().setOfferedProviders();
    }

    @Test
    public void withOneOperatorItsProductsOpenDirectlyAndOneCategoryShowsNoTabs() {
        // With only DemoFon offered, launch must land on the product list itself rather than on an
        // operator list.
        StubServer.start().setOfferedProviders("DemoFon");
        launch();
        ProductChooserFragment products = waitForScreen(ProductChooserFragment.class);
        assertFalse(view(products, R.id.categories).isShown());
        // Zero back stack entries shows the product list is the tab's first screen, not one pushed
        // over an operator list.
        assertEquals(0, currentTab().getChildFragmentManager().getBackStackEntryCount());
        tap(products, "DemoFon voucher 30 EUR");
        assertEquals("€30.00", text(waitForScreen(InputMobileNumberFragment.class), R.id.product_price));
    }

    @Test
    public void numbersMustBeValidGermanNumbers() {
        // The +49, 0 and 0049 prefixes all normalise to +49 with the spaces removed; a +31 number
        // and a number that is too short give null.
        assertEquals("+491701234567", ValuesValidator.validateMobilePhone("+49 170 1234567"));
        assertEquals("+491701234567", ValuesValidator.validateMobilePhone("0170 1234567"));
        assertEquals("+491701234567", ValuesValidator.validateMobilePhone("0049 170 1234567"));
        assertNull(ValuesValidator.validateMobilePhone("+31 6 12345678"));
        assertNull(ValuesValidator.validateMobilePhone("0170 12"));
    }

    @Test
    public void aProductTitleFromACategoryNameWithoutThePricePlaceholderIsTheWholeName() {
        // A name without the placeholder is returned unchanged; here a name with it yields just
        // the price passed in, "€5".
        assertEquals("Top-up", new CategoryDto("c", null, null, "Top-up", null, null).getTitle("€5"));
        assertEquals("€5", new CategoryDto("c", null, null, "Top-up :price", null, null).getTitle("€5"));
    }

    @Test
    public void contactWithOneNumberSetsItAndOneWithoutNumbersIsReported() {
        // READ_CONTACTS is granted before the fake contacts are installed; contact "8" gets one
        // number and contact "9" none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContacts.install();
        PhoneContacts.add("8", "+49 (151) 555-0100");
        PhoneContacts.add("9");
        launch();
        InputMobileNumberFragment screen = chooseProduct("SampleNet", "SampleNet 25 EUR");

        click(numberInput(screen), R.id.contacts_button);
        PhoneContacts.pick(mActivity, "8");
        idle();
        // Brackets, dashes and spaces are stripped and the number is normalised, so "+49 (151)
        // 555-0100" becomes "+491515550100".
        assertEquals("+491515550100", text(numberInput(screen), R.id.phone_number));

        click(numberInput(screen), R.id.contacts_button);
        PhoneContacts.pick(mActivity, "9");
        idle();
        assertEquals(string(R.string.contact_doesnt_have_numbers), lastToast());
        // A contact without numbers only raises the toast and leaves the number chosen before
        // untouched.
        assertEquals("+491515550100", text(numberInput(screen), R.id.phone_number));
    }

    @Test
    public void paymentFieldsRefuseInvalidValues() {
        launch();
        enterNumber(chooseProduct("SampleNet", "SampleNet 10 EUR"), "+49 170 1234567");
        tap(identifyAsGuest(), "Bank transfer (€1.00)");
        PaymentMethodFieldsFragment fields = waitForScreen(PaymentMethodFieldsFragment.class);
        // Each pair is a post code and its expected outcome: null means accepted, and anything
        // else means an error is expected. Only whether an error is shown gets compared, and the
        // post code serves as the assertion message.
        String[][] values = {{"1234 AB", null}, {"01067", null}, {"1000", null}, {"00123", "zip"}, {"1234 A", "zip"}};
        for (String[] value : values) {
            typeKeys(fields, R.id.post_code, value[0]);
            click(fields, R.id.next);
            assertEquals(value[0], value[1] == null, error(fields, R.id.post_code) == null);
        }
        typeKeys(fields, R.id.house_number, "0");
        click(fields, R.id.next);
        // A house number of "0" is refused with the credit card data number error text.
        assertEquals(string(R.string.credit_card_data_number_error), error(fields, R.id.house_number));
    }

    @Test
    public void customersCardAndPayPalAreAddedThroughTheWebViewOnceAndThenUsed() {
        // A new customer has no saved card or PayPal, so each method first opens the add-account
        // web view and then reaches the review. Back returns to the methods. The third tap goes
        // straight to the review, and the server then holds exactly one card and one billing
        // agreement.
        logInAsNewCustomer();
        launch();
        enterNumber(chooseProduct("TestCell", "TestCell 5 EUR"), "+49 170 1234567");
        for (String method : new String[] {"Credit card (€0.00)", "PayPal (€0.50)"}) {
            tap(waitForMethods(), method);
            WebViewFragment addAccount = waitForScreen(WebViewFragment.class);
            browse(addAccount, "");
            waitForScreen(OrderDetailsFragment.class);
            mActivity.onBackPressed();
        }
        tap(waitForMethods(), "Credit card (€0.00)");
        waitForScreen(OrderDetailsFragment.class);
        String session = Singletons.getAuthManager().getSession();
        assertEquals(1, callServer("creditcard.get", parameters("session", session)).getAsJsonArray("cards").size());
        assertEquals(1, callServer("paypal.get", parameters("session", session)).getAsJsonArray("billingAgreements").size());
    }

    @Test
    public void failedPaymentOffersTheMethodsAgainAndTryAgainPlacesTheSameOrder() {
        OrderDetailsFragment review = reviewAsGuest("TestCell", "TestCell 5 EUR", "PayPal (€0.50)");
        type(review, R.id.discount_code, "SAVE1");
        // The discount label appears only after the server accepts the code, so waiting for it
        // makes SAVE1 part of the order.
        waitUntil("valid code", () -> view(review, R.id.discount_label_container).isShown());
        browse(placeOrder(review), "&action=fail");

        PaymentFailureFragment failure = waitForScreen(PaymentFailureFragment.class);
        // The failure screen offers the methods again with the second spinner entry preselected.
        assertEquals(1, ((Spinner) view(failure, R.id.payment_methods)).getSelectedItemPosition());
        click(failure, R.id.try_again);
        OrderDetailsFragment again = waitForScreen(OrderDetailsFragment.class);
        assertEquals("SAVE1 -€1.00", text(again, R.id.discount_name) + " " + text(again, R.id.discount_price));
        // Worked total: the 5 EUR product plus the 0.50 PayPal fee minus the 1.00 discount gives
        // €4.50. The server stores this as 450 cents.
        assertEquals("€4.50", text(again, R.id.sum));
        browse(placeOrder(again), "&action=pay");
        waitForScreen(PaymentSuccessFragment.class);
        assertEquals(450, latestOrder().get("amount").getAsInt());
    }

    @Test
    public void cancelledPaymentReturnsToTheReview() {
        // "&action=cancel" returns to the review with a toast instead of the failure screen.
        browse(placeOrder(reviewAsGuest("DemoFon", "DemoFon voucher 30 EUR", "Sofort (€0.00)")), "&action=cancel");
        waitForScreen(OrderDetailsFragment.class);
        assertEquals(string(R.string.payment_was_cancelled), lastToast());
    }

    @Test
    public void paymentStillOpenAfterThePollingTimeLeadsToContactSupport() {
        PaymentFragment payment = placeOrder(reviewAsGuest("SampleNet", "SampleNet 10 EUR", "Sofort (€0.00)"));
        WebView page = view(payment, R.id.webview);
        // the bank sends the person back before the server has the payment
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://service.example/checkout/success?order=" + latestOrder().get("orderId").getAsLong());
        // PaymentFragment polls by its Handler every 5 s and gives up after 60 s of the clock, which
        // advance() moves (robolectric.properties instruments its package); each step waits for
        // the server's answer, which schedules the next poll
        for (int seconds = 0; seconds < 70 && !(shownScreen() instanceof PaymentContactSupportFragment); seconds += 5) {
            // Advancing only once a task is scheduled makes each 5 s step fire a real poll. The 70
            // s cap allows 14 steps, more than the 60 s limit, and the loop stops as soon as
            // contact support shows.
            waitUntil("the next poll", () -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
            advance(Duration.ofSeconds(5));
        }
        click(shownScreen(), R.id.contact_support);
        WebViewFragment contact = waitForScreen(WebViewFragment.class);
        // The contact button opens the web view on the contact page.
        assertTrue(shadowOf((WebView) view(contact, R.id.webview)).getLastLoadedUrl().contains("about/contact/"));
    }

    @Test
    public void idealReturnLinkRestoresOrderAndSessionOnAColdStartAndOnlyOnce() {
        String returnLink = payIdealInTheBrowser(reviewIdealAsGuest());
        String guest = Singletons.getAuthManager().getUserName();
        // the link ends with "<order id>_<length of the id>"; the same link for the order saved before
        int end = returnLink.lastIndexOf('_');
        // Worked example: for a link ending "12345_5", end is the index of '_' and start is end −
        // 5. The id is 12345, and the other link carries 12344 with the "_5" kept.
        int start = end - Integer.parseInt(returnLink.substring(end + 1));
        long orderId = Long.parseLong(returnLink.substring(start, end));
        String otherOrderLink = returnLink.substring(0, start) + (orderId - 1) + returnLink.substring(end);
        // A link for another order leaves the review in place.
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(otherOrderLink)));
        idle();
        assertSame(OrderDetailsFragment.class, shownScreen().getClass());
        // nor does a link whose id length is longer than the link
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(returnLink.substring(0, end) + "_99999")));
        idle();
        assertSame(OrderDetailsFragment.class, shownScreen().getClass());

        // Destroying the activity drops the session, so the cold start must restore both the order
        // and the guest user from the link alone.
        mController.pause().stop().destroy();
        assertFalse(Singletons.getAuthManager().hasSession());
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(returnLink)));
        assertEquals("+49 170 1234567", text(waitForScreen(PaymentSuccessFragment.class), R.id.phone_number));
        assertEquals(guest, Singletons.getAuthManager().getUserName());

        // Delivering the same link again pushes no screen, so it is handled only once.
        int screens = currentTab().getChildFragmentManager().getBackStackEntryCount();
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(returnLink)));
        idle();
        assertEquals(screens, currentTab().getChildFragmentManager().getBackStackEntryCount());
        // started for the link, the Shop tab has not loaded the catalogue yet; going home does
        click(shownScreen(), R.id.go_to_home);
        // The catalogue was not loaded when the app started for the link, and going home loads the
        // operator list.
        waitForScreen(ProviderChooserFragment.class);
    }
}
