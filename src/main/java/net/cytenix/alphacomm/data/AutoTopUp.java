/*
 * Holds the automatic top-up setup for one phone number: amount, balance, event and option DTOs,
 * and a payment string. It is built either from the number alone or from number, amount and
 * events. fill(AutoTopUpDto) then loads the server's data, and clear() drops everything except the
 * number. isLoaded tells callers whether the balance, events and options are all present.
 */
package net.cytenix.alphacomm.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.AutopopupEventsDto;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.utils.Utils;

public class AutoTopUp implements Serializable {

    private String mMsisdn;

    @Nullable
    private BigDecimal mAmount;
    private AutopopupEventsDto mEvents;
    private AutopopupOptionsDto mOptions;
    private String mPayment;
    @Nullable
    private BigDecimal mBalance;

    public AutoTopUp(@NonNull String msisdn, @NonNull BigDecimal amount, @NonNull AutopopupEventsDto events) {
        mMsisdn = msisdn;
        mAmount = amount;
        mEvents = events;
    }

    public AutoTopUp(@NonNull String phoneNumber) {
        mMsisdn = phoneNumber;
    }


    public void setOptions(@Nullable AutopopupOptionsDto options) {
        mOptions = options;
    }

    public void setPayment(@Nullable String payment) {
        mPayment = payment;
    }

    @NonNull
    public String getMsisdn() {
        return mMsisdn;
    }

    @NonNull
    public BigDecimal getAmount() {
        // A null amount, as after the number-only constructor or clear(), is replaced by zero and
        // stored, so getPrice always has a value to convert.
        if (mAmount == null) mAmount = BigDecimal.ZERO;
        return mAmount;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    @Nullable
    public AutopopupEventsDto getEvents() {
        return mEvents;
    }

    @Nullable
    public AutopopupOptionsDto getOptions() {
        return mOptions;
    }

    @Nullable
    public String getPayment() {
        return mPayment;
    }

    /**
     * Balance is set only by fill(AutoTopUpDto), so an object from either constructor reports
     * false until it has been filled from a DTO.
     */
    public boolean isLoaded() {
        return getBalance() != null && mEvents != null && mOptions != null;
    }

    @Nullable
    public BigDecimal getBalance() {
        return mBalance;
    }

    public void fill(@NonNull AutoTopUpDto autoTopUpDto) {
        mAmount = autoTopUpDto.getAmount();
        mBalance = autoTopUpDto.getBalance();
        mEvents = autoTopUpDto.getEvents();
        // Options are rebuilt from the DTO's payment alias alone rather than taken over as an
        // object.
        mOptions = new AutopopupOptionsDto(autoTopUpDto.getPaymentAlias());
        mPayment = autoTopUpDto.getPayment();
    }

    /**
     * Unlike the DTO overload, this leaves balance, options and payment as they were.
     */
    public void fill(@NonNull String msisdn, @NonNull BigDecimal amount, @NonNull AutopopupEventsDto events) {
        mMsisdn = msisdn;
        mAmount = amount;
        mEvents = events;
    }

    /**
     * The number is kept, so the same object can be filled again for that line.
     */
    public void clear(){
        mAmount = null;
        mBalance = null;
        mEvents = null;
        mOptions = null;
        mPayment = null;
    }
}
