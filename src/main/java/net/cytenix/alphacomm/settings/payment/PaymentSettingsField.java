/*
 * Describes one entry in the payment settings list: an icon, label resources, a payment type and,
 * for a saved method, the DTO's id and an info inflater that renders its details. The static
 * factories build either a single placeholder entry for a type (id 0, not existing, no inflater)
 * or one existing entry per DTO. The exist and executing flags can change after construction, and
 * both take part in equals and hashCode, which the adapter's listener map depends on.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CreditCardDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementDto;
import net.cytenix.alphacomm.network.dto.SepaDto;

public class PaymentSettingsField {

    /**
     * Taken from the DTO for saved methods and 0 for placeholders; equals ignores it.
     */
    private final long mId;
    private boolean mIsExist;
    /**
     * Starts false in every factory; only setIsExecuting changes it.
     */
    private boolean mIsExecuting;

    private final int mDrawableId;
    private final int mResId;
    /**
     * Label shown instead of mResId while the entry does not exist, such as
     * R.string.add_credit_card.
     */
    private final int mNoDataResId;
    private final Type mType;

    @Nullable
    private final IPaymentMethodInfoInflater mPaymentMethodInflater;

    private PaymentSettingsField(long id, boolean isExist, @DrawableRes int drawableId, @StringRes int resId, @StringRes int noDataResId, Type type, @Nullable IPaymentMethodInfoInflater paymentMethodInflater) {
        mId = id;
        mIsExist = isExist;
        mDrawableId = drawableId;
        mResId = resId;
        mNoDataResId = noDataResId;
        mType = type;
        mPaymentMethodInflater = paymentMethodInflater;
        mIsExecuting = false;
    }

    public static PaymentSettingsField[] newCreditCards() {
        PaymentSettingsField item = new PaymentSettingsField(0, false, R.drawable.payment_creditcard, R.string.payment_method_creditcard, R.string.add_credit_card, Type.CREDIT_CARD, null);
        return new PaymentSettingsField[] {item};
    }

    public static PaymentSettingsField[] newCreditCards(@NonNull CreditCardDto[] creditCardDtos) {

        // The result has the same length as the input. A null DTO leaves a null slot at its index
        // instead of shortening the array, so [card, null] gives [field, null] and callers must
        // skip nulls.
        PaymentSettingsField[] creditCardsArray = new PaymentSettingsField[creditCardDtos.length];

        for (int i = 0; i < creditCardDtos.length; i++) {
            CreditCardDto creditCard = creditCardDtos[i];
            if (creditCard != null) {

                IPaymentMethodInfoInflater inflater = new CreditCardInfoInflater(creditCard);
                creditCardsArray[i] = new PaymentSettingsField(creditCard.getCardId(), true, R.drawable.payment_creditcard, R.string.payment_method_creditcard, R.string.add_credit_card, Type.CREDIT_CARD, inflater);
            }
        }

        return creditCardsArray;
    }

    public static PaymentSettingsField[] newPayPal() {
        PaymentSettingsField item = new PaymentSettingsField(0, false, R.drawable.payment_paypal, R.string.payment_method_paypal, R.string.add_paypal, Type.PAY_PAL, null);
        return new PaymentSettingsField[] {item};
    }

    public static PaymentSettingsField[] newPayPals(@NonNull PayPalAgreementDto[] agreements) {

        PaymentSettingsField[] agreementsArray = new PaymentSettingsField[agreements.length];

        for (int i = 0; i < agreements.length; i++) {
            PayPalAgreementDto agreementDto = agreements[i];
            if (agreementDto != null) {

                IPaymentMethodInfoInflater inflater = new PayPalInfoInflater(agreementDto);
                agreementsArray[i] = new PaymentSettingsField(agreementDto.getPaypalId(), true, R.drawable.payment_paypal, R.string.payment_method_paypal, R.string.add_paypal, Type.PAY_PAL, inflater);
            }
        }

        return agreementsArray;
    }

    public static PaymentSettingsField[] newSepa() {
        PaymentSettingsField item = new PaymentSettingsField(0, false, R.drawable.payment_sepa, R.string.payment_method_sepa, R.string.add_sepa, Type.SEPA, null);
        return new PaymentSettingsField[]{item};
    }

    /**
     * Works like the credit card version: a null element leaves a null slot at that index.
     */
    public static PaymentSettingsField[] newSepa(SepaDto[] sepaDirectDebit) {

        PaymentSettingsField[] sepaItemsArray = new PaymentSettingsField[sepaDirectDebit.length];

        for (int i = 0; i < sepaDirectDebit.length; i++) {
            SepaDto sepaDto = sepaDirectDebit[i];
            if (sepaDto != null) {

                IPaymentMethodInfoInflater inflater = new SepaInfoInflater(sepaDto);
                sepaItemsArray[i] = new PaymentSettingsField(sepaDto.getSepaId(), true, R.drawable.payment_sepa, R.string.payment_method_sepa, R.string.add_sepa, Type.SEPA, inflater);
            }
        }

        return sepaItemsArray;
    }


    public long getId() {
        return mId;
    }

    /**
     * Switches the label chosen by getTextResId, and whether the adapter shows a child, a title
     * and the delete button.
     */
    public void setIsExist(boolean isExist) {
        mIsExist = isExist;
    }

    @DrawableRes
    public int getDrawableId() {
        return mDrawableId;
    }

    @StringRes public int getTextResId() {
        // For example, an existing card shows payment_method_creditcard, while its placeholder
        // shows add_credit_card.
        return mIsExist ? mResId : mNoDataResId;
    }

    public boolean isExist() {
        return mIsExist;
    }

    public boolean isExecuting() {
        return mIsExecuting;
    }

    /**
     * Also changes equals and hashCode, so a field used as a map key must be looked up with the
     * same flag value.
     */
    public void setIsExecuting(boolean isExecuting) {
        mIsExecuting = isExecuting;
    }

    public Type getType() {
        return mType;
    }

    @Nullable
    public IPaymentMethodInfoInflater getPaymentMethodInflater() {
        return mPaymentMethodInflater;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaymentSettingsField that = (PaymentSettingsField) o;

        // Compares the flags, the resources and the inflater, and through the inflater the DTO.
        // mId and mType are not compared, so two placeholders of the same type with equal flags
        // are equal.
        return mIsExist == that.mIsExist && mDrawableId == that.mDrawableId && mResId == that.mResId && mNoDataResId == that.mNoDataResId && mIsExecuting == that.mIsExecuting && !(mPaymentMethodInflater != null ? !mPaymentMethodInflater.equals(
                that.mPaymentMethodInflater) : that.mPaymentMethodInflater != null);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entries hash alike, and flipping either flag
        // changes the hash.
        int result = (mIsExist ? 1 : 0);
        result = 31 * result + mDrawableId;
        result = 31 * result + mResId;
        result = 31 * result + mNoDataResId;
        result = 31 * result + (mPaymentMethodInflater != null ? mPaymentMethodInflater.hashCode() : 0);
        result = 31 * result + (mIsExecuting ? 1 : 0);
        return result;
    }

    public enum Type {
        PAY_PAL, CREDIT_CARD, SEPA
    }
}
