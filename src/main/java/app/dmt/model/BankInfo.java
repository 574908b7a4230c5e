package app.dmt.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A bank with its IFSC and logo. Parcelable so it can travel in a Bundle; the write order must match the read order. */
public class BankInfo implements Parcelable {
    public String name;
    public String ifsc;
    public String logoUrl;

    public BankInfo() {
    }

    /**
     * Only CREATOR and subclasses build from a Parcel. The read order is name, ifsc, logoUrl.
     */
    protected BankInfo(Parcel in) {
        name = in.readString();
        ifsc = in.readString();
        logoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three fields are strings, so writing them in a different order would swap the values
        // without any error.
        dest.writeString(name);
        dest.writeString(ifsc);
        dest.writeString(logoUrl);
    }

    public static final Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel in) {
            return new BankInfo(in);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };
}
