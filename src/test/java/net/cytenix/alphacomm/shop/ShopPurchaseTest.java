/*
 * Runs the Shop tab's purchase one step per test, each test from a fresh launch. The flow goes
 * from operator grid to products, to the number screen, the identification by e-mail, the payment
 * methods and their fields, and the order review. From the review it goes to the payment page or
 * the browser, and then to the success screen. chooseProduct, enterNumber, identifyAsGuest,
 * reviewAsGuest and placeOrder carry a test to the step it checks, and latestOrder reads back what
 * the server received. Contacts come from PhoneContacts and recent numbers from an order placed on
 * the server before launch.
 */
package net.cytenix.alphacomm.shop;

import android.support.design.widget.TabLayout;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.shop.payment.ChooseCountryFragment;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentSuccessFragment;
import net.cytenix.alphacomm.shop.payment.SendGiftMessageFragment;
import net.cytenix.alphacomm.ShopTestCase;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Shop tab's purchase, one test per job, each from the app's start.
 */
public class ShopPurchaseTest extends ShopTestCase {

    @Test
    public void operatorGridOpensTheOperatorsProductsAndAProductOpensTheNumberScreen() {
        launch();
        tap(waitForScreen(ProviderChooserFragment.class), "TestCell");

        ProductChooserFragment products = waitForScreen(ProductChooserFragment.class);
        assertEquals("TestCell", title());
        // The operator's products come in two category tabs, the first titled "Top-up".
        TabLayout categories = view(products, R.id.categories);
        assertTrue(categories.isShown());
        assertEquals("Top-up", categories.getTabAt(0).getText());
        assertEquals(2, categories.getTabCount());

        // The number screen repeats the chosen product's title and shows its price with two
        // decimals.
        tap(products, "TestCell 10 EUR");
        InputMobileNumberFragment number = waitForScreen(InputMobileNumberFragment.class);
        assertEquals("TestCell 10 EUR", text(number, R.id.product_title_text));
        assertEquals("€10.00", text(number, R.id.product_price));

        // Back returns to the products, and another product opens its own number screen.
        mActivity.onBackPressed();
        tap(waitForScreen(ProductChooserFragment.class), "TestCell 5 EUR");
        assertEquals("TestCell 5 EUR", text(waitForScreen(InputMobileNumberFragment.class), R.id.product_title_text));
    }

    @Test
    public void numberIsCheckedAndComesTypedFromContactsOrFromRecentNumbers() {
        // The earlier order gives the account a recent number, and contact "7" gets two numbers to
        // pick from.
        orderOnServer(logInAsNewCustomer(), "testcell-5", "+491701112233", "sofort", false, null);
        PhoneContacts.install();
        PhoneContacts.add("7", "+49 171 2223344", "0172 3334455");
        launch();
        InputMobileNumberFragment screen = chooseProduct("TestCell", "TestCell 5 EUR");
        InputNumberInnerFragment input = numberInput(screen);

        // "0170 12" is too short: the error names the country code "DE" and the screen stays.
        enterNumber(screen, "0170 12");
        assertEquals(string(R.string.incorrect_phone, "DE"), error(input, R.id.phone_number));
        assertSame(screen, shownScreen());
        // back from the background, the typed number still shows its confirmation field
        mController.pause().stop().restart().start().resume();
        idle();
        assertTrue(view(input, R.id.phone_number_confirm).isShown());

        // The label changes only once the recent numbers have loaded.
        waitUntil("recent numbers", () -> text(input, R.id.phone_history_label).equals(string(R.string.already_charged_phone_numbers)));
        click(input, R.id.phone_history_container);
        // The picked number lands in the field without spaces: "+49 170 1112233" becomes
        // "+491701112233".
        tapInDialog("+49 170 1112233");
        assertEquals("+491701112233", text(input, R.id.phone_number));

        click(input, R.id.contacts_button);
        PhoneContacts.allowReading(mActivity);
        // Picking contact "7" offers its two numbers in a dialog; choosing the second gives
        // "01723334455".
        PhoneContacts.pick(mActivity, "7");
        idle();
        tapInDialog("0172 3334455");
        assertEquals("01723334455", text(input, R.id.phone_number));

        click(screen, R.id.next);
        waitForScreen(PaymentMethodsFragment.class);
    }

