/*
 * Models a payment method as an enabled flag, a cost and a name, built from explicit values, from
 * an OrderPaymentMethod (its price and id) or from an OrderProductDto (its amount and product).
 * The cost is stored exactly as given and divided by 100 only when read through getCost, so the
 * constructors and setCost take the undivided value while getCost returns the scaled one.
 * Instances pass between Android components as a Parcelable, and writeToParcel and the Parcel
 * constructor must keep the same field order: enabled, cost, name.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

public class PaymentMethodDto implements Parcelable, Serializable {

    private boolean mEnabled = true;
    private BigDecimal mCost;
    private String mName;


    /**
     * Divisor applied on every getCost call; a stored cost of 250 is returned as 2.5.
     */
    private static final BigDecimal CENTS_IN = new BigDecimal("100");


    /**************
     * Constructs *
     **************/

    /**
     * Constructs a new instance with the given values.
     *
     * @param enabled is true/false
     * @param cost    Price of Credit/Amount
     * @param name    of the selected payment method
     */
    public PaymentMethodDto(boolean enabled, BigDecimal cost, String name) {
        this.mEnabled = enabled;
        this.mCost = cost;
        this.mName = name;
    }

    /**
     * Constructs a new instance and populates the fields with data
     * from the {@link OrderPaymentMethod}.
     *
     * @param orderPaymentMethod
     */
    public PaymentMethodDto(OrderPaymentMethod orderPaymentMethod) {
        // A method built from an order payment method always starts enabled; its price becomes the
        // stored cost and its id becomes the name.
        this.mEnabled = true;
        this.mCost = orderPaymentMethod.getPrice();
        this.mName = orderPaymentMethod.getId();
    }

    public PaymentMethodDto(OrderProductDto orderProductDto) {
        this.mEnabled = true;
        this.mCost = orderProductDto.getAmount();
        this.mName = orderProductDto.getProduct();
    }

    protected PaymentMethodDto(Parcel in) {
        // Reads back the 1 or 0 written by writeToParcel; any non-zero value counts as enabled.
        mEnabled = in.readInt() != 0;
        mCost = (BigDecimal) in.readSerializable();
        mName = in.readString();
    }


    /*************
     * Accessors *
     *************/

    // Getters

    public boolean isEnabled() {
        return mEnabled;
    }

    // Setters

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public @NonNull BigDecimal getCost() {
        // A missing cost is replaced by zero in the field itself, so getCost never returns null
        // and returns 0 in that case.
        if (mCost == null) {
            mCost = BigDecimal.ZERO;
        }

        // DECIMAL32 rounds to seven significant digits; a stored 1999 becomes 19.99. Passing this
        // result back to setCost would store the already divided value.
        return mCost.divide(CENTS_IN, MathContext.DECIMAL32);
    }

    public void setCost(BigDecimal cost) {
        mCost = cost;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }


    /*************
     * Overrides *
     *************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEnabled ? 1 : 0);
        // The BigDecimal goes through Java serialisation, so a null cost survives the round trip
        // as null.
        dest.writeSerializable(mCost);
        dest.writeString(mName);
    }

    public static final Creator<PaymentMethodDto> CREATOR = new Creator<PaymentMethodDto>() {

        @Override
        public PaymentMethodDto createFromParcel(Parcel in) {
            return new PaymentMethodDto(in);
        }

        @Override
        public PaymentMethodDto[] newArray(int size) {
            return new PaymentMethodDto[size];
        }
    };

    @Override
    public String toString() {
        // Prints the raw stored cost, not the value divided by 100 that getCost returns.
        return getClass().getSimpleName() + "{" +
                "mEnabled=" + mEnabled +
                ", mCost=" + mCost +
                ", mName='" + mName + '\'' +
                '}';
    }

}
