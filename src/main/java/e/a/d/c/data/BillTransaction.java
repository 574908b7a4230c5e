package e.a.d.c.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable bill-payment transaction, as the history rows and the receipt show it.
 */
public class BillTransaction implements Parcelable {
    public String transactionId, time, status, mobile, aadhaar, refTxnId, serviceCharge, inputParamName, inputParamValue,
            billDate, category, billerName, customerMobileNumber, agentServiceCharge, additionalLabel, additionalValue;
    public double amount;

    public BillTransaction() {}

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{transactionId, time, status, mobile, aadhaar, refTxnId, serviceCharge, inputParamName,
                inputParamValue, billDate, category, billerName, customerMobileNumber, agentServiceCharge, additionalLabel, additionalValue});
        parcel.writeDouble(this.amount);
    }

    /**
     * Reads the strings in the order writeToParcel writes them, then the amount.
     */
    public BillTransaction(android.os.Parcel in) {
        String[] s = in.createStringArray();
        transactionId = s[0]; time = s[1]; status = s[2]; mobile = s[3]; aadhaar = s[4]; refTxnId = s[5]; serviceCharge = s[6];
        inputParamName = s[7]; inputParamValue = s[8]; billDate = s[9]; category = s[10]; billerName = s[11];
        customerMobileNumber = s[12]; agentServiceCharge = s[13]; additionalLabel = s[14]; additionalValue = s[15];
        this.amount = in.readDouble();
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BillTransaction> CREATOR = new Parcelable.Creator() {
   public Object createFromParcel(Parcel source) {
       return new BillTransaction(source);
    }

   public Object[] newArray(int size) {
       return new BillTransaction[size];
      }
   };
}
