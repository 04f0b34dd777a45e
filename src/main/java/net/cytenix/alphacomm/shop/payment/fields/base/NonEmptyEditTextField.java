/*
 * Text field whose only rule is that input is non-empty. On empty text, validate shows the
 * empty-field error on the EditText and returns false; the value is the raw text.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.DebugUtils;

public class NonEmptyEditTextField extends FieldInfo<EditText> {

	public NonEmptyEditTextField(String id, ViewGroup container, int viewId) {
		super(id, container, viewId);
		if (DebugUtils.isDebugDevice(container.getContext())) {
			getView().setText("NON empty");
		}
	}

	@Override
	public boolean validate() {
		// TextUtils.isEmpty checks length only, so text made only of spaces counts as valid.
		boolean valid = !TextUtils.isEmpty(getView().getText());
		if (!valid) {
			getView().setError(getString(R.string.empty));
		}
		return valid;
	}

	@Override
	public String getValue() {
		return getView().getText().toString();
	}
}
