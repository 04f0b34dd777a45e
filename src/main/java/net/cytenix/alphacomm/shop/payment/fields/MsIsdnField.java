/*
 * Holds a phone number that is prefilled from the supplied msisdn, or from Constants.PHONE_NUMBER
 * when DebugUtils.isDebugDevice returns true. PhoneNumberTextWatcher formats it while the user
 * types, and ValuesValidator.validateMobilePhone checks it.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesValidator;

public class MsIsdnField extends FieldInfo<EditText> {
    public MsIsdnField(String tag, ViewGroup parent, int resId, @NonNull String msisdn) {
        super(tag, parent, resId);

        // The watcher is attached before setText, so the prefilled number is formatted too.
        getView().addTextChangedListener(new PhoneNumberTextWatcher(getView()));
        getView().setText(msisdn);

        if (DebugUtils.isDebugDevice(parent.getContext())) {
            getView().setText(Constants.PHONE_NUMBER);
        }
    }

    @Override
    public boolean validate() {
        // A null result from the validator means invalid. The raw text, as the watcher formatted
        // it, is what getValue submits.
        boolean valid = ValuesValidator.validateMobilePhone(getValue()) != null;
        if (!valid) {
            getView().setError(getString(R.string.incorrect_phone, "DE"));
        }

        return valid;
    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }
}
