package app.dmt.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A remitter on one channel; alternateNumber holds the address sent at registration. Parcelable so it can travel in a Bundle; the write order must match the read order. */
public class Sender implements Parcelable {
    public String mobileNumber;
    public String firstName;
    public String lastName;
    /**
     * ResponseParser fills this from the backend's "address" field, not from a phone number.
     */
    public String alternateNumber;
    public String channelName;

    public Sender() {
    }

    /**
     * The read order must match writeToParcel. The fields are all strings, so a mismatch swaps the
     * values silently.
     */
    protected Sender(Parcel in) {
        mobileNumber = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        alternateNumber = in.readString();
        channelName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobileNumber);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(alternateNumber);
        dest.writeString(channelName);
    }

    public static final Creator<Sender> CREATOR = new Creator<Sender>() {
        @Override
        public Sender createFromParcel(Parcel in) {
            return new Sender(in);
        }

        @Override
        public Sender[] newArray(int size) {
            return new Sender[size];
        }
    };
}
