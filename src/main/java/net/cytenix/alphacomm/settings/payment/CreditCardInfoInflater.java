/*
 * Builds the expanded detail view for one saved credit card and gives the card number as the
 * collapsed row's title. obtain inflates the layout and runs setValue once per field, so each
 * field either shows its text or has its whole labelled container hidden. equals and hashCode
 * defer entirely to the wrapped card data, so PaymentSettingsField entries compare by the card
 * they show.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CreditCardDto;

public class CreditCardInfoInflater implements IPaymentMethodInfoInflater {

    private final CreditCardDto mCreditCardDto;

    public CreditCardInfoInflater(@NonNull CreditCardDto creditCardDto) {
        mCreditCardDto = creditCardDto;
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.i_creditcard_info, parent, false);

        setValue(view, R.id.card_type_container, R.id.type, mCreditCardDto.getCardBrand());
        setValue(view, R.id.card_number_container, R.id.card_number, mCreditCardDto.getCardNumber());
        setValue(view, R.id.name_container, R.id.name, mCreditCardDto.getCardName());
        setValue(view, R.id.expiry_container, R.id.expiry, mCreditCardDto.getCardExp());

        return view;
    }

    @Override
    public String getTitle() {
        return mCreditCardDto.getCardNumber();
    }

    /**
     * A null or empty value hides the container instead of leaving a blank input; for example, a
     * card with no name loses its whole name row.
     */
    private void setValue(View rootView, @IdRes int containerId, @IdRes int editTextId, String value) {
        if (TextUtils.isEmpty(value)) {
            rootView.findViewById(containerId).setVisibility(View.GONE);
        } else {
            ((EditText) rootView.findViewById(editTextId)).setText(value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardInfoInflater that = (CreditCardInfoInflater) o;

        return mCreditCardDto.equals(that.mCreditCardDto);

    }

    @Override
    public int hashCode() {
        return mCreditCardDto.hashCode();
    }
}
