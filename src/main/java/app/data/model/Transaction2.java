/*
 * Transaction details, including a name and street address, passed between Android components as a
 * Parcelable. writeToParcel writes the fields in its own interleaved order, and the Parcel
 * constructor reads them back in that same order. CREATOR lets the platform rebuild single objects
 * and arrays.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction2 implements Parcelable {

    public int id;

    public int type;

    public String name;

    public int status;

    public int priority;

    public double amount;

    public int count;

    public String description;

    public String reference;

    public boolean active;

    public boolean verified;

    public String first;

    public String last;

    public String street;

    public String city;

    public String postal;

    /**
     * Default constructor initializing all fields with default/empty values.
     */
    public Transaction2() {
    }

    //--------------------------------------------------------------
    // region Parcelable
    //--------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This sequence is the format, since a Parcel stores no field names: Transaction2(Parcel)
        // must read id, type, name, count, amount and the rest in exactly this order.
        out.writeInt(id);
        out.writeInt(type);
        out.writeString(name);
        out.writeInt(count);
        out.writeDouble(amount);
        out.writeString(description);
        out.writeInt(status);
        out.writeString(reference);
        out.writeInt(priority);
        out.writeString(first);
        out.writeString(last);
        // Both flags become bytes, 1 for true and 0 for false.
        out.writeByte((byte) (active ? 1 : 0));
        out.writeByte((byte) (verified ? 1 : 0));
        out.writeString(street);
        out.writeString(city);
        out.writeString(postal);
    }

    /**
     * Unmarshalling finds this field by the name CREATOR, and it only hands off to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Transaction2> CREATOR
            = new Parcelable.Creator<Transaction2>() {
        public Transaction2 createFromParcel(Parcel in) {
            return new Transaction2(in);
        }

        public Transaction2[] newArray(int size) {
            return new Transaction2[size];
        }
    };

    public Transaction2(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        count = in.readInt();
        amount = in.readDouble();
        description = in.readString();
        status = in.readInt();
        reference = in.readString();
        priority = in.readInt();
        first = in.readString();
        last = in.readString();
        // Any nonzero byte counts as true, so a written 1 restores true.
        active = (in.readByte() != 0);
        verified = (in.readByte() != 0);
        street = in.readString();
        city = in.readString();
        postal = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    //endregion

}
