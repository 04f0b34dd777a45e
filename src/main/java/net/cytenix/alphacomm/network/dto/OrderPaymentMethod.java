/*
 * Read-only holder for a payment method's id, name and price, with value-based equals and hashCode
 * over those three fields and a debug toString.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPaymentMethod implements Serializable {

    private String mId;
    private String mName;
    private BigDecimal mPrice;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderPaymentMethod that = (OrderPaymentMethod) o;

        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        // BigDecimal.equals also compares scale, so prices of 1.5 and 1.50 make two methods
        // unequal even though the amounts match.
        return !(mPrice != null ? !mPrice.equals(that.mPrice) : that.mPrice != null);

    }

    @Override
    public int hashCode() {
        // The hash combines id, name and price with multiplier 31 and 0 for null, in the same
        // field order that equals checks.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mPrice=" + mPrice +
                '}';
    }
}
