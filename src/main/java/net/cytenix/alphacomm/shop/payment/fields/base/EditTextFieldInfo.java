/*
 * Base for text-input payment fields that are valid only when the whole entered text matches a
 * subclass pattern. On a mismatch it puts the subclass's error string on the EditText and returns
 * false, so FieldInfo.writeValue leaves the value out.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.StringRes;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cytenix.alphacomm.utils.DebugUtils;

public abstract class EditTextFieldInfo extends FieldInfo<EditText> {

	public EditTextFieldInfo(String id, ViewGroup container, int viewId) {
		super(id, container, viewId);
		if (DebugUtils.isDebugDevice(container.getContext())) {
			getView().setText("AAA");
		}
	}

	@Override
	public boolean validate() {
		boolean valid = true;

		Pattern pattern = getPattern();
		Matcher matcher = pattern.matcher(getText());
		// matches() needs the entire text to fit the pattern, not just part of it. Empty text
		// passes only if the pattern accepts the empty string.
		if (!matcher.matches()) {
			valid = false;
			getView().setError(getString(getErrorId()));
		}

		return valid;
	}

	protected String getText() {
		return getView().getText().toString();
	}

	@Override
	public String getValue() {
		return getView().getText().toString();
	}

	@StringRes
	protected abstract int getErrorId();

	protected abstract Pattern getPattern();
}
