/*
 * Booking data passed between Android components as a Parcelable. writeToParcel flattens the
 * fields into a Parcel, and the Parcel constructor reads them back in the same order. CREATOR is
 * how the platform calls that constructor and allocates arrays.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Booking implements Parcelable {

    public int id;

    public String title;

    public int quantity;

    public double price;

    public String status;

    public int seats;

    public String start;

    public String end;

    public String location;

    public boolean confirmed;

    public boolean paid;

    public String notes;

    public String contact;

    public String reference;

    /**
     * Default constructor. Initializes an empty booking.
     */
    public Booking() {}

    /**
     * Serialization constructor from a Parcel.
     *
     * @param in the Parcel to read data from
     */
    public Booking(Parcel in) {
        // Reads must follow writeToParcel's order exactly, because a Parcel keeps no field names;
        // swapping two reads would silently misassign values or misread their types.
        id = in.readInt();
        title = in.readString();
        quantity = in.readInt();
        price = in.readDouble();
        status = in.readString();
        seats = in.readInt();
        start = in.readString();
        end = in.readString();
        location = in.readString();
        // Booleans travel as bytes and any nonzero byte counts as true, so the 1 written for a
        // confirmed booking reads back as true.
        confirmed = in.readByte() != 0;
        paid = in.readByte() != 0;
        notes = in.readString();
        contact = in.readString();
        reference = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeInt(quantity);
        out.writeDouble(price);
        out.writeString(status);
        out.writeInt(seats);
        out.writeString(start);
        out.writeString(end);
        out.writeString(location);
        // True is written as byte 1 and false as 0, which the constructor's nonzero test turns
        // back into booleans.
        out.writeByte((byte) (confirmed ? 1 : 0));
        out.writeByte((byte) (paid ? 1 : 0));
        out.writeString(notes);
        out.writeString(contact);
        out.writeString(reference);
    }

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
