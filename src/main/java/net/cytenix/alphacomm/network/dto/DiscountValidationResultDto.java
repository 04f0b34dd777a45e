/*
 * Carries the outcome of a discount check as either a discount code or a title, plus an int value,
 * and can be sent as Java Serializable or as an Android Parcel. Instances come from the two static
 * factories: each fills exactly one of code and title and leaves the other null. The Parcel
 * constructor restores whatever was written.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class DiscountValidationResultDto implements Parcelable, Serializable {

    @Nullable
    private String mDiscountCode;
    private int mDiscountValue;
    @Nullable
    private String mTitle;

    public static DiscountValidationResultDto fromCode(@NonNull String discountCode,
                                                       int discountValue) {
        return new DiscountValidationResultDto(discountCode, null, discountValue);
    }

    public static DiscountValidationResultDto fromTitle(@NonNull String title,
                                                        int discountValue) {
        return new DiscountValidationResultDto(null, title, discountValue);
    }

    /**
     * Being private, this constructor is reached only through fromCode and fromTitle, which decide
     * which of the two strings is set.
     */
    private DiscountValidationResultDto(@Nullable String discountCode,
                                        @Nullable String title,
                                        int discountValue) {
        mDiscountCode = discountCode;
        mDiscountValue = discountValue;
        mTitle = title;
    }

    @Nullable
    public String getDiscountCode() {
        return mDiscountCode;
    }

    public int getDiscountValue() {
        return mDiscountValue;
    }

    /**
     * The title is stored as a String but returned as a CharSequence, so callers get only the
     * CharSequence interface.
     */
    @Nullable
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mDiscountCode='" + mDiscountCode + '\'' +
                ", mDiscountValue='" + mDiscountValue + '\'' +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the code, the value and the title in that order, and the Parcel constructor reads
     * them in the same order. readString gives back null for a null written by writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDiscountCode);
        dest.writeInt(mDiscountValue);
        dest.writeString(mTitle);
    }

    protected DiscountValidationResultDto(Parcel in) {
        this.mDiscountCode = in.readString();
        this.mDiscountValue = in.readInt();
        this.mTitle = in.readString();
    }

    public static final Parcelable.Creator<DiscountValidationResultDto> CREATOR = new Parcelable.Creator<DiscountValidationResultDto>() {
        @Override
        public DiscountValidationResultDto createFromParcel(Parcel in) {
            return new DiscountValidationResultDto(in);
        }

        @Override
        public DiscountValidationResultDto[] newArray(int size) {
            return new DiscountValidationResultDto[size];
        }
    };
}
