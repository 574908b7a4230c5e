/*
 * Carries a gateway wallet's code, name and logo URL between screens through a Parcel.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallet of the payment gateway: its code, the name shown and its logo.
 */
public class WalletInfo implements Parcelable {
    public String code;
    public String name;
    public String logoUrl;

    public WalletInfo() {
    }

    /**
     * Reads the three strings in the same order that writeToParcel writes them: code, name,
     * logoUrl. All three are strings, so swapping a line on either side swaps the values without
     * any error.
     */
    public WalletInfo(Parcel in) {
        code = in.readString();
        name = in.readString();
        logoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(name);
        out.writeString(logoUrl);
    }

    public static final Creator<WalletInfo> CREATOR = new Creator<WalletInfo>() {
        @Override
        public WalletInfo createFromParcel(Parcel in) {
            return new WalletInfo(in);
        }

        @Override
        public WalletInfo[] newArray(int size) {
            return new WalletInfo[size];
        }
    };
}
