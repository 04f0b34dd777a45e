package net.cytenix.alphacomm;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Shop tab's purchase as a person goes through it, and the customer accounts and orders the
 * shop tests set up on the server.
 */
public abstract class ShopTestCase extends AppTestCase {

    /** The address the app last opened in the browser. */
    protected String mBrowsedUrl;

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
        Fragment email = waitForScreen(InputEmailFragment.class);
        type(email, R.id.email, uniqueEmail("shop"));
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

    // ---- the server's side ----

    /**
     * Logs the app in as a new customer, as the app's login does (the server's session kept by
     * the app's AuthManager); returns the server session.
     */
    protected static String logInAsNewCustomer() {
        String email = newAccount("shop", "secret");
        String session = session(email, "secret");
        Singletons.getAuthManager().login(email, false, false, new LoginResult(session, ""));
        return session;
    }

    /** The account's latest order on the server, as the app's session sees it. */
    protected static JsonObject latestOrder() {
        return callServer("order.status", parameters("session", Singletons.getAuthManager().getSession()));
    }
}
