/*
 * Builds the detail view for one SEPA direct debit entry and gives its account holder as the
 * title. obtain inflates a fresh layout on every call and fills one text field per DTO value. A
 * field's container is hidden when its value is null or empty. Equality and hash code follow the
 * wrapped SepaDto.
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
import net.cytenix.alphacomm.network.dto.SepaDto;

public class SepaInfoInflater implements IPaymentMethodInfoInflater {
    private final SepaDto mSepaDto;

    public SepaInfoInflater(@NonNull SepaDto sepaDto) {
        mSepaDto = sepaDto;
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call pays for a full inflation.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.i_sepa_info, parent, false);

        setValue(view, R.id.account_holder_container, R.id.account_holder, mSepaDto.getAccountHolder());
        setValue(view, R.id.iban_container, R.id.iban, mSepaDto.getIban());
        setValue(view, R.id.bic_container, R.id.bic, mSepaDto.getBic());
        setValue(view, R.id.bank_container, R.id.bank, mSepaDto.getBankName());
        setValue(view, R.id.first_name_container, R.id.first_name, mSepaDto.getFirstname());
        setValue(view, R.id.last_name_container, R.id.last_name, mSepaDto.getLastname());
        setValue(view, R.id.street_container, R.id.street, mSepaDto.getStreet());
        setValue(view, R.id.house_number_container, R.id.house_number, mSepaDto.getNumber());
        setValue(view, R.id.house_number_container, R.id.post_code, mSepaDto.getZipcode());
        setValue(view, R.id.city_container, R.id.city, mSepaDto.getCity());

        return view;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing value hides the whole container
     * row instead of showing an empty field. A present value is written, and the container's
     * visibility stays as inflated.
     */
    private void setValue(View rootView, @IdRes int containerId, @IdRes int editTextId, String value) {
        if (TextUtils.isEmpty(value)) {
            rootView.findViewById(containerId).setVisibility(View.GONE);
        } else {
            EditText editText = (EditText)rootView.findViewById(editTextId);
            editText.setText(value);
        }
    }

    @Override
    public String getTitle() {
        return mSepaDto.getAccountHolder();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SepaInfoInflater that = (SepaInfoInflater) o;

        return mSepaDto.equals(that.mSepaDto);
    }

    @Override
    public int hashCode() {
        return mSepaDto.hashCode();
    }
}
