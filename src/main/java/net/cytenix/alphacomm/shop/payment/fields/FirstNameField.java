/*
 * Validates a first name as 1 to 50 characters, supplying its pattern and error string to
 * EditTextFieldInfo.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

public class FirstNameField extends EditTextFieldInfo {
    /**
     * The pattern is anchored, so the whole text counts: "" fails, "Al" passes and 51 characters
     * fail. '.' does not match line breaks.
     */
    private static final Pattern PATTERN = Pattern.compile("^.{1,50}$");

    public FirstNameField(String tag, ViewGroup parent, int resId) {
        super(tag, parent, resId);
    }

    @Override
    protected int getErrorId() {
        return R.string.credit_card_data_name_error;
    }

    @Override
    protected Pattern getPattern() {
        return PATTERN;
    }
}
