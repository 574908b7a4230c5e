/*
 * Notification data passed between Android components as a Parcelable. Its read, pinned and
 * promotional flags default to false. writeToParcel flattens the object into a Parcel and the
 * Parcel constructor rebuilds it, while CREATOR lets the platform call that constructor and
 * allocate arrays.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification2 implements Parcelable {

    public int id;
    public String sender;
    public String receiver;
    public String message;
    public String timestamp;
    public String title;
    public String category;
    public String link;
    public boolean read = false;
    public boolean pinned = false;
    /**
     * True for offers (the Promotional tab), false for notices (the Informational tab).
     */
    public boolean promotional = false;

    //--------------------------------------------------------------
    // region Parcelable
    //--------------------------------------------------------------

    public Notification2(){
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This sequence must match Notification2(Parcel) exactly: id, title, message, read,
        // sender, receiver, timestamp, pinned, category, link, promotional.
        out.writeInt(id);
        out.writeString(title);
        out.writeString(message);
        // Each flag goes out as byte 1 for true and 0 for false.
        out.writeByte((byte) (read ? 1 : 0));
        out.writeString(sender);
        out.writeString(receiver);
        out.writeString(timestamp);
        out.writeByte((byte) (pinned ? 1 : 0));
        out.writeString(category);
        out.writeString(link);
        out.writeByte((byte) (promotional ? 1 : 0));
    }

    /**
     * Parcelable needs this public static field named CREATOR, and createFromParcel only hands off
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<Notification2> CREATOR = new Parcelable.Creator<Notification2>() {
        public Notification2 createFromParcel(Parcel in) {
            return new Notification2(in);
        }

        public Notification2[] newArray(int size) {
            return new Notification2[size];
        }
    };

    /**
     * Adding a field means adding it at the same position here and in writeToParcel, or every
     * later value shifts.
     */
    public Notification2(Parcel in) {
        id = in.readInt();
        title = in.readString();
        message = in.readString();
        // Any nonzero byte reads as true, so the 1 written for a read notification restores true.
        read = (in.readByte() != 0);
        sender = in.readString();
        receiver = in.readString();
        timestamp = in.readString();
        pinned = (in.readByte() != 0);
        category = in.readString();
        link = in.readString();
        promotional = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors.
        return 0;
    }

    //endregion

}
