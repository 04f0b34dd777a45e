/*
 * Validates a street name as 3 to 150 characters through the pattern and error-string hooks of
 * EditTextFieldInfo.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

public class StreetNameField extends EditTextFieldInfo {
    /**
     * An anchored length check: "Ab" fails, "Ring" passes and 151 characters fail.
     */
    private static final Pattern STREET_NAME_PATTERN = Pattern.compile("^.{3,150}$");

    public StreetNameField(String tag, ViewGroup parent, int resId) {
        super(tag, parent, resId);
    }

    @Override
    protected int getErrorId() {
        return R.string.credit_card_data_street_error;
    }

    @Override
    protected Pattern getPattern() {
        return STREET_NAME_PATTERN;
    }
}
