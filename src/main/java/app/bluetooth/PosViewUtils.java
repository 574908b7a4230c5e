/*
 * Static helpers for the card-reader flow, with no state of their own. Four append helpers each
 * add one value from PosApplication to a working builder, copy that builder's text onto a second
 * builder with a suffix, and return a fresh builder seeded with the next text. The send helpers
 * wrap numbers in an ApduCommandFrame for a BaseDevice, one of them also waiting for the reply.
 * The two post helpers queue result tasks on a Handler so they run on that Handler's thread.
 */
package app.bluetooth;

import android.os.Handler;

import app.payment.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.payment.PosApplication;

import common.codec.ByteUtils;

/**
 * The card-reader helpers of app.helpers.ViewUtils, moved here beside the reader code that they
 * drive so that ViewUtils builds without the card-reader SDK.
 */
public class PosViewUtils {
    /**
     * Order matters. The user id goes into o first, then all of o's text, not just the id, onto
     * append, then append2. The returned builder starts with j; for example, j "&lat=" gives a new
     * builder "&lat=" for the next helper.
     */
    public static StringBuilder appendUserId(PosApplication posApplication, StringBuilder o, StringBuilder append, String append2, String j) {
        o.append(posApplication.getUserId());
        append.append(o.toString());
        append.append(append2);
        return new StringBuilder(j);
    }

    public static StringBuilder appendLatitude(PosApplication posApplication, StringBuilder o, StringBuilder append, String j, String qrCodeString) {
        o.append(posApplication.getLatitude());
        append.append(o.toString());
        append.append(j);
        return new StringBuilder(qrCodeString);
    }

    public static StringBuilder appendLongitude(PosApplication posApplication, StringBuilder e, StringBuilder append, String append2, String j) {
        e.append(posApplication.getLongitude());
        append.append(e.toString());
        append.append(append2);
        return new StringBuilder(j);
    }

    public static StringBuilder appendSessionId(PosApplication posApplication, StringBuilder e, StringBuilder append, String append2, String j) {
        // Unlike its neighbours, this helper takes its value from decryptSessionId rather than
        // from a plain getter.
        e.append(posApplication.decryptSessionId());
        append.append(e.toString());
        append.append(append2);
        return new StringBuilder(j);
    }

    public static void enqueueRequest(int i, int j, int k, byte[] stripeBase64, BaseDevice transmitter) {
        transmitter.sendCommand(new ApduCommandFrame(i, j, k, stripeBase64));
    }

    public static void postTransactionResult(PosController posController, PosController.TransactionResult transactionResult, Handler handler) {
        handler.post(new TransactionResultTask(posController, transactionResult));
    }

    public static void postResponseKind(PosController posController, PosController.ResponseKind responseKind, Handler handler) {
        handler.post(new UpdateResultTask(posController, responseKind));
    }

    /**
     * Sends a frame with no data part, then passes timeoutMillis to receiveCommandWaitResult2 and
     * returns its reply, so the caller blocks while that call waits.
     */
    public static ApduResponse enqueueAndFetch(int i, int j, int k, BaseDevice transmitter, int timeoutMillis) {
        transmitter.sendCommand(new ApduCommandFrame(i, j, k));
        return transmitter.receiveCommandWaitResult2(timeoutMillis);
    }

    public static String appendConverted(int i, StringBuilder builderResult) {
        builderResult.append(ByteUtils.bytesToHex(ByteUtils.intToBytes(i)));
        return builderResult.toString();
    }

    /**
     * Hex of the reply bytes from oldLength up to the reply's full length.
     */
    public static String getConvertedValue(ApduResponse apduResponse, int oldLength) {
        return ByteUtils.bytesToHex(apduResponse.getSlice(oldLength, apduResponse.getLength()));
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The builder's text with the byte's decimal value and the suffix appended. */
    public static String appendToString(StringBuilder builder, byte value, String suffix) {
        // The cast gives the signed value, so byte 0xFF appends -1, not 255.
        return builder.append((int) value).append(suffix).toString();
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** high * factor + low + extra, e.g. a two-byte frame length plus its header bytes. */
    public static int combineLength(byte high, int factor, int low, int extra) {
        // high is a signed byte, so a value above 0x7F counts as negative. For example, high 1,
        // factor 256, low 4 and extra 3 give 263.
        return high * factor + low + extra;
    }

    /** A reply object that carries the message and result "failure". */
    public static JSONObject errorJson(String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("result", "failure");
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static void logValue(String label, String value) {
        Logger.logDebug(label + value);
    }
}
