/*
 * Read-only holder for a stored card's id, number, brand, name and expiry, with value-based equals
 * and hashCode over all five fields. Only the expiry getter reshapes its data.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class CreditCardDto implements Serializable {

    private long mCardId;
    @Nullable
    private String mCardNumber;
    @Nullable
    private String mCardBrand;
    @Nullable
    private String mCardName;
    @Nullable
    private String mCardExp;

    public long getCardId() {
        return mCardId;
    }

    @Nullable
    public String getCardNumber() {
        return mCardNumber;
    }

    @Nullable
    public String getCardBrand() {
        return mCardBrand;
    }

    @Nullable
    public String getCardName() {
        return mCardName;
    }

    /**
     * Inserts a slash into a four-character expiry, so "1225" becomes "12/25"; null or a string of
     * any other length is returned unchanged. equals and hashCode use the raw stored string, not
     * this formatted one.
     */
    @Nullable
    public String getCardExp() {
        return mCardExp != null && mCardExp.length() == 4
                ? mCardExp.substring(0, 2) + "/" + mCardExp.substring(2, 4)
                : mCardExp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardDto that = (CreditCardDto) o;

        if (mCardId != that.mCardId) return false;
        if (mCardNumber != null ? !mCardNumber.equals(that.mCardNumber) : that.mCardNumber != null)
            return false;
        if (mCardBrand != null ? !mCardBrand.equals(that.mCardBrand) : that.mCardBrand != null)
            return false;
        if (mCardName != null ? !mCardName.equals(that.mCardName) : that.mCardName != null)
            return false;
        return !(mCardExp != null ? !mCardExp.equals(that.mCardExp) : that.mCardExp != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, which gives the same
        // result as Long.hashCode. Each further field is mixed in with multiplier 31, and a null
        // field counts as 0.
        int result = (int) (mCardId ^ (mCardId >>> 32));
        result = 31 * result + (mCardNumber != null ? mCardNumber.hashCode() : 0);
        result = 31 * result + (mCardBrand != null ? mCardBrand.hashCode() : 0);
        result = 31 * result + (mCardName != null ? mCardName.hashCode() : 0);
        result = 31 * result + (mCardExp != null ? mCardExp.hashCode() : 0);
        return result;
    }
}
