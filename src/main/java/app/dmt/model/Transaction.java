/*
 * Holds one money-transfer leg, filled by ResponseParser.transaction and passed between screens
 * through a Parcel. The Parcel constructor reads, and writeToParcel writes, all thirty fields in
 * declaration order. Both use readDouble and writeDouble for amount and serviceCharge and string
 * calls for the rest. Adding or moving a field therefore means changing both methods at the same
 * position.
 */
package app.dmt.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One leg of a money transfer as the history, search and receipt show it. Parcelable so it can travel in a Bundle; the write order must match the read order. */
public class Transaction implements Parcelable {
    public String transactionId;
    public String dateTime;
    /**
     * Third item in the parcel, written as a double. ResponseParser.transaction sets it to 0 when
     * the amount is missing or not a number.
     */
    public double amount;
    /**
     * Holds the status in words, or the numeric status_id when the row came from
     * ResponseParser.parseTransactions.
     */
    public String status;
    public String senderName;
    public String senderMobile;
    public String beneficiaryName;
    public String accountNumber;
    public String bankName;
    public String ifscCode;
    public String agentName;
    public String referenceNo;
    /**
     * ResponseParser.transaction fills this from reference_id, not from any agent field.
     */
    public String agentId;
    public String channel;
    /**
     * ResponseParser.transaction reads the same keys for several pairs of fields: transactionTime
     * and dateTime, mobileNumber and senderMobile, aadhaarNumber and accountNumber, refTxnId and
     * referenceNo. Objects built there therefore hold equal values in each pair.
     */
    public String transactionTime;
    public String mobileNumber;
    public String aadhaarNumber;
    public String refTxnId;
    public double serviceCharge;
    /**
     * Of the eight commission fields, ResponseParser.transaction sets only commissionType and
     * firstCommission. The other six stay null in the objects it builds.
     */
    public String commissionType;
    public String firstCommissionType;
    public String secondCommissionType;
    public String thirdCommissionType;
    public String fourthCommissionType;
    public String firstCommission;
    public String secondCommission;
    public String thirdCommission;
    public String fourthCommission;
    public String type;
    public String description;

    public Transaction() {
    }

    /**
     * The two readDouble calls must stay at the positions of amount and serviceCharge. Reading a
     * string where a double was written would misread that field and every field after it.
     */
    protected Transaction(Parcel in) {
        transactionId = in.readString();
        dateTime = in.readString();
        amount = in.readDouble();
        status = in.readString();
        senderName = in.readString();
        senderMobile = in.readString();
        beneficiaryName = in.readString();
        accountNumber = in.readString();
        bankName = in.readString();
        ifscCode = in.readString();
        agentName = in.readString();
        referenceNo = in.readString();
        agentId = in.readString();
        channel = in.readString();
        transactionTime = in.readString();
        mobileNumber = in.readString();
        aadhaarNumber = in.readString();
        refTxnId = in.readString();
        serviceCharge = in.readDouble();
        commissionType = in.readString();
        firstCommissionType = in.readString();
        secondCommissionType = in.readString();
        thirdCommissionType = in.readString();
        fourthCommissionType = in.readString();
        firstCommission = in.readString();
        secondCommission = in.readString();
        thirdCommission = in.readString();
        fourthCommission = in.readString();
        type = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        dest.writeString(dateTime);
        dest.writeDouble(amount);
        dest.writeString(status);
        dest.writeString(senderName);
        dest.writeString(senderMobile);
        dest.writeString(beneficiaryName);
        dest.writeString(accountNumber);
        dest.writeString(bankName);
        dest.writeString(ifscCode);
        dest.writeString(agentName);
        dest.writeString(referenceNo);
        dest.writeString(agentId);
        dest.writeString(channel);
        dest.writeString(transactionTime);
        dest.writeString(mobileNumber);
        dest.writeString(aadhaarNumber);
        dest.writeString(refTxnId);
        dest.writeDouble(serviceCharge);
        dest.writeString(commissionType);
        dest.writeString(firstCommissionType);
        dest.writeString(secondCommissionType);
        dest.writeString(thirdCommissionType);
        dest.writeString(fourthCommissionType);
        dest.writeString(firstCommission);
        dest.writeString(secondCommission);
        dest.writeString(thirdCommission);
        dest.writeString(fourthCommission);
        dest.writeString(type);
        dest.writeString(description);
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
