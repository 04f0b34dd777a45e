/*
 * Checks user input. Emails must match a regex; the password, gift message and reset code need
 * only be non-empty. Mobile numbers go through libphonenumber, which returns "+<country
 * code><national number>" or null. Only numbers whose country code matches the app locale's region
 * are accepted.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cytenix.alphacomm.BuildConfig;

public class ValuesValidator {
    private static final String TAG = ValuesValidator.class.getSimpleName();
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    public static boolean isEmailValid(@NonNull String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.matches();
    }

    public static boolean isPasswordValid(@NonNull CharSequence password) {
        return !TextUtils.isEmpty(password);
    }

    public static boolean isGiftMessageValid(@NonNull CharSequence message) {
        return !TextUtils.isEmpty(message);
    }

    public static boolean isForgotPasswordCodeValid(@NonNull CharSequence code) {
        return !TextUtils.isEmpty(code);
    }

    @Nullable
    public static String validateMobilePhone(String phoneNumber) {
        return validateMobilePhone(phoneNumber, "DE", BuildConfig.APP_LOCALE);
    }

    @Nullable
    private static String validateMobilePhone(@NonNull String phoneNumber, String localeCode, Locale desiredLocale) {
        String nationalNumber = Utils.replaceAllNonDigit(phoneNumber);
        if (nationalNumber.length() >= 9) {
            if (!phoneNumber.startsWith("0")) {
                phoneNumber = "+" + phoneNumber;
            }
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber phoneNumberObject;
                int expectedCountryCode = phoneUtil.getCountryCodeForRegion(desiredLocale.getCountry());
                phoneNumberObject = phoneUtil.parse(phoneNumber, localeCode);
                if (phoneNumberObject == null) {
                    return null;
                }
                if (phoneUtil.isValidNumber(phoneNumberObject) && expectedCountryCode == phoneNumberObject.getCountryCode()) {
                    return "+" + phoneNumberObject.getCountryCode() + phoneNumberObject.getNationalNumber();
                }
            } catch (NumberParseException e) {
                CLogger.d(TAG, "Invalid phone number: " + phoneNumber + ", localeCode:" + localeCode + ", desiredLocale:" + desiredLocale + ". ERROR:" + e.getMessage());
            }
        }
        return null;
    }
}
