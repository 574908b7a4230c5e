package aeps.sdk.core.app.rdservice;

/** The RD service's state, from its RD_SERVICE_INFO reply (RDService@status, READY when usable). */
public class RdServiceResponse {
    /**
     * Either field is null when the RDService element lacks that attribute.
     */
    public String status;
    public String info;
}
