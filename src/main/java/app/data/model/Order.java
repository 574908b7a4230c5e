/*
 * Holds order details plus document status fields. cancelled starts false and the other fields
 * keep Java defaults.
 */
package app.data.model;

public class Order {
    public int id;
    public String name;
    public String address;
    public int count;
    public boolean shipped;
    public boolean cancelled = false;
    // KYC document fields (kyc/get-user-kyc-documents, file/upload, kyc/update).
    public int status;
    public int documentId;
    public boolean active;
    public boolean rejected;


}
