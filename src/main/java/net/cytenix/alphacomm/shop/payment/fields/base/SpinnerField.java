/*
 * Spinner-backed field that always validates and returns the string of the adapter item at the
 * selected position.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.view.ViewGroup;
import android.widget.Spinner;

public class SpinnerField extends FieldInfo<Spinner> {
	public SpinnerField(String id, ViewGroup container, int viewId) {
		super(id, container, viewId);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String getValue() {
		int selected = getView().getSelectedItemPosition();
		return getView().getAdapter().getItem(selected).toString();
	}
}
