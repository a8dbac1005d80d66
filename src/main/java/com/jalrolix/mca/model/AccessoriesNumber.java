/*
 * Holds one extension entry (name, extension number, photo URL and a status meant to be compared
 * against ACTIVE_STATUS or INACTIVE_STATUS) and moves it through Android Parcels. CREATOR rebuilds
 * an entry with the Parcel constructor, which must read the four fields in the same order that
 * writeToParcel writes them.
 */
package com.jalrolix.mca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessoriesNumber implements  Parcelable {
    public  static int ACTIVE_STATUS=1;
    public  static int INACTIVE_STATUS=0;

    public  String name;
    public  String extNumber;
    public  String photoUrl;
    public  int extStatus;

    /**
     * Leaves photoUrl null; Parcel's writeString and readString carry a null string across
     * unchanged.
     */
    public AccessoriesNumber( String name, String extNumber,  int satus ) {
        this.name = name;
        this.extNumber = extNumber;
        this.extStatus = satus;
    }
    public static final Creator<AccessoriesNumber> CREATOR = new Creator<AccessoriesNumber>() {
        @Override
        public AccessoriesNumber createFromParcel(Parcel in) {
            return new AccessoriesNumber(in);
        }

        @Override
        public AccessoriesNumber[] newArray(int size) {
            return new AccessoriesNumber[size];
        }
    };

    protected AccessoriesNumber(Parcel in) {
        name = in.readString();
        extNumber = in.readString();
        photoUrl = in.readString();
        extStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(extNumber);
        dest.writeString(photoUrl);
        dest.writeInt(extStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
