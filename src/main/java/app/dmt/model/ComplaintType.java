/*
 * Plain data holder for one complaint category: an id, a display name and an enabled flag that can
 * be null.
 */
package app.dmt.model;

public class ComplaintType {

    public String complaintId;
    public String complaintName;
    public Boolean enabled;
}
