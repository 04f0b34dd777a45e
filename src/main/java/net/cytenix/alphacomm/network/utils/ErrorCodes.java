/*
 * Turns an ErrorInfo into a message the user can read. The server's own error code is looked up
 * first, in one table. If that finds nothing, the HTTP status code is looked up in a second table,
 * which also holds the app's own connection codes. If both miss, a generic message is used, or the
 * server's text when it sent one. Both tables are filled once, when the class loads.
 */
package net.cytenix.alphacomm.network.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import net.cytenix.alphacomm.R;

import java.net.HttpURLConnection;

public class ErrorCodes {

    /**
     * Local codes that ErrorInfo's factory methods store in the status-code slot, so they are
     * found in the status-code table, not the server-code table.
     */
    static final int NO_INTERNET_CONNECTION = 11;
    static final int UNABLE_TO_CONNECT_TO_SERVER = 12;
    static final int UNABLE_TO_ADD_PAYMENT_ACCOUNT = 13;

    /**
     * Server error codes that callers can compare against ErrorInfo.getCode(). Each one also has
     * an entry in the server-code table below.
     */
    public static final int INVALID_CREDENTIALS = 501;
    public static final int SESSION_EXPIRED = 600;
    public static final int IDENTITY_MUST_BE_CONFIRMED = 511;
    public static final int NO_CREDIT_CARD = 610;
    public static final int NO_PAY_PAL = 710;
    public static final int NO_SEPA = 910;
    public static final int PASSWORD_REQUIRE = 502;
    public static final int REQUEST_IS_EXPIRED = 403;

    /**
     * Maps a server error code to the string resource shown for it. Key 11 here is a server code,
     * unrelated to NO_INTERNET_CONNECTION, because this table is only ever searched with
     * getCode().
     */
    private static SparseIntArray mCustomServerCodes = new SparseIntArray();

    static {
        mCustomServerCodes.put(10, R.string.err_10_system_unavailable);
        mCustomServerCodes.put(11, R.string.err_11_system_temporary_unavailable);
        mCustomServerCodes.put(20, R.string.err_20_app_id_is_incorrect);
        mCustomServerCodes.put(30, R.string.err_30_invalid_request);
        mCustomServerCodes.put(50, R.string.err_50_sign_error_timing_error);
        mCustomServerCodes.put(60, R.string.err_60_missing_or_invalid_session);
        mCustomServerCodes.put(100, R.string.err_100_username_or_password_incorrect);
        mCustomServerCodes.put(110, R.string.err_110_account_already_exists_update_failed);
        mCustomServerCodes.put(200, R.string.err_200_temporarily_no_payment_methods_available);
        mCustomServerCodes.put(210, R.string.err_210_no_payment_methods_available_for_your_appID);
        mCustomServerCodes.put(250, R.string.err_250_field_mapping_error);
        mCustomServerCodes.put(300, R.string.err_300_system_not_available_cannot_create_order);
        mCustomServerCodes.put(301, R.string.err_301_payment_not_available_cannot_create_order);
        mCustomServerCodes.put(302, R.string.err_302_service_provider_not_available_cannot_create_order);
        mCustomServerCodes.put(303, R.string.err_303_invalid_discount_code);
        mCustomServerCodes.put(400, R.string.err_400_order_was_not_found_in_system);
        mCustomServerCodes.put(401, R.string.err_401_invalid_order_not_from_this_customer);
        mCustomServerCodes.put(499, R.string.err_499_unable_to_register);
        mCustomServerCodes.put(500, R.string.err_500_invalid_request_or_no_orders_on_this_account);
        mCustomServerCodes.put(PASSWORD_REQUIRE, R.string.err_502_Account_requires_password);
        mCustomServerCodes.put(504, R.string.err_504_Password_reset_failed);
        mCustomServerCodes.put(506, R.string.err_506_account_not_activated);
        mCustomServerCodes.put(507, R.string.err_507_could_not_update_account_details);
        mCustomServerCodes.put(508, R.string.err_508_could_not_update_account_settings);
        mCustomServerCodes.put(510, R.string.err_510_account_not_found);
        mCustomServerCodes.put(515, R.string.err_515_account_could_not_be_deleted);
        mCustomServerCodes.put(520, R.string.err_520_no_msisdns_available);
        mCustomServerCodes.put(NO_CREDIT_CARD, R.string.err_610_this_account_has_no_creditcards);
        mCustomServerCodes.put(620, R.string.err_620_credit_card_removal_failed);
        mCustomServerCodes.put(700, R.string.err_700_default_paypal_billing_agreement_error);
        mCustomServerCodes.put(NO_PAY_PAL, R.string.err_710_this_account_has_no_paypal_billing_agreements);
        mCustomServerCodes.put(720, R.string.err_720_paypal_billing_agreement_cancel_failed);
        mCustomServerCodes.put(800, R.string.err_800_default_autotopup_registration_failed_error);
        mCustomServerCodes.put(801, R.string.err_801_autotopup_subscriber_unknown);
        mCustomServerCodes.put(802, R.string.err_802_autotopup_subscriber_not_activated);
        mCustomServerCodes.put(803, R.string.err_803_autotopup_customer_already_registered);
        mCustomServerCodes.put(804, R.string.err_804_autotopup_registration_not_found);
        mCustomServerCodes.put(850, R.string.err_850_autotopup_removal_failed);
        mCustomServerCodes.put(900, R.string.err_900_default_sepa_direct_debit_agreement_error);
        mCustomServerCodes.put(NO_SEPA, R.string.err_910_this_account_has_no_sepa_direct_debit_agreements);
        mCustomServerCodes.put(920, R.string.err_920_sepa_direct_debit_agreement_cancel_failed);
        mCustomServerCodes.put(IDENTITY_MUST_BE_CONFIRMED, R.string.err_511_identity_must_be_confirmed);
        mCustomServerCodes.put(INVALID_CREDENTIALS, R.string.err_501_invalid_credentials);
        mCustomServerCodes.put(SESSION_EXPIRED, R.string.err_600_session_expired);
    }

