/*
 * Validates a house number with a pattern that requires a non-zero leading digit, and prefills
 * "34a" when DebugUtils.isDebugDevice returns true.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;
import net.cytenix.alphacomm.utils.DebugUtils;

public class HouseNumberField extends EditTextFieldInfo {
    /**
     * The pattern has no anchors. "34a" and "12-B" fit it whole, while "0" and "a1" cannot start
     * it.
     */
    private static final Pattern HOUSE_NUMBER_PATTERN = Pattern.compile("[1-9][0-9A-Za-z_-]*");

    public HouseNumberField(String tag, ViewGroup parent, int resId) {
        super(tag, parent, resId);

        if (DebugUtils.isDebugDevice(parent.getContext())) {
            getView().setText("34a");
        }
    }

    @Override
    protected int getErrorId() {
        return R.string.credit_card_data_number_error;
    }

    @Override
    protected Pattern getPattern() {
        return HOUSE_NUMBER_PATTERN;
    }
}
