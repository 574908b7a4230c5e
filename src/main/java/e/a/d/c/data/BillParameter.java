/*
 * Parcelable description of one bill input field: its label, hint, input mode, length bounds,
 * mandatory flag, order and id.
 */
package e.a.d.c.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BillParameter implements Parcelable {
    public String hint;
    public int maxLength;
    public int minLength;
    public boolean mandatory;
    public int order;
    public String inputMode;
    public int paramId;
    public String label;

    public BillParameter() {
    }

    /**
     * Writes paramId, order, label, inputMode, mandatory, minLength, maxLength and hint. The
     * parcel constructor reads them back in exactly this order, so the two must change together.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(this.paramId);
        parcel.writeInt(this.order);
        parcel.writeString(this.label);
        parcel.writeString(this.inputMode);
        // The boolean is written as byte 1 or 0 and reads back as true for any nonzero byte.
        parcel.writeByte(this.mandatory ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.minLength);
        parcel.writeInt(this.maxLength);
        parcel.writeString(this.hint);
    }

    public BillParameter(android.os.Parcel in) {
        this.paramId = in.readInt();
        this.order = in.readInt();
        this.label = in.readString();
        this.inputMode = in.readString();
        this.mandatory = in.readByte() != 0;
        this.minLength = in.readInt();
        this.maxLength = in.readInt();
        this.hint = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The raw Creator lets parcel readers rebuild instances and allocate typed arrays.
     */
    public static final Parcelable.Creator<BillParameter> CREATOR = new Parcelable.Creator() {
   public Object createFromParcel(Parcel source) {
       return new BillParameter(source);
    }

   public Object[] newArray(int size) {
       return new BillParameter[size];
      }
   };
}
