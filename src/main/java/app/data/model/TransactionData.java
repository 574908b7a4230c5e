/*
 * Profile-like data with a name, contact details, photo and status flags, passed between Android
 * components as a Parcelable. Fields are written and read in one shared order that starts with
 * name rather than code. featured, visible and archived default to false.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionData implements Parcelable {

    public String code;
    public String name;
    public String note;
    public String city;
    public String country;
    public String phone;
    public String email;
    public String photo;
    public int size;
    public boolean active;
    public boolean featured = false;
    public boolean visible = false;
    public boolean archived = false;

    public TransactionData() {
    }

    //--------------------------------------------------------------
    // region Parcelable
    //--------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the wire format, so TransactionData(Parcel) must read the same
        // sequence, with code coming after active rather than first.
        out.writeString(name);
        out.writeString(city);
        out.writeString(country);
        out.writeString(phone);
        out.writeString(email);
        out.writeString(photo);
        out.writeByte((byte) (active ? 1 : 0));
        out.writeString(code);
        out.writeInt(size);
        out.writeString(note);
        // The three trailing flags are written as bytes, 1 for true and 0 for false.
        out.writeByte((byte) (featured ? 1 : 0));
        out.writeByte((byte) (visible ? 1 : 0));
        out.writeByte((byte) (archived ? 1 : 0));
    }

    public static final Parcelable.Creator<TransactionData> CREATOR
            = new Parcelable.Creator<TransactionData>() {
        // The platform calls this through the CREATOR field to rebuild an instance from the
        // Parcel.
        public TransactionData createFromParcel(Parcel in) {
            return new TransactionData(in);
        }

        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };

    public TransactionData(Parcel in) {
        name = in.readString();
        city = in.readString();
        country = in.readString();
        phone = in.readString();
        email = in.readString();
        photo = in.readString();
        // Any nonzero byte reads as true.
        active = (in.readByte() != 0);
        code = in.readString();
        size = in.readInt();
        note = in.readString();
        featured = (in.readByte() != 0);
        visible = (in.readByte() != 0);
        archived = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors.
        return 0;
    }

    //endregion

}
