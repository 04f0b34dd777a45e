/*
 * Base for one payment form field: it wraps a view found by id inside a container and pairs it
 * with a parameter key. Callers use writeValue, which runs the subclass's validate and stores
 * getValue under the key only when that returns true. An invalid field therefore leaves the map
 * untouched.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Map;

import net.cytenix.alphacomm.utils.Utils;

public abstract class FieldInfo<E extends View> {

	private final String mId;
	private final E mView;

	public FieldInfo(String id, ViewGroup container, int viewId) {
		mId = id;
		// The cast is unchecked, so a wrong view type only fails when a subclass uses the view.
		mView = (E) container.findViewById(viewId);
		if (mView == null) {
			throw new IllegalArgumentException("container doesn't contain view with id: " + viewId);
		}
		// Building a field object also shows its view, so a view becomes visible only once a field
		// is created for it.
		mView.setVisibility(View.VISIBLE);
	}

	protected String getId() {
		return mId;
	}

	public E getView() {
		return mView;
	}

	public boolean isEditText() {
		return Utils.isSubclass(mView.getClass(), EditText.class);
	}

	@NonNull
	protected Context getContext() {
		return mView.getContext();
	}

	protected String getString(@StringRes int resId, Object... params) {
		return getContext().getString(resId, params);
	}

	public boolean writeValue(@NonNull Map<String, String> params) {
		boolean valid = validate();
		if (valid) {
			params.put(mId, getValue());
		}
		return valid;
	}

	public abstract String getValue();

	public abstract boolean validate();

}
