/*
 * Builds the expanded detail view for one PayPal agreement and gives its label, which is also
 * shown in the email field, as the collapsed row's title. obtain inflates the layout, attaches a
 * phone number formatter to the phone field, then fills each contact and address field through
 * setValue. setValue hides a field's container when its value is empty. equals and hashCode defer
 * to the agreement data, so PaymentSettingsField entries compare by it.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.PayPalAgreementDto;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;

public class PayPalInfoInflater implements IPaymentMethodInfoInflater {

    private final PayPalAgreementDto mPayPalAgreementDto;

    public PayPalInfoInflater(@NonNull PayPalAgreementDto payPalAgreementDto) {
        mPayPalAgreementDto = payPalAgreementDto;
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.i_paypal_info, parent, false);

        // The watcher is attached before the msisdn text is set below, so that text also passes
        // through the formatter.
        TextView textView = ((TextView) view.findViewById(R.id.phone_number));
        textView.addTextChangedListener(new PhoneNumberTextWatcher(textView));

        setValue(view, R.id.email_container, R.id.email, mPayPalAgreementDto.getLabel());
        setValue(view, R.id.first_name_container, R.id.first_name, mPayPalAgreementDto.getFirstname());
        setValue(view, R.id.last_name_container, R.id.last_name, mPayPalAgreementDto.getLastname());
        setValue(view, R.id.street_container, R.id.street, mPayPalAgreementDto.getStreet());
        setValue(view, R.id.house_number_container, R.id.house_number, mPayPalAgreementDto.getNumber());
        // Hiding here depends on the zip code alone. An empty zip code hides the container that is
        // also used by the house number above.
        setValue(view, R.id.house_number_container, R.id.post_code, mPayPalAgreementDto.getZipcode());
        setValue(view, R.id.city_container, R.id.city, mPayPalAgreementDto.getCity());
        setValue(view, R.id.msisdn_container, R.id.phone_number, mPayPalAgreementDto.getMsisdn());

        return view;
    }

    @Override
    public String getTitle() {
        return mPayPalAgreementDto.getLabel();
    }

    /**
     * Same rule as for credit cards: null or empty text hides containerId, otherwise the text goes
     * into the EditText found by editTextId.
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

        PayPalInfoInflater that = (PayPalInfoInflater) o;

        return mPayPalAgreementDto.equals(that.mPayPalAgreementDto);

    }

    @Override
    public int hashCode() {
        return mPayPalAgreementDto.hashCode();
    }
}
