/*
 * Carries a bank's name, code and IFSC between screens through a Parcel, as three strings in that
 * fixed order. The Bank subclass calls this Parcel constructor and writeToParcel first and then
 * handles its own logoUrl, so its extra field always follows these three.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank picked in ChooseBankScreen and returned under "Bank".
 */
public class BankItem implements Parcelable {

    public String name;

    public String code;

    public String ifsc;

    public BankItem() {
    }

    public BankItem(Parcel in) {
        name = in.readString();
        code = in.readString();
        ifsc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(code);
        out.writeString(ifsc);
    }

    /**
     * Builds plain BankItem objects only, so a parcelled Bank must be read back through
     * Bank.CREATOR or its trailing logoUrl is never read.
     */
    public static final Creator<BankItem> CREATOR = new Creator<BankItem>() {
        @Override
        public BankItem createFromParcel(Parcel in) {
            return new BankItem(in);
        }

        @Override
        public BankItem[] newArray(int size) {
            return new BankItem[size];
        }
    };
}
