/*
 * Holds a bank's id and display name immutably and makes it a Parcelable so it can travel in a
 * Bundle; CREATOR lets the framework rebuild it from a parcel.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selectable bank: the id sent to the server and the name shown to the user.
 */
public class BankDto implements Parcelable {

    private final String mId;
    private final String mName;

    public BankDto(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
    }

    /**
     * Parcel reads back by position, so the reads must follow writeToParcel's order, id then name;
     * swapping them would put the name into the id.
     */
    protected BankDto(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
    }

    public static final Parcelable.Creator<BankDto> CREATOR = new Parcelable.Creator<BankDto>() {
        @Override
        public BankDto createFromParcel(Parcel in) {
            return new BankDto(in);
        }

        @Override
        public BankDto[] newArray(int size) {
            return new BankDto[size];
        }
    };
}
