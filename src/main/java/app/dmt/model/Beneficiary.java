/*
 * Holds one beneficiary as ResponseParser.parseBeneficiaries builds it. That method fills verified
 * from the response's verified flag and transferData from its registered flag. The object is
 * carried between screens through a Parcel, with the six strings first and the two flags last,
 * each flag stored as an int.
 */
package app.dmt.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A sender's beneficiary; transferData tells that it is registered on the channel. Parcelable so it can travel in a Bundle; the write order must match the read order. */
public class Beneficiary implements Parcelable {
    public String id;
    public String name;
    public String accountNumber;
    public String mobileNo;
    public String ifsc;
    public String bankName;
    public boolean verified;
    public boolean transferData;

    public Beneficiary() {
    }

    protected Beneficiary(Parcel in) {
        id = in.readString();
        name = in.readString();
        accountNumber = in.readString();
        mobileNo = in.readString();
        ifsc = in.readString();
        bankName = in.readString();
        // A flag reads as true only when the stored int is exactly 1. This matches writeToParcel,
        // which writes 1 for true and 0 for false.
        verified = in.readInt() == 1;
        transferData = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(accountNumber);
        dest.writeString(mobileNo);
        dest.writeString(ifsc);
        dest.writeString(bankName);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(transferData ? 1 : 0);
    }

    public static final Creator<Beneficiary> CREATOR = new Creator<Beneficiary>() {
        @Override
        public Beneficiary createFromParcel(Parcel in) {
            return new Beneficiary(in);
        }

        @Override
        public Beneficiary[] newArray(int size) {
            return new Beneficiary[size];
        }
    };
}
