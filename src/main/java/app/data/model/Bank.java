package app.data.model;

import android.os.Parcel;

/**
 * A net-banking bank of the payment gateway (code, name, logo); the same record as BankItem with
 * the gateway's logo.
 */
public class Bank extends BankItem {
    public String logoUrl;

    public Bank() {
    }

    public Bank(Parcel in) {
        // The BankItem fields are read first and logoUrl last, mirroring writeToParcel.
        super(in);
        logoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(logoUrl);
    }

    /**
     * This CREATOR hides BankItem's, so a Bank that is unparcelled comes back as a Bank with its
     * logo.
     */
    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };
}
