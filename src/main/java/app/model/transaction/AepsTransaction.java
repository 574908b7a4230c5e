/*
 * Holds one AEPS transaction as 29 public string fields and moves it between Android components
 * through a Parcel. Writing packs every field into a single string array in declaration order
 * through values(). Reading unpacks that array in the same order in the package-private Parcel
 * constructor, which CREATOR calls. The two lists must stay aligned position by position, because
 * nothing in the parcel names the fields.
 */
package app.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

/** An AEPS transaction as the initiate call and the history list return it. */
public class AepsTransaction implements Parcelable {
    public String transactionId, statusId, bankRrn, mobile, bankName, balanceAmount, transactionType, message, statusName,
            aadharNumber, insertedOn, amount, superDistributorTds, masterDistributorTds, distributorTds, agentTds, userId,
            superDistributorId, masterDistributorId, distributorId, agentId, superDistributorCommission,
            masterDistributorCommission, distributorCommission, agentCommission, currentBalance, discount,
            miniStatementStructureModel, remark;

    public AepsTransaction() {
    }

    /**
     * Fixes the wire order: index 0 is transactionId and index 28 is remark. A field added here
     * must be read at the same index in the Parcel constructor.
     */
    String[] values() {
        return new String[]{transactionId, statusId, bankRrn, mobile, bankName, balanceAmount, transactionType, message, statusName,
                aadharNumber, insertedOn, amount, superDistributorTds, masterDistributorTds, distributorTds, agentTds, userId,
                superDistributorId, masterDistributorId, distributorId, agentId, superDistributorCommission,
                masterDistributorCommission, distributorCommission, agentCommission, currentBalance, discount,
                miniStatementStructureModel, remark};
    }

    AepsTransaction(Parcel in) {
        String[] v = in.createStringArray();
        int i = 0;
        transactionId = v[i++]; statusId = v[i++]; bankRrn = v[i++]; mobile = v[i++]; bankName = v[i++]; balanceAmount = v[i++];
        transactionType = v[i++]; message = v[i++]; statusName = v[i++]; aadharNumber = v[i++]; insertedOn = v[i++]; amount = v[i++];
        superDistributorTds = v[i++]; masterDistributorTds = v[i++]; distributorTds = v[i++]; agentTds = v[i++]; userId = v[i++];
        superDistributorId = v[i++]; masterDistributorId = v[i++]; distributorId = v[i++]; agentId = v[i++];
        superDistributorCommission = v[i++]; masterDistributorCommission = v[i++]; distributorCommission = v[i++];
        // The last read leaves i unincremented because remark, at index 28, is the final slot.
        agentCommission = v[i++]; currentBalance = v[i++]; discount = v[i++]; miniStatementStructureModel = v[i++]; remark = v[i];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(values());
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries only strings and no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; Android calls it to rebuild single instances and
     * arrays when unparcelling.
     */
    public static final Creator<AepsTransaction> CREATOR = new Creator<AepsTransaction>() {
        @Override
        public AepsTransaction createFromParcel(Parcel in) {
            return new AepsTransaction(in);
        }

        @Override
        public AepsTransaction[] newArray(int size) {
            return new AepsTransaction[size];
        }
    };
}
