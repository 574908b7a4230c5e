package aeps.sdk.core.app.rdservice;

/** The fingerprint device's identity, from the RD service's DEVICE_INFO reply. */
public class DeviceInfo {
    /**
     * Each field is the DeviceInfo attribute of the same name, null when absent.
     */
    public String dpId, rdsId, rdsVer, dc, mi, mc;
}
