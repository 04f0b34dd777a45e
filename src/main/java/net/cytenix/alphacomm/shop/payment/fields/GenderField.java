/*
 * Wraps a male/female RadioGroup. validate requires one button to be checked and shows its error
 * on the female button, and any checked change clears that error. getValue maps the checked button
 * to "female" or "male", so it is meant to be read after validate passes.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.DebugUtils;

public class GenderField extends FieldInfo<RadioGroup> {

    private static final String MALE = "male";
    private static final String FEMALE = "female";

    private RadioButton mGenderMale;
    private RadioButton mGenderFemale;

    public GenderField(String tag, ViewGroup parent, int resId) {
        super(tag, parent, resId);
        mGenderMale = (RadioButton) getView().findViewById(R.id.gender_male);
        mGenderFemale = (RadioButton) getView().findViewById(R.id.gender_female);

        getView().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                mGenderFemale.setError(null);
            }
        });

        // When DebugUtils.isDebugDevice returns true, male is preselected by a click, which also
        // fires the change listener.
        if (DebugUtils.isDebugDevice(parent.getContext())) {
            mGenderMale.performClick();
        }
    }

    @Override
    public boolean validate() {

        boolean valid = mGenderMale.isChecked() || mGenderFemale.isChecked();
        if (!valid) {
            mGenderFemale.setError(getString(R.string.credit_card_data_gender_error));
        } else {
            mGenderFemale.setError(null);
        }

        return valid;
    }

    @Override
    public String getValue() {
        // Any state where female is unchecked, including neither button checked, yields "male".
        return mGenderFemale.isChecked() ? FEMALE : MALE;
    }
}
