/*
 * Shared string keys for Bundle arguments and saved state, so the code that writes a value and the
 * code that reads it use the same key. For example, ProductChooserFragment writes PROVIDER,
 * WITH_HEADER and IS_SINGLE_BRAND_APP, and AProviderFragment saves and restores its state under
 * the same three keys.
 */
package net.cytenix.alphacomm.utils;

public class BundleContract {

    /**
     * A key for an array of providers, separate from PROVIDER below, which holds a single
     * provider.
     */
    public static final String PROVIDERS = "providers";
    public static final String BANKS = "banks";
    public static final String PROVIDER = "provider";
    public static final String LOCALE = "locale";
    public static final String PAYMENT_METHODS = "payment_methods";
    public static final String PAYMENT_METHOD_FIELDS = "payment_method_fields";
    /**
     * Bundle keys are case-sensitive, so this upper-case value must be matched exactly as written.
     */
    public static final String DISCOUNT = "DISCOUNT";
    public static final String DATA = "data";
    public static final String ORDER = "order";
    public static final String URL = "url";
    public static final String WITH_HEADER = "with_header";
    public static final String TITLE = "title";
    public static final String SUCCESSFUL_URL = "successful_url";
    public static final String FAILURE_URL = "failure_url";
    public static final String NO_HISTORY = "no_history";
    public static final String ORDERS = "orders";
    public static final String RESULT_RECEIVER = "result_receiver";
    public static final String EMAIL_SENT = "email_sent";
    public static final String BANNER_INFO = "banner_info";
    /**
     * The string value, not the constant's name, is what is stored in the bundle.
     */
    public static final String EXPIRE_TIME = "expiry_time";
    public static final String STATUS_CHECKING = "status_checking";
    /**
     * As above, the bundle sees "auto_top_up_items", not the constant's name.
     */
    public static final String AUTO_POPUP_ITEMS = "auto_top_up_items";
    public static final String AUTO_POPUP = "auto_popup";
    public static final String IS_SINGLE_BRAND_APP = "is_single_brand_app";
    public static final String HAS_MENU = "has_menu";
    public static final String DELIVERY_MODE = "delivery_mode";
    public static final String SHOULD_LOAD_PRODUCTS = "should_load_products";
    public static final String IS_FROM_CONTACTS = "is_from_contacts";
    public static final String OPERATIONS = "operations";
}
