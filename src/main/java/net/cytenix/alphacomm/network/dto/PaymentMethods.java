package net.cytenix.alphacomm.network.dto;

/**
 * Json representation object for the available payment methods.
 */
public class PaymentMethods {

    private PaymentMethodDto[] mMethods;

    public PaymentMethodDto[] getMethods() {
        return mMethods;
    }
}
