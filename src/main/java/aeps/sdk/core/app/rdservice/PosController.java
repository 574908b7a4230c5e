package aeps.sdk.core.app.rdservice;

/** Builds the PID_OPTIONS XML that asks the RD service for a capture; blank values take the defaults. */
public class PosController {
    public static String fingerCount, fingerType, irisCount, format, version, posh, env;

    public String getPidOptions() {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"" + or(fingerCount, "1") + "\" fType=\"" + or(fingerType, "0")
                + "\" iCount=\"" + or(irisCount, "0") + "\" pCount=\"0\" format=\"" + or(format, "0") + "\" pidVer=\""
                + or(version, "2.0") + "\" timeout=\"10000\" posh=\"" + or(posh, "UNKNOWN") + "\" env=\"" + or(env, "P")
                + "\" /></PidOptions>";
    }

    static String or(String value, String defaultValue) {
        return value == null || value.trim().isEmpty() ? defaultValue : value;
    }
}
