/*
 * Carries a product's id, name, amount, title, optional image and optional result, created from
 * explicit values, from an OrderProductDto or from a Parcel. getPrice converts the stored amount
 * through Utils.amountToPrice. getImage(ProviderDto) falls back to the provider's image when the
 * product has none and writes that image into the field. Parcel writing and reading follow one
 * fixed order of the six fields, and equals and hashCode compare all six.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

/**
 * Json representation object for a product.
 */
public class ProductDto implements Parcelable, Serializable {

    /**
     * Stays 0 when the object is built with the three-argument constructor or from an
     * OrderProductDto, because neither of them sets it.
     */
    private long mId;
    private String mName;
    private BigDecimal mAmount;
    private String mTitle;
    private @Nullable String mImage;
    private @Nullable String mResult;

    public ProductDto(long id, String name, BigDecimal amount, String title, @Nullable String image, @Nullable String result) {
        this.mId = id;
        this.mName = name;
        this.mAmount = amount;
        this.mTitle = title;
        this.mImage = image;
        this.mResult = result;

    }

    /**
     * Leaves the id at 0 and the image and result at null.
     */
    public ProductDto(String name, BigDecimal amount, String title) {
        this.mName = name;
        this.mAmount = amount;
        this.mTitle = title;

    }

    /**
     * Copies the name, amount, title, result and image from the order product; the id is not
     * carried over and stays 0.
     */
    public ProductDto(OrderProductDto orderProductDto) {
        this.mName = orderProductDto.getProduct();
        this.mAmount = orderProductDto.getAmount();
        this.mTitle = orderProductDto.getTitle();
        this.mResult=orderProductDto.getResult();
        this.mImage=orderProductDto.getImage();

    }

    /**
     * Fields must be read in the order writeToParcel writes them: id, name, amount, title, image,
     * result.
     */
    protected ProductDto(Parcel source) {
        mId = source.readLong();
        mName = source.readString();
        mAmount = (BigDecimal) source.readSerializable();
        mTitle = source.readString();
        mImage= source.readString();
        mResult = source.readString();
    }


    /*************
     * Accessors *
     *************/

    // Getters

    public String getName() {
        return mName;
    }

    public @NonNull BigDecimal getAmount() {
        // A null amount is replaced by zero in the field, so after this call equals and hashCode
        // see ZERO instead of null.
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }

        return mAmount;
    }

    public @NonNull BigDecimal getPrice() {
        // Uses getAmount rather than the field, so a missing amount reaches Utils.amountToPrice as
        // zero instead of null.
        return Utils.amountToPrice(getAmount());
    }

    public String getTitle() {
        return mTitle;
    }

    // Setters

    public void setTitle(String title) {
        mTitle = title;
    }

    public @Nullable String getImage(ProviderDto provider)  {
        // TextUtils.isEmpty treats both null and "" as empty. In that case provider must not be
        // null, and its image is stored, so later calls to getImage() and equals also see it. With
        // a non-empty image the provider is not used.
        if(TextUtils.isEmpty(mImage)){
            mImage = provider.getImage();
        }
        return mImage;
    }
    /**
     * Returns the stored image without the provider fallback, so it is null until the fallback
     * variant has filled it or a constructor set it.
     */
    public @Nullable String getImage()  {
        return mImage;
    }

    public void setResult(@Nullable String result) {
        mResult = result;
    }

    public @Nullable String getResult()  {
        return mResult;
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
        // Write order must match the Parcel constructor; changing one requires changing the other.
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeSerializable(mAmount);
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeString(mResult);
    }

    public static final Creator<ProductDto> CREATOR = new Creator<ProductDto>() {

        @Override
        public ProductDto createFromParcel(Parcel source) {
            return new ProductDto(source);
        }

        @Override
        public ProductDto[] newArray(int size) {
            return new ProductDto[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductDto that = (ProductDto) o;

        // The id is compared first, then each reference field is compared null-safely, with null
        // equal only to null.
        if (mId != that.mId) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mAmount != null ? !mAmount.equals(that.mAmount) : that.mAmount != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) return false;
        return !(mResult != null ? !mResult.equals(that.mResult) : that.mResult != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves; an id of 1 gives 1.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        result = 31 * result + (mResult != null ? mResult.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null amount shows as null here even though getAmount would
        // return zero.
        return getClass().getSimpleName() + "{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mAmount=" + mAmount +
                ", mTitle='" + mTitle + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mResult='" + mResult + '\'' +
                '}';
    }
}
