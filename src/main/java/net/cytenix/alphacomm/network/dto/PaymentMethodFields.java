package net.cytenix.alphacomm.network.dto;

/**
 * Json representation object for the ids of the fields a payment method needs.
 */
public class PaymentMethodFields {

    private String[] mFields;

    public String[] getFields() {
        return mFields;
    }
}
