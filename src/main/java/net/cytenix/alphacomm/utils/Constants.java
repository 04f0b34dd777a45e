/*
 * App-wide compile-time flags, checkout deep-link URLs, relative page paths and default values.
 * The page paths are built once from BuildConfig.APP_ID when the class loads.
 */
package net.cytenix.alphacomm.utils;

import net.cytenix.alphacomm.BuildConfig;

public class Constants {

    public static final boolean LOG = false;

    /**
     * Each deep-link URL below is this scheme followed by "://" and then CHECKOUT_SUCCESS or
     * CHECKOUT_ERROR, written out in full.
     */
    public static final String PAYMENT_DEEPLINK_CHECKOUT = "net.cytenix.alphacomm.lycamobilede://checkout";
    public static final String CHECKOUT_SUCCESS = "checkout/success";
    public static final String CHECKOUT_ERROR = "checkout/error";
    public static final String SUCCESS_DEEPLINK_URL = "net.cytenix.alphacomm.lycamobilede://checkout/success";
    public static final String FAILURE_DEEPLINK_URL = "net.cytenix.alphacomm.lycamobilede://checkout/error";

    public static final int HISTORY_PAGE_SIZE = 20;

    public static final boolean USE_CHROME_CUSTOM_TAB_FOR_IDEAL = false;
    public static final boolean WITH_SEPA = false;

    /**
     * These paths have no leading slash, and PATH_REGISTRATION_BENEFITS is the only one here that
     * starts with one.
     */
    public static final String CUSTOMER_SERVICE_URL = "about/contact/" + BuildConfig.APP_ID;
    public static final String TERMS_OF_USE_URL = "about/terms-of-use/" + BuildConfig.APP_ID;
    public static final String ABOUT_THE_APP_URL = "about/about-the-app/" + BuildConfig.APP_ID;
    public static final String PRIVACY_URL = "about/privacy-telekom/" + BuildConfig.APP_ID;
    public static final String ABOUT_ALPHACOMM_URL = "about/index/" + BuildConfig.APP_ID;
    public static final String IMPRINT_URL = "about/impressum/" + BuildConfig.APP_ID;
    public static final String PATH_REGISTRATION_BENEFITS = "/about/registration-benefits/" + BuildConfig.APP_ID;


    public static final String PHONE_NUMBER = "DE".equalsIgnoreCase("de") ? "+491700000000" : "+31600000000";

    public static final long BANNER_AUTO_SWITCH_TIME = 5000;

    public static final int AUTO_POPUP_DAY_OF_MONTH = 28;
    public static final int AUTO_POPUP_AUTO_CHARGE_AMOUNT = 5;

    public static final boolean CUSTOM_PHONE_NUMBER_FORMATTING = true;
    public static final boolean ANALYTICS_TEST_MODE = false;

    /**
     * Evaluates to false, because CUSTOM_PHONE_NUMBER_FORMATTING is true and the right-hand side
     * is false anyway.
     */
    public static final boolean WITH_PHONE_FORMATTING_EDIT_TEXT = !CUSTOM_PHONE_NUMBER_FORMATTING && false;
    /**
     * Evaluates to true whatever CUSTOM_PHONE_NUMBER_FORMATTING is set to, because of the "||
     * true".
     */
    public static final boolean WITH_PHONE_FORMATTING_TEXT_VIEW = !CUSTOM_PHONE_NUMBER_FORMATTING || true;

    // birthday
    public static final int DEFAULT_BIRTHDAY_YEAR = 1985;
    public static final int DEFAULT_BIRTHDAY_MONTH = 0;
    public static final int DEFAULT_BIRTHDAY_DAY_OF_MONTH = 1;

}
