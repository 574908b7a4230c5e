package aeps.sdk.core.app.rdservice;

/** A fingerprint capture (PID_DATA): its result code and text, session key and encrypted data. */
public class PidData {
    /**
     * Filled by PidParser.parsePidData; a field stays null when its element or attribute is
     * missing.
     */
    public String errCode, errInfo, sessionKey, ci, dataType;
    public String dpId, rdsId, rdsVer, dc, mi, mc;
}
