package e.a.d.c.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable biller of a category and state; mode "MANDATORY" means its bill is fetched before it
 * is paid.
 */
public class Biller implements Parcelable {
    public int id;
    public String name;
    public String code;
    public String mode;
    public String billerName;
    public String iconUrl;

    public Biller() {}

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.code);
        parcel.writeString(this.mode);
        parcel.writeString(this.billerName);
        parcel.writeString(this.iconUrl);
    }

    public Biller(android.os.Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.mode = in.readString();
        this.billerName = in.readString();
        this.iconUrl = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Biller> CREATOR = new Parcelable.Creator() {
   public Object createFromParcel(Parcel source) {
       return new Biller(source);
    }

   public Object[] newArray(int size) {
       return new Biller[size];
      }
   };
}
