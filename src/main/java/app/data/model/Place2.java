package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel order is name, address, latitude, longitude, which differs from the declaration
 * order.
 */
public class Place2 implements Parcelable {

    public String address;

    public double latitude;

    public double longitude;

    public String name;

    public Place2() {
    }

    /**
     * Constructs a {@code Place2} object from a {@link Parcel}.
     *
     * @param in the Parcel containing the data
     */
    public Place2(Parcel in) {
        // Must read the four values in exactly the order writeToParcel writes them.
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keep this sequence matched to Place2(Parcel). Swapping latitude and longitude in only
        // one place gives no error; the two values simply trade places.
        out.writeString(name);
        out.writeString(address);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    /**
     * Creator of Place2 objects from a Parcel.
     */
    public static final Creator<Place2> CREATOR = new Creator<Place2>() {
        @Override
        public Place2 createFromParcel(Parcel in) {
            return new Place2(in);
        }

        @Override
        public Place2[] newArray(int size) {
            return new Place2[size];
        }
    };
}
