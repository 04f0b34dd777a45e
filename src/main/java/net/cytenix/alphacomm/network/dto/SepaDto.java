/*
 * Holds a SEPA bank account record: an id, the account holder, IBAN, BIC and bank name, plus an
 * address made of first and last name, street, number, addition, zip code and city. The class
 * declares no constructor or setter, so the id stays 0 and every string stays null unless set from
 * outside the class. This is why each string getter is marked nullable. equals and hashCode use
 * all twelve fields in the same order, which keeps equal objects at equal hashes. Unlike the other
 * DTOs here it implements neither Serializable nor Parcelable.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

public class SepaDto {

    /**
     * The only primitive field; equals compares it first and hashCode seeds from it.
     */
    private long mSepaId;
    private @Nullable String mAccountHolder;
    private @Nullable String mIban;
    private @Nullable String mBic;
    private @Nullable String mBankName;
    private @Nullable String mFirstname;
    private @Nullable String mLastname;
    private @Nullable String mStreet;
    private @Nullable String mNumber;
    private @Nullable String mAddition;
    private @Nullable String mZipcode;
    private @Nullable String mCity;


    /*************
     * Accessors *
     *************/

    // Getters

    public long getSepaId() {
        return mSepaId;
    }

    public @Nullable String getAccountHolder() {
        return mAccountHolder;
    }

    public @Nullable String getIban() {
        return mIban;
    }

    public @Nullable String getBic() {
        return mBic;
    }

    public @Nullable String getBankName() {
        return mBankName;
    }

    public @Nullable String getFirstname() {
        return mFirstname;
    }

    public @Nullable String getLastname() {
        return mLastname;
    }

    public @Nullable String getStreet() {
        return mStreet;
    }

    public @Nullable String getNumber() {
        return mNumber;
    }

    public @Nullable String getAddition() {
        return mAddition;
    }

    public @Nullable String getZipcode() {
        return mZipcode;
    }

    public @Nullable String getCity() {
        return mCity;
    }

    /*************
     * Overrides *
     *************/

    @Override
    public boolean equals(Object o) {
        // The same reference is always equal, which skips the twelve field checks.
        if (this == o) return true;
        // The exact-class check means null, other types and subclasses are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        SepaDto sepaDto = (SepaDto) o;
        // The cheap primitive comparison runs before the eleven string comparisons.
        if (mSepaId != sepaDto.mSepaId) return false;
        // Null-safe pattern repeated for each string: null matches only null, otherwise
        // String.equals decides.
        if (mAccountHolder != null ? !mAccountHolder.equals(sepaDto.mAccountHolder) : sepaDto.mAccountHolder != null) return false;
        if (mIban != null ? !mIban.equals(sepaDto.mIban) : sepaDto.mIban != null) return false;
        if (mBic != null ? !mBic.equals(sepaDto.mBic) : sepaDto.mBic != null) return false;
        if (mBankName != null ? !mBankName.equals(sepaDto.mBankName) : sepaDto.mBankName != null) return false;
        if (mFirstname != null ? !mFirstname.equals(sepaDto.mFirstname) : sepaDto.mFirstname != null) return false;
        if (mLastname != null ? !mLastname.equals(sepaDto.mLastname) : sepaDto.mLastname != null) return false;
        if (mStreet != null ? !mStreet.equals(sepaDto.mStreet) : sepaDto.mStreet != null) return false;
        if (mNumber != null ? !mNumber.equals(sepaDto.mNumber) : sepaDto.mNumber != null) return false;
        if (mAddition != null ? !mAddition.equals(sepaDto.mAddition) : sepaDto.mAddition != null) return false;
        if (mZipcode != null ? !mZipcode.equals(sepaDto.mZipcode) : sepaDto.mZipcode != null) return false;
        // The city result is returned directly, negated so that true means the cities also match.
        return !(mCity != null ? !mCity.equals(sepaDto.mCity) : sepaDto.mCity != null);

    }

    @Override
    public int hashCode() {
        // XOR of the high and low 32 bits; for id 4294967297 (2^32+1) both halves are 1, so the
        // seed is 0.
        int result = (int) (mSepaId ^ (mSepaId >>> 32));
        // Each following step multiplies by 31 and adds the field's hash, or 0 when the field is
        // null; int overflow simply wraps.
        result = 31 * result + (mAccountHolder != null ? mAccountHolder.hashCode() : 0);
        result = 31 * result + (mIban != null ? mIban.hashCode() : 0);
        result = 31 * result + (mBic != null ? mBic.hashCode() : 0);
        result = 31 * result + (mBankName != null ? mBankName.hashCode() : 0);
        result = 31 * result + (mFirstname != null ? mFirstname.hashCode() : 0);
        result = 31 * result + (mLastname != null ? mLastname.hashCode() : 0);
        result = 31 * result + (mStreet != null ? mStreet.hashCode() : 0);
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        result = 31 * result + (mAddition != null ? mAddition.hashCode() : 0);
        result = 31 * result + (mZipcode != null ? mZipcode.hashCode() : 0);
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        // Built from exactly the fields equals compares, so any two equal records return the same
        // value.
        return result;
    }

}
