/*
 * Holds a PayPal agreement's id and the holder's label, name, street address, zip code, city and
 * msisdn, all read through getters. The class declares no constructor or setter, so each field
 * keeps its default (0 for the id, null for the strings) unless it is set from outside the class,
 * for example by deserialisation. equals and hashCode both use all nine fields, so two instances
 * match only when every field matches, with null counting as equal to null.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class PayPalAgreementDto implements Serializable {

    /**
     * Compared first in equals and used as the seed of hashCode, so two agreements with different
     * ids are never equal.
     */
    private int mPaypalId;
    private String mLabel;
    private String mFirstname;
    private String mLastname;
    private String mStreet;
    private String mNumber;
    private String mZipcode;
    private String mCity;
    private String mMsisdn;


    /*************
     * Accessors *
     *************/

    // Getters

    public int getPaypalId() {
        return mPaypalId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public String getCity() {
        return mCity;
    }

    public String getMsisdn() {
        return mMsisdn;
    }


    /*************
     * Overrides *
     *************/

    @Override
    public boolean equals(Object o) {
        // The same reference is always equal to itself, which skips the field comparisons.
        if (this == o) return true;
        // The exact-class check means an instance of a subclass is never equal to a
        // PayPalAgreementDto, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        PayPalAgreementDto that = (PayPalAgreementDto) o;

        if (mPaypalId != that.mPaypalId) return false;
        if (mLabel != null ? !mLabel.equals(that.mLabel) : that.mLabel != null) return false;
        if (mFirstname != null ? !mFirstname.equals(that.mFirstname) : that.mFirstname != null)
            return false;
        if (mLastname != null ? !mLastname.equals(that.mLastname) : that.mLastname != null)
            return false;
        if (mStreet != null ? !mStreet.equals(that.mStreet) : that.mStreet != null) return false;
        if (mNumber != null ? !mNumber.equals(that.mNumber) : that.mNumber != null) return false;
        if (mZipcode != null ? !mZipcode.equals(that.mZipcode) : that.mZipcode != null)
            return false;
        if (mCity != null ? !mCity.equals(that.mCity) : that.mCity != null) return false;
        // Result of the last null-safe comparison, negated so that true means the msisdn values
        // also match.
        return !(mMsisdn != null ? !mMsisdn.equals(that.mMsisdn) : that.mMsisdn != null);

    }

    @Override
    public int hashCode() {
        // Starts from the id and, for each string, multiplies by 31 and adds its hash, or 0 for
        // null; with id 5 and every string null the result is 5·31^8, wrapped to int.
        int result = mPaypalId;
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + (mFirstname != null ? mFirstname.hashCode() : 0);
        result = 31 * result + (mLastname != null ? mLastname.hashCode() : 0);
        result = 31 * result + (mStreet != null ? mStreet.hashCode() : 0);
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        result = 31 * result + (mZipcode != null ? mZipcode.hashCode() : 0);
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
        return result;
    }

}
