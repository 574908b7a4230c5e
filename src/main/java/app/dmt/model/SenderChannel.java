/*
 * Parcelable holder for a sender channel's name, type and status, so a channel can be put into a
 * Bundle and passed between screens. CREATOR rebuilds each instance through the Parcel
 * constructor, which reads the fields back in the order writeToParcel wrote them.
 */
package app.dmt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SenderChannel implements Parcelable
{
    public String channelName;
    public int channelType;
    public int channelStatus;
    
    public SenderChannel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back by position, so this write order must match the read order in the
        // Parcel constructor exactly.
        dest.writeString(channelName);
        dest.writeInt(channelType);
        dest.writeInt(channelStatus);
    }
    
    public SenderChannel(Parcel parcel) {
        channelName = parcel.readString();
        channelType = parcel.readInt();
        channelStatus = parcel.readInt();
    }

    public static final Creator<SenderChannel> CREATOR = new Creator<SenderChannel>() {
        @Override
        public SenderChannel createFromParcel(Parcel in) {
            return new SenderChannel(in);
        }

        @Override
        public SenderChannel[] newArray(int size) {
            return new SenderChannel[size];
        }
    };

}
