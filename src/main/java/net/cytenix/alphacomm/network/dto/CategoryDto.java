/*
 * Describes one product category with its products and builds its display title from a title or a
 * fallback friendly name, optionally putting a formatted price in place of the ":price"
 * placeholder. It travels both as Java Serializable and as an Android Parcel, and the field order
 * in writeToParcel is mirrored by the Parcel constructor.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryDto implements Parcelable, Serializable {
    private String mName;
    private String mImage;
    @Nullable
    private String mTitle;
    /**
     * Under Gson, this field and the friendly name below use the hyphenated keys in their
     * annotations instead of their field names.
     */
    @SerializedName("products-range")
    @Nullable
    private ProductRangeDto mProductsRange;
    @SerializedName("friendly-name")
    @Deprecated
    @Nullable
    private String mFriendlyName;
    private ProductDto[] mProducts;

    private final static String PRICE = ":price";

    public CategoryDto(String name, String image, @Nullable ProductRangeDto productsRange, @Nullable String friendlyName, @Nullable String title, ProductDto[] products) {
        mName = name;
        mImage = image;
        mProductsRange = productsRange;
        mFriendlyName = friendlyName;
        mTitle = title;
        mProducts = products;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    /**
     * Returns true exactly when a products range is present.
     */
    public boolean withCustomAmount() {
        return mProductsRange != null;
    }

    @Nullable
    public ProductRangeDto getProductsRange() {
        return mProductsRange;
    }

    public String getTitle() {
        return getTitle(null);
    }

    /**
     * Prefers the title, then the friendly name, then an empty string, and treats null and empty
     * strings as absent. With a price, title "Top up :price" and "$10" give "Top up $10". For
     * friendly name "Card :price" the text before the placeholder is cut off first, giving just
     * "$10". A friendly name without the placeholder has indexOf -1, which is clamped to 0, so it
     * is returned whole.
     */
    public String getTitle(@Nullable String formattedPrice) {
        if (TextUtils.isEmpty(formattedPrice)) {
            if (!TextUtils.isEmpty(mTitle)) {
                return mTitle;
            } else if (!TextUtils.isEmpty(mFriendlyName)) {
                return mFriendlyName;
            } else {
                return "";
            }
        } else {
            if (!TextUtils.isEmpty(mTitle)) {
                return mTitle.replace(PRICE, formattedPrice);
            } else if (!TextUtils.isEmpty(mFriendlyName)) {
                return mFriendlyName.substring(Math.max(0, mFriendlyName.indexOf(PRICE)))
                        .replace(PRICE, formattedPrice);
            } else {
                return "";
            }
        }
    }

    public ProductDto[] getProducts() {
        return mProducts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mImage);
        // The range goes through Java serialization, so ProductRangeDto must be Serializable,
        // while the products array relies on ProductDto being Parcelable with a CREATOR.
        dest.writeSerializable(mProductsRange);
        dest.writeString(mFriendlyName);
        dest.writeString(mTitle);
        dest.writeTypedArray(mProducts, flags);
    }

    protected CategoryDto(Parcel in) {
        this.mName = in.readString();
        this.mImage = in.readString();
        this.mProductsRange = (ProductRangeDto) in.readSerializable();
        this.mFriendlyName = in.readString();
        this.mTitle = in.readString();
        this.mProducts = in.createTypedArray(ProductDto.CREATOR);
    }

    public static final Creator<CategoryDto> CREATOR = new Creator<CategoryDto>() {
        @Override
        public CategoryDto createFromParcel(Parcel source) {
            return new CategoryDto(source);
        }

        @Override
        public CategoryDto[] newArray(int size) {
            return new CategoryDto[size];
        }
    };
}
