package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

/**
 * Json representation object for the stored billing agreements.
 */
public class PayPalAgreementsDto {

    private PayPalAgreementDto[] mBillingAgreements;

    @Nullable
    public PayPalAgreementDto[] getBillingAgreements() {
        return mBillingAgreements;
    }
}
