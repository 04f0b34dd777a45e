/*
 * Declares the fixed string names of analytics events as constants on an annotation type. The
 * annotation has SOURCE retention, so it is dropped from class files. Its constants are implicitly
 * public static final compile-time values, so the compiler inlines them wherever they are used.
 * They are grouped by app area, with blank lines between groups.
 */
package net.cytenix.alphacomm.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes common events for all app.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EventName {

    /**
     * Account creation, gifting, login state and the entries of the more section. Values are
     * lower-case snake_case strings.
     */
    String REGISTER = "register";
    String SEND_AS_GIFT = "send_as_gift";
    String SEND_AGAIN = "send_again";
    String USER_IS_LOGIN = "user_is_login";
    String ORDER_IS_GIFT = "order_is_gift";
    String ORDER_IS_NOT_GIFT = "order_is_not_gift";
    String MORE_PRIVACY = "more_privacy";
    String MORE_TERMS = "more_terms";
    String MORE_CONTACTS = "more_contacts";
    String MORE_ABOUT_APP = "more_about_app";
    String MORE_ABOUT_ALPHACOMM = "more_about_alphacomm";
    String MORE_CUSTOMER_CARE = "more_customer_care";

    /**
     * Outcome of a delivery, plus the request to contact support about it.
     */
    String DELIVERY_SUCCESS = "delivery_success";
    String DELIVERY_FAILURE = "delivery_failure";
    String DELIVERY_SUPPORT_CONTACT = "delivery_support_contact";

    /**
     * App launch, split by whether a deep link started it.
     */
    String APP_STARTED = "app_started";
    String APP_STARTED_FROM_DEEPLINK = "app_started_from_deeplink";

    /**
     * Error events, all with the in_app_error_ prefix. They cover invalid or unsaved orders, a
     * delivery already shown, and deep links that cannot be handled.
     */
    String IN_APP_ERROR_INVALID_ORDER_ID = "in_app_error_invalid_order_id";
    String IN_APP_ERROR_INVALID_ORDER_DEEPLINK = "in_app_error_invalid_order_deeplink";
    String IN_APP_ERROR_ORDER_NOT_SAVED = "in_app_error_order_not_saved";
    String IN_APP_ERROR_ORDER_DELIVERY_WAS_SHOWN = "in_app_error_order_delivery_was_shown";
    String IN_APP_ERROR_UNKNOWN_DEEPLINK = "in_app_error_unknown_deeplink";

    /**
     * Checkout choices: payment method, bank, invoice request, and a discount code switched on or
     * off. Retrying or cancelling a failed order also belongs here.
     */
    String PAYMENT_METHOD = "payment_method";
    String IDEAL_BANK = "ideal_bank";
    String REQUEST_INVOICE = "request_invoice";
    String DISCOUNT_CODE_ON = "discount_code_on";
    String DISCOUNT_CODE_OFF = "discount_code_off";
    String TRY_AGAIN_FAILED_ORDER = "try_again_failed_order";
    String CANCEL_FAILED_ORDER = "cancel_failed_order";

    /**
     * Steps of the order flow, from picking a category, provider and product to starting a new
     * order.
     */
    String SELECT_CATEGORY = "select_category";
    String SELECT_PROVIDER = "select_provider";
    String SELECT_PRODUCT = "select_product";
    String CREATE_NEW_ORDER = "create_new_order";

    /**
     * Account area actions. USER_LOGIN_SETTINGS holds the value user_login_history, and the value,
     * not the constant name, is the string that gets used.
     */
    String USER_LOGIN_TRANSACTIONS = "user_login_transactions";
    String USER_LOGIN_SETTINGS = "user_login_history";
    String ACCOUNT_PAYMENT_SETTINGS = "account_payment_settings";
    String ACCOUNT_LOG_OFF = "account_log_off";
    String HISTORY_ITEM_DETAILS = "history_item_details";
    String ACCOUNT_PASSWORD_CHANGED = "account_password_changed";
    String ACCOUNT_DELETE = "account_delete";

    /**
     * Adding and removing each stored payment kind: card, PayPal and SEPA.
     */
    String PAYMENT_ADD_CC = "payment_add_cc";
    String PAYMENT_REMOVE_CC = "payment_remove_cc";
    String PAYMENT_ADD_PAYPAL = "payment_add_paypal";
    String PAYMENT_REMOVE_PAYPAL = "payment_remove_paypal";
    String PAYMENT_ADD_SEPA = "payment_add_sepa";
    String PAYMENT_REMOVE_SEPA = "payment_remove_sepa";

    /**
     * Choosing the 90-day option, and registering once an order is done.
     */
    String OPTION_90_DAYS = "option_90_days";
    String REGISTER_AFTER_ORDER = "register_after_order";
}
