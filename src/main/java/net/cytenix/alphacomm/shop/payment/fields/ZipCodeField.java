/*
 * Accepts a postcode if it matches any of four formats, logs which format matched, and shows an
 * error on the field when none does. "55555" is prefilled when DebugUtils.isDebugDevice returns
 * true. getValue returns the text as typed, including any space.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.DebugUtils;

public class ZipCodeField extends FieldInfo<EditText> {

    private static final String TAG = ZipCodeField.class.getSimpleName();

    /**
     * Four digits without a leading zero, then an optional space and two letters, e.g. "1234 AB"
     * or "1234ab".
     */
    private static final Pattern ZIP_HOLLAND = Pattern.compile("^[1-9][0-9]{3}[ ]?[A-Za-z]{2}$");
    private static final Pattern ZIP_GERMANY = Pattern.compile("^[1-9][0-9]{4}$");
    /**
     * Allows a leading zero when the second digit is non-zero, e.g. "01234". "12345" matches both
     * German patterns and is logged twice.
     */
    private static final Pattern ZIP_GERMANY2 = Pattern.compile("^[0-9][1-9][0-9]{3}$");
    /**
     * Four digits with no leading zero, e.g. "1000".
     */
    private static final Pattern ZIP_BELGIUM = Pattern.compile("^[1-9][0-9]{3}$");

    public ZipCodeField(String tag, ViewGroup parent, int resId) {
        super(tag, parent, resId);

        if (DebugUtils.isDebugDevice(parent.getContext())) {
            getView().setText("55555");
        }
    }

    @Override
    public boolean validate() {

        boolean isValidZipCode = false;

        // Every pattern is tried rather than stopping at the first match, so the flag can only
        // turn true and each later match adds another log line.
        Matcher matcher = ZIP_HOLLAND.matcher(getZipCode());
        if (matcher.matches()) {
            CLogger.d(TAG, "Dutch Zip Code");
            isValidZipCode = true;
        }
        matcher = ZIP_GERMANY.matcher(getZipCode());
        if (matcher.matches()) {
            CLogger.d(TAG, "German Zip Code");
            isValidZipCode = true;
        }
        matcher = ZIP_GERMANY2.matcher(getZipCode());
        if (matcher.matches()) {
            CLogger.d(TAG, "German Zip Code");
            isValidZipCode = true;
        }
        matcher = ZIP_BELGIUM.matcher(getZipCode());
        if (matcher.matches()) {
            CLogger.d(TAG, "Belgium Zip Code");
            isValidZipCode = true;
        }

        if (!isValidZipCode) {
            getView().setError(getString(R.string.credit_card_data_postcode_error));
        }

        return isValidZipCode;
    }

    @NonNull
    protected String getZipCode() {
        return getView().getText().toString();
    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }

}
