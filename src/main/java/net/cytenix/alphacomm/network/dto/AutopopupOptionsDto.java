/*
 * Wraps a single long payment alias, fixed at construction, as a Serializable value whose toString
 * prints it inside braces.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class AutopopupOptionsDto implements Serializable {

    private long mPaymentAlias;

    public AutopopupOptionsDto(long paymentAlias) {
        mPaymentAlias = paymentAlias;
    }

    public long getPaymentAlias() {
        return mPaymentAlias;
    }

    @Override
    public String toString() {
        return "{paymentAlias: " + mPaymentAlias + '}';
    }
}
