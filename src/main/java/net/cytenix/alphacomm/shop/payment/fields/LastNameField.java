/*
 * Validates a last name as 2 to 50 characters through the pattern and error-string hooks of
 * EditTextFieldInfo.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

public class LastNameField extends EditTextFieldInfo {
    /**
     * A one-letter name such as "A" fails and "Li" passes; '.' never matches a line break.
     */
    private static final Pattern PATTERN = Pattern.compile("^.{2,50}$");

    public LastNameField(String tag, ViewGroup parent, int resId) {
        super(tag, parent, resId);
    }

    @Override
    protected int getErrorId() {
        return R.string.credit_card_data_surname_error;
    }

    @Override
    protected Pattern getPattern() {
        return PATTERN;
    }
}
