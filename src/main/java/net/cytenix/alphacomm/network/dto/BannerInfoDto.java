/*
 * Carries an image and link string pair that can travel both as Java Serializable and as an
 * Android Parcel. equals and hashCode compare both fields, and two nulls count as equal.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BannerInfoDto implements Serializable, Parcelable {

    private final String mImage;
    private final String mLink;

    public BannerInfoDto(String image, String link) {
        mImage = image;
        mLink = link;
    }

    public String getImage() {
        return mImage;
    }

    public String getLink() {
        return mLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannerInfoDto that = (BannerInfoDto) o;

        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) return false;
        return !(mLink != null ? !mLink.equals(that.mLink) : that.mLink != null);
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as 31 * image + link, using 0 for a null field, so objects
        // that are equal under equals always hash alike.
        int result = mImage != null ? mImage.hashCode() : 0;
        result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mImage='" + mImage + '\'' +
                ", mLink='" + mLink + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the image and then the link; the Parcel constructor below reads them back in the same
     * order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImage);
        dest.writeString(mLink);
    }

    protected BannerInfoDto(Parcel source) {
        mImage = source.readString();
        mLink = source.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel; newArray only allocates an empty array of the
     * given size.
     */
    public static final Parcelable.Creator<BannerInfoDto> CREATOR = new Parcelable.Creator<BannerInfoDto>() {
        @Override
        public BannerInfoDto createFromParcel(Parcel source) {
            return new BannerInfoDto(source);
        }

        @Override
        public BannerInfoDto[] newArray(int size) {
            return new BannerInfoDto[size];
        }
    };
}
