package app.dmt.model;

/** One raised complaint as the support list shows it. */
public class Complaint {
    /**
     * A field the backend omits or sends as null stays null.
     */
    public String time, complaintId, complaintType, transactionId, issueType, comments, status, resolution;
}
