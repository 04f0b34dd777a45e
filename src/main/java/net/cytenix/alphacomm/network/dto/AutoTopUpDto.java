package net.cytenix.alphacomm.network.dto;

import java.math.BigDecimal;

/**
 * Auto top-up settings of one number as the server returns them. The amount is in cents, the
 * balance in currency units.
 */
public class AutoTopUpDto {

    private BigDecimal mAmount;
    private BigDecimal mBalance;
    private AutopopupEventsDto mEvents;
    private String mPayment;
    private long mPaymentAlias;

    public BigDecimal getAmount() {
        return mAmount;
    }

    public BigDecimal getBalance() {
        return mBalance;
    }

    public AutopopupEventsDto getEvents() {
        return mEvents;
    }

    public String getPayment() {
        return mPayment;
    }

    public long getPaymentAlias() {
        return mPaymentAlias;
    }
}
