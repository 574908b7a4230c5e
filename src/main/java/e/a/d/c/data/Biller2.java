/*
 * Parcelable biller record with id, type, code and name.
 */
package e.a.d.c.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Biller2 implements Parcelable {
    public int id;
    public int type;
    public String code;
    public String name;

    public Biller2() {}

    /**
     * Written as id, name, code, type, which is not the declaration order. Biller2(Parcel) reads
     * the same sequence, so any change must be made in both.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.code);
        parcel.writeInt(this.type);
    }

    public Biller2(android.os.Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.type = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds instances through the parcel constructor.
     */
    public static final Parcelable.Creator<Biller2> CREATOR = new Parcelable.Creator() {
   public Object createFromParcel(Parcel source) {
       return new Biller2(source);
    }

   public Object[] newArray(int size) {
       return new Biller2[size];
      }
   };
}
