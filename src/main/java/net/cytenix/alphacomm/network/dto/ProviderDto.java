/*
 * Holds a provider's name, image, categories and title, and passes between Android components as a
 * Parcelable. ProductDto.getImage(ProviderDto) reads the image from here as its fallback. The
 * Parcel is written and read in the order name, image, categories, title. The categories array
 * goes through CategoryDto.CREATOR, so the element type must stay Parcelable.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Json representation object for a provider.
 */
public class ProviderDto implements Serializable, Parcelable {

    private String mName;
    private String mImage;
    private CategoryDto[] mCategories;
    private String mTitle;

    public ProviderDto(String name, String image, CategoryDto[] categories,String title) {
        this.mName = name;
        this.mImage= image;
        // The array is stored by reference, and getCategories returns that same array, so changes
        // made by a caller to its elements show up in this object.
        this.mCategories = categories;
        this.mTitle= title;

    }

    protected ProviderDto(Parcel parcel) {
        mName = parcel.readString();
        mImage= parcel.readString();
        // Rebuilds each category with CategoryDto.CREATOR; this must stay paired with
        // writeTypedArray in writeToParcel.
        mCategories = parcel.createTypedArray(CategoryDto.CREATOR);
        mTitle= parcel.readString();
    }

    /*************
     * Accessors *
     *************/

    // Getters

    public String getName() {
        return mName;
    }
    public String getImage() {
        return mImage;
    }

    public CategoryDto[] getCategories() {
        return mCategories;
    }
    public String getTitle() {
        return mTitle;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mImage);
        // The flags are passed on to each category's own writeToParcel.
        dest.writeTypedArray(mCategories, flags);
        dest.writeString(mTitle);
    }

    public static final Creator<ProviderDto> CREATOR = new Creator<ProviderDto>() {
        @Override
        public ProviderDto createFromParcel(Parcel source) {
            return new ProviderDto(source);
        }

        @Override
        public ProviderDto[] newArray(int size) {
            return new ProviderDto[size];
        }
    };

    @Override
    public String toString() {
        // Arrays.toString prints each category's toString, or "null" when the array is null.
        return getClass().getSimpleName() + "{" +
                "mName='" + mName + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mCategories=" + Arrays.toString(mCategories) +
                ", mTitle=" + mTitle +
                '}';
    }
}
