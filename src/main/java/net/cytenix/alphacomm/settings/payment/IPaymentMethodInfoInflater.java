package net.cytenix.alphacomm.settings.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the detail row of one saved payment account and gives the title of its group row.
 */
public interface IPaymentMethodInfoInflater {

    View obtain(LayoutInflater inflater, View convertView, ViewGroup parent);

    String getTitle();
}
