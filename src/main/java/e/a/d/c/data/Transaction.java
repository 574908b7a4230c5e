/*
 * Parcelable transaction summary with an id, count, status, title and date, each held as an int or
 * a string.
 */
package e.a.d.c.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {
    public int id;
    public int count;
    public String status;
    public String title;
    public String date;

    public Transaction() {}

    /**
     * Written as id, title, count, date, status. The parcel constructor reads the same order, and
     * a mismatch would shift strings and ints into the wrong fields.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.title);
        parcel.writeInt(this.count);
        parcel.writeString(this.date);
        parcel.writeString(this.status);
    }

    public Transaction(android.os.Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.count = in.readInt();
        this.date = in.readString();
        this.status = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds instances through the parcel constructor.
     */
    public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator() {
   public Object createFromParcel(Parcel source) {
       return new Transaction(source);
    }

   public Object[] newArray(int size) {
       return new Transaction[size];
      }
   };
}
