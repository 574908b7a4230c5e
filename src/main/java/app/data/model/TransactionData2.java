/*
 * Carries the 23 string fields of one card transaction result through a Parcel as a single string
 * array. values() fixes the order, writeToParcel writes exactly that array, and the Parcel
 * constructor unpacks it by position. For example, amount sits at index 9 and balance at index 22.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card transaction's result as the receipt shows it; writeToParcel and the Parcel constructor
 * keep the same field order.
 */
public class TransactionData2 implements Parcelable {
    public String transactionId, subtitle, date, time, mid, tid, batchNo, invoiceNo, tranType, amount, tranStatus, status;
    public String authCode, rrn, cardNumber, cardType, tvr, tsi, applIdentifier, applName, responseCode, referenceNumber, balance;

    public TransactionData2() {
    }

    /**
     * Lists every field in parcel order. A new field must be added here and read at the same index
     * in the Parcel constructor, or it is lost or lands in the wrong field on the way through.
     */
    public String[] values() {
        return new String[]{transactionId, subtitle, date, time, mid, tid, batchNo, invoiceNo, tranType, amount, tranStatus, status,
                authCode, rrn, cardNumber, cardType, tvr, tsi, applIdentifier, applName, responseCode, referenceNumber, balance};
    }

    public TransactionData2(Parcel in) {
        // Expects the array that writeToParcel wrote. An array with fewer than 23 entries makes
        // the indexing below throw ArrayIndexOutOfBoundsException.
        String[] v = in.createStringArray();
        transactionId = v[0]; subtitle = v[1]; date = v[2]; time = v[3]; mid = v[4]; tid = v[5]; batchNo = v[6]; invoiceNo = v[7];
        tranType = v[8]; amount = v[9]; tranStatus = v[10]; status = v[11]; authCode = v[12]; rrn = v[13]; cardNumber = v[14];
        cardType = v[15]; tvr = v[16]; tsi = v[17]; applIdentifier = v[18]; applName = v[19]; responseCode = v[20];
        referenceNumber = v[21]; balance = v[22];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionData2> CREATOR = new Creator<TransactionData2>() {
        @Override
        public TransactionData2 createFromParcel(Parcel in) {
            return new TransactionData2(in);
        }

        @Override
        public TransactionData2[] newArray(int size) {
            return new TransactionData2[size];
        }
    };
}
