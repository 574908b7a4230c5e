package e.a.d.c.data;

/**
 * One complaint of the support list.
 */
public class Complaint {
    public String time, status, complaintId, issueType, comments, transactionId, complaintType, resolution;
}
