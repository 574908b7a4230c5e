/*
 * Parcelable operator with an id and a name. Lists of this type fill the DataList argument that
 * OperatorSheet reads.
 */
package e.a.d.c.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Operator implements Parcelable {
    public int id;
    public String name;

    public Operator() {}

    /**
     * id is written before name, and the parcel constructor reads them in that same order.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
    }

    public Operator(android.os.Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Operator> CREATOR = new Parcelable.Creator() {
   public Object createFromParcel(Parcel source) {
       return new Operator(source);
    }

   public Object[] newArray(int size) {
       return new Operator[size];
      }
   };
}
