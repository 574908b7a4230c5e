/*
 * Carries an agent's profile and sign-up details between screens as a Parcelable. The parcel
 * constructor and writeToParcel must read and write the same values in the same order: an int id,
 * a 26-entry string array, balance, coins, type id, rating, the KYC flag, the nullable active
 * status and two status ints. Getters and setters cover only the first group of profile fields;
 * the sign-up fields, the status fields and valid are read and written directly.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The agent's profile as the backend sends it and as UserMaster stores it.
 */
public class B2BUser implements Parcelable {

    public int userId;
    public String firstName, lastName, email, mobile, compCode, userType, stateId, latitude, longitude, logo;
    public double balance;
    public int coins, userTypeId, ratingId;
    public boolean kycCompleted;
    /**
     * True when the backend's answer held a user record; not stored.
     */
    public boolean valid;
    /**
     * Null when the backend has not set the account's status yet; 0 is inactive.
     */
    public Integer activeStatus;
    /**
     * Filled in by the sign-up steps; the bank fields come from ChooseBankScreen.
     */
    public String password, inviteCode, pincode, pincodeId, userPin, address, addressPincode, pan, dateOfBirth,
            businessName, gst, bankName, bankCode, ifsc, accountHolder, accountNumber;
    public int approvalStatus, kycStatus;

    /**
     * Leaves every string null, the numbers 0 and activeStatus null until the caller fills them.
     */
    public B2BUser() {
    }

    public B2BUser(Parcel in) {
        userId = in.readInt();
        // Positions 0 to 25 must follow the same order as the array in writeToParcel; a reordering
        // silently swaps values, and a shorter array throws ArrayIndexOutOfBoundsException.
        String[] texts = in.createStringArray();
        firstName = texts[0]; lastName = texts[1]; email = texts[2]; mobile = texts[3]; compCode = texts[4];
        userType = texts[5]; stateId = texts[6]; latitude = texts[7]; longitude = texts[8]; logo = texts[9];
        password = texts[10]; inviteCode = texts[11]; pincode = texts[12]; pincodeId = texts[13];
        userPin = texts[14]; address = texts[15]; addressPincode = texts[16]; pan = texts[17]; dateOfBirth = texts[18];
        businessName = texts[19]; gst = texts[20]; bankName = texts[21]; bankCode = texts[22]; ifsc = texts[23];
        accountHolder = texts[24]; accountNumber = texts[25];
        balance = in.readDouble();
        coins = in.readInt();
        userTypeId = in.readInt();
        ratingId = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false, so any non-zero value reads back
        // as true.
        kycCompleted = in.readInt() != 0;
        // readValue with Integer's class loader brings back null as null, which keeps the "status
        // not set" case that a plain int would turn into 0.
        activeStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        approvalStatus = in.readInt();
        kycStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keep this order matched to B2BUser(Parcel).
        out.writeInt(userId);
        // Null entries survive the trip through writeStringArray and createStringArray, so unset
        // sign-up fields stay null on the other side.
        out.writeStringArray(new String[]{firstName, lastName, email, mobile, compCode,
                userType, stateId, latitude, longitude, logo,
                password, inviteCode, pincode, pincodeId,
                userPin, address, addressPincode, pan, dateOfBirth,
                businessName, gst, bankName, bankCode, ifsc,
                accountHolder, accountNumber});
        out.writeDouble(balance);
        out.writeInt(coins);
        out.writeInt(userTypeId);
        out.writeInt(ratingId);
        out.writeInt(kycCompleted ? 1 : 0);
        // writeValue records the value's type alongside it, so both null and an Integer
        // round-trip; it must stay paired with readValue in the constructor.
        out.writeValue(activeStatus);
        out.writeInt(approvalStatus);
        // valid is not written, so an instance rebuilt from a parcel always has valid set to
        // false.
        out.writeInt(kycStatus);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special-content flags are reported.
        return 0;
    }

    /**
     * Used by the Android framework to rebuild single instances and typed arrays from a Parcel;
     * createFromParcel delegates to the parcel constructor.
     */
    public static final Creator<B2BUser> CREATOR = new Creator<B2BUser>() {
        @Override
        public B2BUser createFromParcel(Parcel in) {
            return new B2BUser(in);
        }

        @Override
        public B2BUser[] newArray(int size) {
            return new B2BUser[size];
        }
    };

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getCompCode() { return compCode; }
    public void setCompCode(String compCode) { this.compCode = compCode; }
    public double getBalance() { return balance; }
    public void setBalance(double balance) { this.balance = balance; }
    public int getCoins() { return coins; }
    public void setCoins(int coins) { this.coins = coins; }
    public int getUserTypeId() { return userTypeId; }
    public void setUserTypeId(int userTypeId) { this.userTypeId = userTypeId; }
    public boolean isKycComplete() { return kycCompleted; }
    public void setKycComplete(boolean kycComplete) { this.kycCompleted = kycComplete; }
    public int getRatingId() { return ratingId; }
    public void setRatingId(int ratingId) { this.ratingId = ratingId; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getStateId() { return stateId; }
    public void setStateId(String stateId) { this.stateId = stateId; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
}
