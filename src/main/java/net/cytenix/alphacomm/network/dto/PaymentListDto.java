package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

/**
 * Json representation object for the stored payment accounts, grouped by kind.
 */
public class PaymentListDto {

    private CreditCardDto[] mCreditcard;
    private PayPalAgreementDto[] mPaypal;

    @Nullable
    public CreditCardDto[] getCreditcard() {
        return mCreditcard;
    }

    @Nullable
    public PayPalAgreementDto[] getPaypal() {
        return mPaypal;
    }
}
