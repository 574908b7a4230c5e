/*
 * Plain data holder pairing an account's id with its display name.
 */
package app.dmt.model;

public class AccountInfo {

    public String accountId;
    public String accountName;

}
