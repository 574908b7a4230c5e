/*
 * Parcelable record of an id, a name and an int amount.
 */
package e.a.d.c.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedBiller implements Parcelable {
    public int amount;
    public int id;
    public String name;

    public SelectedBiller() {}

    /**
     * Written as id, name, amount, which differs from the field declaration order.
     * SelectedBiller(Parcel) reads exactly this sequence, so reorder both or neither.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeInt(this.amount);
    }

    public SelectedBiller(android.os.Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.amount = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR restores instances through the parcel constructor and allocates typed arrays.
     */
    public static final Parcelable.Creator<SelectedBiller> CREATOR = new Parcelable.Creator() {
   public Object createFromParcel(Parcel source) {
       return new SelectedBiller(source);
    }

   public Object[] newArray(int size) {
       return new SelectedBiller[size];
      }
   };
}
