/*
 * Maps payment method identifiers to icons and localized titles, and drives what happens after a
 * payment method is chosen for an order. The identifier constants feed both lookup switches.
 * paymentMethodSelected also uses them to branch: an authorized user choosing PayPal gets a stored
 * PayPal account; otherwise the server is asked which fields the method needs. That answer decides
 * between going straight to the order overview, picking a credit card, or opening a form for the
 * fields. Both overview paths end in showOrderOverviewFragment, which sets the collected
 * parameters on the Order before showing it.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;

public class PaymentMethodUtils {

    public static final String CREDITCARD = "creditcard";

    public static final String CREDITCARD_DE = "creditcard-de";

    public static final String CREDITCARD_CS2 = "creditcard-cs2";

    public static final String PAYPAL = "paypal";

    public static final String BANK_TRANSFER = "banktransfer";

    public static final String ONLINE_UEBERWEISUNG = "onlineueberweisung";

    public static final String IDEAL = "ideal";

    public static final String SOFORT = "sofort";

    public static final String BANCONTACT = "bancontact";

    public static final String GIROPAY = "giropay";

    public static final String MAESTRO = "maestro";

    public static final String MASTER_PASS = "master-pass";

    public static final String SEPA = "sepa-direct-debit";

    /**
     * Parameter key under which the chosen PayPal account id is put into the order's payment
     * parameters.
     */
    private static final String JSON_PAY_PAL_ID = "paypalId";

    /**
     * The id is lower-cased with Locale.US before matching, so "PayPal" and "PAYPAL" both give the
     * PayPal icon, and all three credit card variants share one drawable. Unknown ids leave the
     * result at -1, which callers must check before using it as a resource. A null id throws at
     * toLowerCase.
     */
    @DrawableRes
    public static int drawableIdByPaymentMethod(String payMethod) {
        int drawableId = -1;
        switch (payMethod.toLowerCase(Locale.US)) {
            case BANK_TRANSFER:
                drawableId = R.drawable.payment_uberweisung;
                break;
            case CREDITCARD:
            case CREDITCARD_CS2:
            case CREDITCARD_DE:
                drawableId = R.drawable.payment_creditcard;
                break;
            case IDEAL:
                drawableId = R.drawable.payment_ideal;
                break;
            case ONLINE_UEBERWEISUNG:
                drawableId = R.drawable.payment_online_uberweisung;
                break;
            case PAYPAL:
                drawableId = R.drawable.payment_paypal;
                break;
            case SOFORT:
                drawableId = R.drawable.payment_sofort;
                break;
            case BANCONTACT:
                drawableId = R.drawable.payment_bancontact;
                break;
            case GIROPAY:
                drawableId = R.drawable.payment_giropay;
                break;
            case MAESTRO:
                drawableId = R.drawable.payment_maestro;
                break;
            case MASTER_PASS:
                drawableId = R.drawable.payment_masterpass;
                break;
            case SEPA:
                drawableId = R.drawable.payment_sepa;
                break;
        }
        return drawableId;
    }

    /**
     * Returns localized payment method title.
     */
    public static String getPaymentMethodTitle(@NonNull Context context, @NonNull PaymentMethodDto paymentMethod) {
        return getPaymentMethodTitle(context, paymentMethod.getName());
    }

    /**
     * Resource ids are positive, so > 0 separates a known title from the fallback. For an id such
     * as "unknown-method", getPaymentMethodTitleId returns -1 and the raw id itself is shown as
     * the title.
     */
    public static String getPaymentMethodTitle(@NonNull Context context, @NonNull String paymentMethodId) {
        String methodTitle;
        @StringRes
        int paymentMethodTitleId = getPaymentMethodTitleId(paymentMethodId);
        if (paymentMethodTitleId > 0) {
            methodTitle = context.getString(paymentMethodTitleId);
        } else {
            methodTitle = paymentMethodId;
        }
        return methodTitle;
    }

    public static String getPaymentMethodTitleWithPrice(@NonNull Context context, @NonNull PaymentMethodDto paymentMethod) {
        final String title = getPaymentMethodTitle(context, paymentMethod);
        // Rounds the cost half-up to two decimals before formatting, so 1.005 becomes 1.01 and 3
        // becomes 3.00. The result is the title followed by the formatted price in parentheses.
        final BigDecimal price = paymentMethod.getCost().setScale(2, RoundingMode.HALF_UP);
        return title + " (" + ValuesFormatter.formatMoney(context, price) + ")";
    }

    /**
     * Returns payment methods offered in the auto popup.
     */
    public static PaymentMethodDto[] getAutoPopupPaymentMethods() {
        // Fresh zero-cost DTOs are built on each call; the returned array holds the CS2 credit
        // card entry first and PayPal second.
        final PaymentMethodDto creditCard = new PaymentMethodDto(true, BigDecimal.ZERO, CREDITCARD_CS2);
        final PaymentMethodDto payPal = new PaymentMethodDto(true, BigDecimal.ZERO, PAYPAL);
        final PaymentMethodDto directDebit = new PaymentMethodDto(true, BigDecimal.ZERO, SEPA);

        return new PaymentMethodDto[] { creditCard, payPal };
    }

    /**
     * Returns id of the text resource for the given payment method.
     */
    @StringRes
    private static int getPaymentMethodTitleId(String payMethod) {
        int paymentMethodTitleId = -1;
        // Matches exactly and case-sensitively, unlike drawableIdByPaymentMethod. So "PayPal"
        // yields -1 here, and the caller falls back to showing the raw id.
        switch (payMethod) {
            case CREDITCARD:
            case CREDITCARD_CS2:
            case CREDITCARD_DE:
                paymentMethodTitleId = R.string.payment_method_creditcard;
                break;
            case PAYPAL:
                paymentMethodTitleId = R.string.payment_method_paypal;
                break;
            case IDEAL:
                paymentMethodTitleId = R.string.payment_method_ideal;
                break;
            case SOFORT:
                paymentMethodTitleId = R.string.payment_method_sofort;
                break;
            case BANK_TRANSFER:
                paymentMethodTitleId = R.string.payment_method_manual;
                break;
            case ONLINE_UEBERWEISUNG:
                paymentMethodTitleId = R.string.payment_method_onlineueberweisung;
                break;
            case BANCONTACT:
                paymentMethodTitleId = R.string.payment_method_bancontact;
                break;
            case GIROPAY:
                paymentMethodTitleId = R.string.payment_method_giropay;
                break;
            case MAESTRO:
                paymentMethodTitleId = R.string.payment_method_maestro;
                break;
            case MASTER_PASS:
                paymentMethodTitleId = R.string.payment_method_masterpass;
                break;
            case SEPA:
                paymentMethodTitleId = R.string.payment_method_sepa;
                break;
        }
        return paymentMethodTitleId;
    }

    /**
     * Tracks the selected payment method and shows the next fragment.
     */
    public static void paymentMethodSelected(@NonNull final BaseFragment baseFragment, @NonNull final Order order) {
        final PaymentMethodDto paymentMethod = order.getPaymentMethod();
        // Tracking happens before any branching, so every selection is recorded even if the
        // requests below fail.
        baseFragment.trackEvent("payment_method", paymentMethod.getName());

        // Only authorized users choosing PayPal skip the fields request. The account is fetched or
        // created, and the return keeps the code below from also asking the server for fields.
        // Other methods, and every method for users who are not authorized, fall through.
        if (Singletons.getAuthManager().isAuthorized()) {
            switch (paymentMethod.getName()) {
                case PAYPAL:
                    PaymentSettingsUtils.getOrCreatePayPal(baseFragment, new OnPayPalSelectedListener() {
                        @Override
                        public void onSelected(long payPalId) {
                            // The callback can arrive after the fragment has left its activity.
                            // Without an activity no fragment can be shown, so the result is
                            // dropped.
                            if (baseFragment.getActivity() != null) {
                                showOrderOverViewFragment(baseFragment, order, JSON_PAY_PAL_ID, payPalId);
                            }
                        }
                    });
                    return;
            }
        }

        // Asks the server which input fields the chosen method needs; the reply selects one of
        // four paths below.
        baseFragment.executeRequest()
            .getFieldsForPaymentMethod(order.getPaymentMethod().getName(), new FragmentResultListener<PaymentMethodFields>(baseFragment) {

                @Override
                public void onSuccess(@NonNull PaymentMethodFields paymentMethodFields) {
                    // Network replies can outlive the fragment, so nothing is shown once it is no
                    // longer added.
                    if (!baseFragment.isAdded()) {
                        return;
                    }

                    final String[] paymentMethodFieldsStrings = paymentMethodFields.getFields();

                    // No fields, or only the msisdn field, means nothing has to be entered here,
                    // so the order overview opens with an empty parameter map.
                    if (paymentMethodFieldsStrings.length == 0
                        || (paymentMethodFieldsStrings.length == 1 && paymentMethodFieldsStrings[0].equals("msisdn"))) {

                        final Map<String, String> params = new HashMap<>(1);
                        showOrderOverviewFragment(baseFragment, params, order);

                    } else if (paymentMethodFieldsStrings.length == 1 && paymentMethodFieldsStrings[0].equals("aliasId")) {

                        // A single aliasId field means a stored credit card is used. Its id is put
                        // under the key "aliasId", e.g. card 17 gives {aliasId=17}.
                        PaymentSettingsUtils.getOrCreateCreditCard(baseFragment, new OnCreditCardSelectedListener() {
                            @Override
                            public void onSelected(long creditCardId) {
                                if (baseFragment.getActivity() != null) {
                                    showOrderOverViewFragment(baseFragment, order, paymentMethodFieldsStrings[0], creditCardId);
                                }
                            }
                        });

                    } else {
                        // Any other field list opens the entry form. For iDEAL (matched
                        // case-insensitively) with a bank field, the bank list is loaded first and
                        // passed to the form; every other case passes null banks.
                        int bankFieldIndex = Arrays.asList(paymentMethodFieldsStrings).indexOf("bank");
                        if (bankFieldIndex >= 0 && order.getPaymentMethod().getName().equalsIgnoreCase(IDEAL)) {
                            Singletons.getRestApi().getIdealbanks(new FragmentResultListener<BanksDto>(baseFragment) {
                                @Override
                                public void onSuccess(@NonNull BanksDto banksDto) {
                                    Fragment enterPaymentDataFragment = PaymentMethodFieldsFragment.newInstance(order, paymentMethodFields.getFields(), banksDto.getBanks());
                                    baseFragment.showFragmentIfPossible(enterPaymentDataFragment);
                                }
                            });
                        } else {
                            Fragment enterPaymentDataFragment = PaymentMethodFieldsFragment.newInstance(order, paymentMethodFields.getFields(), null);
                            baseFragment.showFragmentIfPossible(enterPaymentDataFragment);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull ErrorInfo errorInfo) {
                    if (!baseFragment.isAdded()) {
                        return;
                    }

                    // The base listener handles the error only while the fragment is still added.
                    super.onFailure(errorInfo);
                }
            });
    }

    /**
     * Shows order overview fragment {@link OrderDetailsFragment} for the given params.
     */
    static void showOrderOverViewFragment(BaseFragment baseFragment, @NonNull Order order, String key, long id) {
        // Turns the id into its decimal string under the given key, e.g. key paypalId and id 42
        // give {paypalId=42}. It then takes the same overview path as the fields-based branch.
        final Map<String, String> params = new HashMap<>();
        params.put(key, Long.toString(id));
        showOrderOverviewFragment(baseFragment, params, order);
    }

    /**
     * Adds params to current order and shows order overview fragment {@link OrderDetailsFragment}.
     */
    static void showOrderOverviewFragment(BaseFragment baseFragment, Map<String, String> params, @NonNull Order order) {
        // Parameters are set on the order before the fragment is built from it, so the overview
        // receives the order with them attached.
        order.setPaymentMethodParams(params);
        OrderDetailsFragment orderDetailsFragment = OrderDetailsFragment.newInstance(order);
        baseFragment.showFragmentIfPossible(orderDetailsFragment);
    }

}
