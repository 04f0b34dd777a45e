/*
 * Stateless static helpers covering several tasks: converting server cent amounts to prices,
 * reducing phone numbers to digits, and hashing text to SHA-1 hex. Others read device, locale and
 * network state, pull typed values out of Bundles and URL query strings, and run simple checks on
 * an Order. The methods share no mutable state, only the constants TAG and HUNDRED.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.view.AdditionalTextSpan;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Serves both as the cents divisor and as a sample amount when probing where the currency
     * symbol goes.
     */
    private static final BigDecimal HUNDRED = new BigDecimal("100");

    /**
     * Dividing by 100 because of passing price in cents from server.
     */
    @NonNull
    public static BigDecimal amountToPrice(@NonNull BigDecimal decimal) {
        // DECIMAL32 keeps seven significant digits with half-even rounding. So 1999 cents gives
        // 19.99, while 123456789 gives 1234568 rather than 1234567.89.
        return decimal.divide(HUNDRED, MathContext.DECIMAL32);
    }

    @NonNull
    public static String getCurrencySymbol(Context context) {
        return context.getString(R.string.euro_sign);
    }

    public static String replaceAllNonDigit(@NonNull CharSequence phoneNumber) {
        // Removes every non-digit, including a plus, e.g. "+49 (30) 12" becomes "493012".
        return phoneNumber.toString().replaceAll("[^\\d]", "");
    }

    /**
     * Returns string with digits only keeping {@code +} sign if exists. Other symbols will be replaced
     * to "". For example if input is "+Sam447123 af45678" then output will be "+44712345678".
     */
    public static String replaceAllNonDigitExceptPlus(@NonNull CharSequence phoneNumber) {
        // The plus is kept only as the first character of a string longer than one. So a lone "+"
        // returns "" and "12+3" returns "123".
        boolean andPlus = phoneNumber.length() > 1 && (phoneNumber.charAt(0) == '+');
        String replaced = phoneNumber.toString().replaceAll("[^\\d]", "");
        return (andPlus) ? "+" + replaced : replaced;
    }

    @NonNull
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Emits the high nibble first, then the low one, and the loop body runs exactly twice
            // per byte. The mask drops the sign bits that the byte's promotion to int carries
            // through >>>, so byte -1 gives "ff" and 0x0A gives "0a".
            int halfByte = (aData >>> 4) & 0x0F;
            int twoHalfs = 0;
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (twoHalfs++ < 1);
        }
        return buf.toString();
    }

    @NonNull
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 encodes each character as one byte, so text.length() equals the byte count.
        // The 20-byte digest comes back as 40 lowercase hex characters.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    @NonNull
    public static String getPhoneNumber(Context context) {
        final TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String phoneNumber = tMgr.getLine1Number();
        // getLine1Number can return null when the number is unknown; an empty string is returned
        // instead.
        return (phoneNumber != null) ? phoneNumber : "";
    }

    @NonNull
    public static String getUserAgent() {
        return "Android-" + Build.VERSION.RELEASE;
    }

    public static String getUid(Context context) {
        String id;
        // The installation id is preferred, with the ANDROID_ID setting only as the fallback.
        // Either way the result is cut to at most 16 characters.
        String installUID = Installation.id(context);

        if (installUID != null) {
            id = (installUID.length() > 16) ? installUID.substring(0, 16) : installUID;
        } else {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            id = (android_id.length() > 16) ? android_id.substring(0, 16) : android_id;
        }
        return id;
    }

    public static String getPhoneLocaleCapitals() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage().toUpperCase();
    }

    public static boolean isInteger(String s) {
        return isInteger(s, 10);
    }

    public static boolean isInteger(String s, int radix) {
        // An empty string is rejected, and a minus counts only at the front of at least one digit:
        // "-" and "" give false, "-12" true, "1-2" false. Length is not bounded, so digit strings
        // too long for int or long still give true.
        if (s.isEmpty()) {
            return false;
        }

        for (int i = 0; i < s.length(); i++) {
            if (i == 0 && s.charAt(i) == '-') {
                if (s.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }
            // Character.digit returns -1 for characters that are not digits in the radix: 'a'
            // fails in radix 10 but is 10 in radix 16.
            if (Character.digit(s.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSubclass(@NonNull Class<?> classToCheck, @NonNull Class<?> parent) {
        try {
            // asSubclass throws ClassCastException when classToCheck is not assignable to parent.
            // A class counts as its own subclass, so isSubclass(A.class, A.class) is true.
            classToCheck.asSubclass(parent);
            return true;
        } catch (ClassCastException e) {
            CLogger.v(TAG, classToCheck + " is not a subcalss of " + parent);
        }
        return false;
    }

    public static boolean isNetworkConnected(Context appContext) {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Reports true whenever the system returns any active network info, without asking whether
        // it is currently connected.
        return (networkInfo != null);
    }

    /**
     * @return parcebled array or {@code null} if nothing has been stored so far.
     */
    public static <T> T[] readParcelableArray(@NonNull Bundle bundle, @NonNull String key, Class<T[]> clazz) {
        Parcelable[] parcelableArray = bundle.getParcelableArray(key);
        if (parcelableArray != null) {
            // getParcelableArray yields Parcelable[], so the elements are copied into an array of
            // the requested type. An element not of that component type makes copyOf throw
            // ArrayStoreException.
            return Arrays.copyOf(parcelableArray, parcelableArray.length, clazz);
        }
        return null;
    }

    /**
     * @return Serializable object or {@code null} if nothing has been stored so far.
     */
    @SuppressWarnings(value = "unchecked")
    public static <T extends Serializable> T getSerializable(@NonNull Bundle bundle, @NonNull String key) {
        return (T) bundle.getSerializable(key);
    }

    public static AdditionalTextSpan.Position getCurrencySymbolPosition(@NonNull Context context) {
        // Formats 100 as a sample amount. If the text starts with the currency symbol resource,
        // the result is LEFT, otherwise RIGHT.
        String string = ValuesFormatter.formatMoneyInt(context, HUNDRED).toString();
        return (string.startsWith(getCurrencySymbol(context))) ? AdditionalTextSpan.Position.LEFT
            : AdditionalTextSpan.Position.RIGHT;
    }

    /**
     * Handles {@code url} string to extract parameters values.
     *
     * @param url url containing parameters.
     * @return string value of the parameter or {@code null} if parameter is absent.
     */
    @Nullable
    public static String getUrlParameterString(@NonNull String url, @NonNull String parameterName) {
        String id = null;
        try {
            // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // "tel:123"; that case is logged and null returned.
            Uri uri = Uri.parse(url);
            id =  uri.getQueryParameter(parameterName);
        }
        catch (UnsupportedOperationException ex) {
            CLogger.logStackTrace(ex);
        }
        return id;
    }

    /**
     * Handles {@code url} string to extract parameters values.
     *
     * @param url url containing parameters.
     * @return long value of the parameter or {@code null} if parameter is absent or has wrong format.
     */
    @Nullable
    public static Long getUrlParameterLong(@NonNull String url, @NonNull String parameterName) {
        Long id = null;
        String param = getUrlParameterString(url, parameterName);
        if (param != null) {
            try {
                id = Long.parseLong(param);
            } catch (NumberFormatException ex) {
                CLogger.logStackTrace(ex);
            }
        }
        return id;
    }

    public static boolean isDirectOrder(@NonNull Order order) {
        // Matches the substring anywhere, so any delivery containing "direct" counts; an empty or
        // null delivery does not.
        return !TextUtils.isEmpty(order.getDelivery()) && order.getDelivery().contains("direct");
    }

    public static String getPaymentResult(@NonNull Context context, @NonNull Order order) {
        String paymentResult;
        if (order.getProduct() != null && !TextUtils.isEmpty(order.getProduct().getResult())) {
            paymentResult = order.getProduct().getResult();
        } else {
            // Without a product or a non-empty result, the placeholder is the empty string
            // resource wrapped in angle brackets.
            paymentResult = "<" + context.getString(R.string.empty) + ">";
        }
        return paymentResult;
    }

}