    @Test
    public void emailIdentifiesAndAnAccountWithPasswordAsksForIt() {
        String email = newAccount("shop", "secret");
        launch();
        enterNumber(chooseProduct("DemoFon", "DemoFon voucher 15 EUR"), "+49 170 1234567");
        InputEmailFragment screen = waitForScreen(InputEmailFragment.class);

        type(screen, R.id.email, "no-address");
        // An address without "@" keeps next disabled, and the keyboard's done action shows the
        // error.
        assertFalse(view(screen, R.id.next).isEnabled());
        ((EditText) view(screen, R.id.email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(string(R.string.invalid_email), error(screen, R.id.email));

        type(screen, R.id.email, email);
        // An e-mail that belongs to an account brings up the password and its related controls.
        click(screen, R.id.next);
        waitUntil("password field", () -> view(screen, R.id.password).isShown());
        assertTrue(view(screen, R.id.remain_logged_in).isShown());
        assertTrue(view(screen, R.id.forgot_password).isShown());
        // the e-mail field keeps its text keyboard when the password shows and when an edit hides it
        EditText emailField = view(screen, R.id.email);
        // The field's input type stays text with the e-mail variation, both after the password
        // shows and after an edit hides it.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, emailField.getInputType());
        type(screen, R.id.email, email + "x");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, emailField.getInputType());
        type(screen, R.id.email, email);

        // The right password logs in on the way to the methods.
        type(screen, R.id.password, "secret");
        click(screen, R.id.next);
        waitForMethods();
        assertTrue(Singletons.getAuthManager().isAuthorized());
    }

    @Test
    public void methodsShowIconsAndCostsAndAMethodsFieldsAreCheckedBeforeTheReview() {
        launch();
        enterNumber(chooseProduct("SampleNet", "SampleNet 10 EUR"), "+49 170 1234567");
        PaymentMethodsFragment methods = identifyAsGuest();
        // Each method is followed by its extra cost.
        assertEquals("[Credit card (€0.00), PayPal (€0.50), Sofort (€0.00), iDEAL (€0.00), Bank transfer (€1.00), giropay (€0.00)]",
                texts(methods.getView(), R.id.payment_method_name).toString());
        ListView rows = view(methods, android.R.id.list);
        // Row 4 is the bank transfer row, whose icon must come from its own drawable.
        ImageView icon = (ImageView) rows.getChildAt(4).findViewById(R.id.icon);
        assertEquals(R.drawable.payment_uberweisung, shadowOf(icon.getDrawable()).getCreatedFromResId());

        tap(methods, "Bank transfer (€1.00)");
        PaymentMethodFieldsFragment fields = waitForScreen(PaymentMethodFieldsFragment.class);
        type(fields, R.id.first_name, "Pat");
        // "T" is too short for a last name: next moves focus to it and shows the error.
        type(fields, R.id.last_name, "T");
        click(fields, R.id.next);
        assertTrue(view(fields, R.id.last_name).hasFocus());
        assertEquals(string(R.string.credit_card_data_surname_error), error(fields, R.id.last_name));

        type(fields, R.id.last_name, "Tester");
        type(fields, R.id.street, "Main Street");
        type(fields, R.id.house_number, "12a");
        type(fields, R.id.post_code, "10115");
        type(fields, R.id.city, "Berlin");
        click(fields, R.id.next);
        // With the address filled, next moves on to the birthday and opens a date picker; its
        // positive button accepts the preset date.
        assertTrue(view(fields, R.id.birthday).hasFocus());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tick(fields, R.id.gender_female);
        click(fields, R.id.next);

        OrderDetailsFragment review = waitForScreen(OrderDetailsFragment.class);
        assertEquals("Bank transfer", text(review, R.id.payment_method_name));
        assertEquals("€1.00", text(review, R.id.payment_method_price));
    }

    @Test
    public void reviewShowsTheOrderChecksTheDiscountTakesTheCountryAndPlacesTheOrder() {
        // The sum adds the method's cost to the price: €5.00 + €0.50 = €5.50.
        OrderDetailsFragment review = reviewAsGuest("TestCell", "TestCell 5 EUR", "PayPal (€0.50)");
        assertEquals("TestCell 5 EUR", text(review, R.id.product_title_text));
        assertEquals("€5.00", text(review, R.id.product_price));
        assertEquals("+49 170 1234567", text(review, R.id.phone_number));
        assertEquals("PayPal", text(review, R.id.payment_method_name));
        assertEquals("€0.50", text(review, R.id.payment_method_price));
        assertEquals("€5.50", text(review, R.id.sum));

        ImageView discountIcon = view(review, R.id.result_icon);
        // An unknown code shows the failed icon; a valid one shows the done icon and a discount
        // line.
        type(review, R.id.discount_code, "NOPE");
        waitUntil("unknown code", () -> discountIcon.isShown());
        assertEquals(R.drawable.ic_failed, shadowOf(discountIcon.getDrawable()).getCreatedFromResId());
        type(review, R.id.discount_code, "SAVE1");
        waitUntil("valid code", () -> view(review, R.id.discount_label_container).isShown());
        assertEquals(R.drawable.ic_done, shadowOf(discountIcon.getDrawable()).getCreatedFromResId());
        assertEquals("SAVE1 -€1.00", text(review, R.id.discount_name) + " " + text(review, R.id.discount_price));
        // With the discount, €5.50 − €1.00 = €4.50.
        assertEquals("€4.50", text(review, R.id.sum));

        click(review, R.id.privacy_container);
        WebViewFragment terms = waitForScreen(WebViewFragment.class);
        // The terms page loaded from the review ends with the app's id.
        assertTrue(shadowOf((WebView) view(terms, R.id.webview)).getLastLoadedUrl().endsWith("terms-of-use/" + BuildConfig.APP_ID));
        mActivity.onBackPressed();

        click(waitForScreen(OrderDetailsFragment.class), R.id.country_container);
        ChooseCountryFragment countries = waitForScreen(ChooseCountryFragment.class);
        // Rows of a list exist as views only once scrolled into view, so the country row is
        // scrolled to before it is tapped.
        scrollTo((ListView) view(countries, android.R.id.list), "Niederlande");
        tap(countries, "Niederlande");
        OrderDetailsFragment back = waitForScreen(OrderDetailsFragment.class);
        assertEquals(string(R.string.frm_confirm_my_residence, "Niederlande"), text(back, R.id.country));

        // Next starts disabled on the review that opens after the country is chosen.
        assertFalse(view(back, R.id.next).isEnabled());
        placeOrder(back);
        JsonObject order = latestOrder();
        // The server receives the amount in cents after the discount (€4.50 → 450) and the
        // country's code for "Niederlande".
        assertEquals(450, order.get("amount").getAsInt());
        assertEquals("NL", order.get("countryCode").getAsString());
    }

    @Test
    public void paymentPageLeadsToTheResultOnceTheOrderIsPaid() {
        PaymentFragment payment = placeOrder(reviewAsGuest("DemoFon", "DemoFon voucher 15 EUR", "Sofort (€0.00)"));
        // The payment page's URL carries the id of the order the server just stored.
        assertEquals("https://service.example/pay?order=" + latestOrder().get("orderId").getAsLong(),
                shadowOf((WebView) view(payment, R.id.webview)).getLastLoadedUrl());
        // Paying a voucher shows the code label and the voucher stored as the order's product
        // result, not a phone number.
        browse(payment, "&action=pay");
        PaymentSuccessFragment success = waitForScreen(PaymentSuccessFragment.class);
        assertEquals(string(R.string.charge_performed_for_number_code), text(success, R.id.phone_number_label));
        String voucher = latestOrder().getAsJsonArray("products").get(0).getAsJsonObject().get("result").getAsString();
        assertEquals(voucher, text(success, R.id.phone_number));
    }

    @Test
    public void successShowsTheNumberOffersRegistrationAndTheGiftMessageAndGoesHome() {
        launch();
        InputMobileNumberFragment number = chooseProduct("TestCell", "TestCell 5 EUR");
        tap(number, string(R.string.lbl_send_as_gift));
        enterNumber(number, "+49 170 7654321");
        PaymentMethodsFragment methods = identifyAsGuest();
        // The guest's user name is the e-mail that the registration screen later fills in.
        String email = Singletons.getAuthManager().getUserName();
        tap(methods, "Sofort (€0.00)");
        browse(placeOrder(waitForScreen(OrderDetailsFragment.class)), "&action=pay");

        PaymentSuccessFragment success = waitForScreen(PaymentSuccessFragment.class);
        assertEquals(string(R.string.charge_performed_for_number), text(success, R.id.phone_number_label));
        assertEquals("+49 170 7654321", text(success, R.id.phone_number));

        click(success, R.id.register);
        assertEquals(email, text(waitForScreen(RegistrationFragment.class), R.id.email));
        mActivity.onBackPressed();

        click(waitForScreen(PaymentSuccessFragment.class), R.id.send_gift_message);
        SendGiftMessageFragment gift = waitForScreen(SendGiftMessageFragment.class);
        assertFalse(view(gift, R.id.send).isEnabled());
        ((EditText) view(gift, R.id.message)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(string(R.string.invalid_gift_message), error(gift, R.id.message));
        type(gift, R.id.message, "Happy birthday!");
        click(gift, R.id.send);
        // The started activity carries the SMS intent in EXTRA_INTENT; its recipient is the gift
        // number without spaces.
        Intent sms = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:+491707654321 Happy birthday!", sms.getDataString() + " " + sms.getStringExtra("sms_body"));

        mActivity.onBackPressed();
        click(waitForScreen(PaymentSuccessFragment.class), R.id.go_to_home);
        waitForScreen(ProviderChooserFragment.class);
        // Go home clears the tab back to the operator grid.
        assertEquals(0, currentTab().getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void idealOpensTheBrowserAndItsReturnLinkShowsTheResult() {
        String returnLink = payIdealInTheBrowser(reviewIdealAsGuest());
        // The URL opened in the browser carries both return links, built from the app's deep-link
        // scheme.
        assertTrue(mBrowsedUrl.contains("&success=" + BuildConfig.DEEPLINK_SCHEME + "://checkout/success/"));
        assertTrue(mBrowsedUrl.contains("&error=" + BuildConfig.DEEPLINK_SCHEME + "://checkout/error/"));
        // the tracking gets the link's order part ("<order id>_<length of the id>"), not its session
        int end = returnLink.lastIndexOf('_');
        // With a link ending "…x1234_4", end points at '_', the length read is 4, and the
        // substring starts four characters before it, giving "1234_4".
        String orderInfo = returnLink.substring(end - Integer.parseInt(returnLink.substring(end + 1)));
        assertTrue(ShadowLog.getLogsForTag("PushConnector").stream()
                .anyMatch(hit -> hit.msg.equals("hitTag: create_new_order ideal_" + orderInfo)));

        // The return link reaches the running activity as a new intent and opens the success
        // screen for the ordered number.
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(returnLink)));
        idle();
        assertEquals("+49 170 1234567", text(waitForScreen(PaymentSuccessFragment.class), R.id.phone_number));
    }
}
