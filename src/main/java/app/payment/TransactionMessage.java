/*
 * Maps a result code to one of three constants. Because enum constants are shared, the json, data
 * and message fields hold whatever reply was assigned to them last.
 */
package app.payment;

import org.json.JSONObject;

/**
 * The vendor host's reply, keyed by its "result" code; "success" and "DA" count as success.
 */
public enum TransactionMessage {
    SUCCESS("success"), DA("DA"), FAILURE("failure");

    public final String tag;
    public JSONObject json;
    public JSONObject data;
    public String description;
    public String message;

    TransactionMessage(String tag) {
        this.tag = tag;
    }

    /**
     * Matching ignores case, and an unknown or null code gives FAILURE.
     */
    public static TransactionMessage fromCode(String code) {
        for (TransactionMessage value : values()) {
            if (value.tag.equalsIgnoreCase(code)) return value;
        }
        return FAILURE;
    }

    public JSONObject getData() {
        return data;
    }

    public String getMessage() {
        return data == null ? "" : data.optString("message");
    }
}
