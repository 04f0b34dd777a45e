/*
 * Turns amounts, dates and phone numbers into display text using formats fixed to the app's native
 * locale. Every money call shares one DecimalFormat and rewrites its currency symbol and fraction
 * digits before formatting, so its settings always reflect the last call. Date-time output puts
 * the time first and tints only that part. The two phone helpers insert the same spaces: one edits
 * text in place and one returns a new string.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;

import org.jetbrains.annotations.Contract;

public class ValuesFormatter {

    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, BuildConfig.NATIVE_APP_LOCALE);
    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM, BuildConfig.NATIVE_APP_LOCALE);

    /**
     * The cast relies on the currency instance for this locale being a DecimalFormat.
     */
    private static final DecimalFormat MONEY_FORMAT = (DecimalFormat) NumberFormat.getCurrencyInstance(BuildConfig.NATIVE_APP_LOCALE);

    @Contract("_,null -> null")
    public static CharSequence formatMoney(@NonNull Context context, Object number) {
        return formatMoney(context, number, 2);
    }

    @Contract("_,null -> null")
    public static CharSequence formatMoneyInt(@NonNull Context context, Object number) {
        return formatMoney(context, number, 0);
    }

    @Contract("_,null,_ -> null")
    public static CharSequence formatMoney(@NonNull Context context, Object number, int fractionDigits) {
        if (number == null) {
            return null;
        }
        DecimalFormatSymbols symbols = MONEY_FORMAT.getDecimalFormatSymbols();
        String currencySymbol = Utils.getCurrencySymbol(context);
        symbols.setCurrencySymbol(currencySymbol);
        MONEY_FORMAT.setDecimalFormatSymbols(symbols);
        MONEY_FORMAT.setMaximumFractionDigits(fractionDigits);
        MONEY_FORMAT.setMinimumFractionDigits(fractionDigits);
        return MONEY_FORMAT.format(number);
    }

    public static CharSequence formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Builds "time date" with one space between them. The span covers index 0 up to the time's
     * length, so the date keeps the default color.
     */
    public static CharSequence formatDateTime(@NonNull Context context, Date date) {
        String time = TIME_FORMAT.format(date);
        String formattedDate = DATE_FORMAT.format(date);
        int color = ContextCompat.getColor(context, R.color.alphacom_color);

        SpannableStringBuilder sb = new SpannableStringBuilder(time + " " + formattedDate);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        sb.setSpan(fcs, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Only text starting with '+' is changed. A space goes in at index 3, then at 7, unless one is
     * already there, so "+491" becomes "+49 1". At exactly length 3 or 7 the space is appended, so
     * the next digit lands after it. The second check sees the text as changed by the first.
     */
    public static void formatPhoneNumberCustom(@NonNull Editable editable) {
        if (editable.length() > 0 && editable.charAt(0) == '+') {
            String blank = Character.toString((char) 32);
            if (editable.length() == 3 || (editable.length() > 3 && editable.charAt(3) != ' '))
                editable.replace(3, 3, blank);
            if (editable.length() == 7 || (editable.length() > 7 && editable.charAt(7) != ' '))
                editable.replace(7, 7, blank);
        }
    }

    /**
     * Same rule on a String: "+491701234" becomes "+49 1701234", then "+49 170 1234". Text that is
     * already spaced comes back unchanged.
     */
    public static String formatPhoneNumberCustom(@NonNull String phoneNumber) {
        if (phoneNumber.length() > 0 && phoneNumber.charAt(0) == '+') {
            String blank = Character.toString((char) 32);
            if (phoneNumber.length() == 3 || (phoneNumber.length() > 3 && phoneNumber.charAt(3) != ' '))
                phoneNumber = phoneNumber.substring(0, 3) + blank + phoneNumber.substring(3);
            if (phoneNumber.length() == 7 || (phoneNumber.length() > 7 && phoneNumber.charAt(7) != ' '))
                phoneNumber = phoneNumber.substring(0, 7) + blank + phoneNumber.substring(7);
        }
        return phoneNumber;
    }
}