    private static final int GENERAL_ERROR_MESSAGE_ID = R.string.unhandled_error;
    /**
     * Value returned by a lookup that misses. It lets the lookup tell an absent key from a stored
     * resource id.
     */
    private static final int VALUE_NOT_SPECIFIED = -1;

    /**
     * Maps status codes, both the local 11–13 codes and HTTP 401, to string resources.
     */
    private static SparseIntArray mHttpStatusCodes;

    static {
        mHttpStatusCodes = new SparseIntArray();
        mHttpStatusCodes.put(NO_INTERNET_CONNECTION, R.string.no_internet_connection);
        mHttpStatusCodes.put(UNABLE_TO_CONNECT_TO_SERVER, R.string.unable_to_connect_to_server);
        mHttpStatusCodes.put(UNABLE_TO_ADD_PAYMENT_ACCOUNT, R.string.unable_to_add_payment_account);

        mHttpStatusCodes.put(HttpURLConnection.HTTP_UNAUTHORIZED, R.string.http_sc_401_unauthorized);
    }

    /**
     * The server code wins over the status code. For example, code 600 with status 401 gives the
     * session-expired text. Code 0 with status 11 misses the first table and gives the no-internet
     * text. Code 0 with status 500 misses both tables and gives the generic message.
     */
    private static int findValueInMaps(@NonNull ErrorInfo errorInfo) {
        int messageId;
        int customErrorCode = errorInfo.getCode();
        // Looks the key up twice: once with the miss value to test whether it is there, then again
        // to read the stored id.
        if (mCustomServerCodes.get(customErrorCode, VALUE_NOT_SPECIFIED) != VALUE_NOT_SPECIFIED) {
            messageId = mCustomServerCodes.get(customErrorCode);
        } else {
            int httpStatusCode = errorInfo.getStatusCode();
            if (mHttpStatusCodes.get(httpStatusCode, VALUE_NOT_SPECIFIED) != VALUE_NOT_SPECIFIED) {
                messageId = mHttpStatusCodes.get(httpStatusCode);
            } else {
                messageId = GENERAL_ERROR_MESSAGE_ID;
            }
        }

        return messageId;
    }

    /**
     * The server's text is used only when neither table matched. A matched code always shows the
     * app's own string, even if the server sent a message.
     */
    public static String getMessage(@NonNull Context context, @NonNull ErrorInfo errorInfo) {
        int messageId = findValueInMaps(errorInfo);
        // For example, an unknown code with the message "X" returns "X". The same code with a null
        // message returns the text of the unhandled_error string.
        return messageId == GENERAL_ERROR_MESSAGE_ID && errorInfo.getMessage() != null ? errorInfo.getMessage() : context.getString(messageId);
    }
}
