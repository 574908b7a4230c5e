/*
 * Shipment details passed between Android components as a Parcelable. writeToParcel writes the
 * fields in an order that differs from their declaration order, and the Parcel constructor reads
 * them back in that same order. CREATOR lets the platform call that constructor and allocate
 * arrays.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Shipment implements Parcelable {

    public long id;

    public String trackingNumber;

    public String carrier;

    public String origin;

    public String destination;

    public String notes;

    public int quantity;

    public int count;

    public int step;

    public int stage;

    public int rate;

    public int width;

    public int height;

    public double cost;

    public double weight;

    /**
     * Default constructor initializing fields with zero values.
     */
    public Shipment() {
    }
    //--------------------------------------------------------------
    // region Parcelable
    //--------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order, not the declaration order, is the contract: Shipment(Parcel) must read
        // id, quantity, carrier, rate and the rest in exactly this sequence.
        out.writeLong(id);
        out.writeInt(quantity);
        out.writeString(carrier);
        out.writeInt(rate);
        out.writeString(trackingNumber);
        out.writeInt(stage);
        out.writeString(origin);
        out.writeDouble(weight);
        out.writeInt(count);
        out.writeDouble(cost);
        out.writeString(destination);
        out.writeInt(step);
        out.writeString(notes);
        out.writeInt(width);
        out.writeInt(height);
    }

    /**
     * The platform finds this field by the name CREATOR when it unmarshals a Shipment.
     */
    public static final Parcelable.Creator<Shipment> CREATOR
            = new Parcelable.Creator<Shipment>() {
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };

    public Shipment(Parcel in) {
        // Mirrors writeToParcel step for step. id is a long, so reading it with readInt would
        // leave four bytes unread and misalign every later value.
        id = in.readLong();
        quantity = in.readInt();
        carrier = in.readString();
        rate = in.readInt();
        trackingNumber = in.readString();
        stage = in.readInt();
        origin = in.readString();
        weight = in.readDouble();
        count = in.readInt();
        cost = in.readDouble();
        destination = in.readString();
        step = in.readInt();
        notes = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }

    //endregion
}
