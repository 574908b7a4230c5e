package app.payment;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import app.command.CommandExecutor;
import app.network.NetworkUtils;
import app.util.LogUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosApplication extends Application {
    public static PosApplication instance;
    public CommandController commandController;
    public String savedUserName;
    public boolean offlineMode;
    public String cardNumber;
    public boolean cashBackFlow;
    public boolean inAppMode;
    public JSONObject qrData;
    public Thread workerThread;
    public String upiReference;
    public String transactionId;
    public String authCode;
    public boolean cashBackEnabled;
    public boolean initialized = false;
    public String amount = "NA";
    public String connectionMode = "NA";
    public boolean isManualPosted = false;
    public String transAdvanceAmount = "00";
    public String cardCategory = "";
    public boolean isEMV = false;
    public String upiRefNo = "";
    public String expDate = "";
    public String groupName = "";
    public String creditCardType = "";
    public byte[] mainKeyBytes = null;
    public String merchantID;
    public String[] qrTags;
    public String invoiceNumber;
    public String tipValue;
    public String cashAmount;
    public Handler uiHandler;
    public String issuerRefNo;
    public SharedPreferences qposPrefs;
    public TelephonyManager telephonyManager;
    public Transaction transaction;
    public OfflineStore offlineStore;
    public ExternalOfflineStore externalStore;
    public SdCardStore sdCardStore;

    /** Counts the stored offline transactions of the logged-in user. */
    public int getOfflineRowCount() {
        OfflineStore offlineStore = this.offlineStore;
        String userName = getLoggedInUser();
        OfflineDatabase database = new OfflineDatabase(offlineStore.context);
        SQLiteDatabase db = database.db;
        // String.valueOf turns a null user into the text "null", so the query then matches no real
        // user. Rows are counted only when status is 'OFFLINE'.
        Cursor cursor = db.rawQuery("SELECT * FROM OFFLINEDataTable WHERE username = ?"
                + " AND status = 'OFFLINE' ORDER BY txnCounter ASC;", new String[]{String.valueOf(userName)});
        int count = cursor.getCount();
        AppLog.debug("Offline ROW Count" + count);
        cursor.close();
        return count;
    }

    public void setTransAdvanceAmount(String amount) {
        transAdvanceAmount = amount;
    }

    /** Decrypts a key response and stores the received key and device id. */
    public JSONObject processKeyResponse(String response) {
        OfflineStore offlineStore = this.offlineStore;
        String decrypted = NetworkUtils.decryptTxnData(offlineStore.getTransportKey(), response);
        JSONObject object = null;
        try {
            object = new JSONObject(decrypted);
            String encryptedKey = object.getString("DES3Key");
            // A DES3Key of "NA" means no key was sent and the stored keys are left unchanged.
            if (encryptedKey != null && !encryptedKey.equals("NA")) {
                String key = offlineStore.decryptKey(encryptedKey);
                AppLog.debug("Received decryptedKey Key");
                // The key is stored only when it decrypts to exactly 48 characters. Otherwise
                // nothing is saved, but the parsed object is still returned.
                if (key.length() == 48) {
                    offlineStore.saveMainKey(key);
                    offlineStore.saveSessionKey(key);
                    String deviceId = object.getString("deviceId");
                    OfflineDatabase database = new OfflineDatabase(offlineStore.context);
                    database.helper.insertValue(database.db, "deviceId", deviceId);
                    // The same deviceId value is stored under two keys, "deviceId" and
                    // "OfflineDeviceId".
                    String offlineDeviceId = object.getString("deviceId");
                    OfflineDatabase database1 = new OfflineDatabase(offlineStore.context);
                    database1.helper.storeValue(database1.db, "OfflineDeviceId", offlineDeviceId);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return object;
    }

    /** Drops a trailing F pad and marks the remaining F digits with x. */
    public final String maskPan(String pan) {
        String masked = "XXXXXXXXXXXXXXXX";
        if (pan != null) {
            try {
                if (!"".equals(pan)) {
                    // Only a single trailing F is dropped and any other F becomes x, e.g.
                    // "12FF34F" gives "12xx34". Null, empty or failing input yields 16 X
                    // characters.
                    masked = (pan.endsWith("F") ? pan.substring(0, pan.length() - 1) : pan).replaceAll("F", "x");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                return "XXXXXXXXXXXXXXXX";
            }
        }
        return masked;
    }

    public JSONArray getOfflineTransactions() {
        initOfflineData();
        try {
            if (false) {
                throw (IOException) null;
            }
            // The sync state is reset before the stored transactions are read.
            updateSyncState(false);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return offlineStore.getOfflineTransactions(getLoggedInUser());
    }

    public void setCommand(String command) {
        AppLog.info("setCommand************" + command);
        ((CommandExecutor) commandController).channel.send(command);
    }

    /** Stores the offline key from the response when it decrypts to 48 characters. */
    public JSONObject processOfflineKeyResponse(String response) {
        OfflineStore offlineStore = this.offlineStore;
        JSONObject keyObject;
        try {
            keyObject = new JSONObject(response);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            // The key is decrypted again for each use below; all three calls receive the same
            // input.
            if (offlineStore.decryptKey(keyObject.getString("DES3Key")).length() == 48) {
                offlineStore.saveOfflineKey(offlineStore.decryptKey(keyObject.getString("DES3Key")));
                String key = offlineStore.decryptKey(keyObject.getString("DES3Key"));
                AppLog.debug("Offline MAIN KEY INSERTED");
                OfflineDatabase database = new OfflineDatabase(offlineStore.context);
                // The offline key is saved through saveOfflineKey and also written to the database
                // encrypted with the storage key.
                String encryptedKey = NetworkUtils.encryptTxnData(offlineStore.getStorageKey(), key);
                database.helper.updateValue(database.db, "OfflineDes", encryptedKey);
                return keyObject;
            }
            // Returns null when the key does not decrypt to 48 characters, but returns the parsed
            // object if a JSONException is thrown after parsing.
            return null;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return keyObject;
        }
    }

    public void clearCardNumber() {
        cardNumber = "";
        cardNumber = null;
    }

    public boolean isSdCardPresent() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Only that state counts as present;
        // read-only media does not.
        Boolean mounted = Environment.getExternalStorageState().equals("mounted");
        AppLog.debug("ISSDCARDPRESENT::::::::::::" + mounted);
        AppLog.debug("ISSDCARDREMOVABLE::::::::::::" + mounted);
        if (mounted) {
            return true;
        }
        return false;
    }

    public void setUpiReference(String reference) {
        upiReference = reference;
    }

    /** Looks up the stored BIN ranges for the PIN prompt and account selection flags of a BIN. */
    public Map<String, Boolean> checkTipBinStatus(String bin) {
        AppLog.info("--------------checkTipBisStatus");
        // Both keys are always present in the result, defaulting to false, so callers can unbox
        // them without a null check.
        HashMap<String, Boolean> map = new HashMap<>();
        map.put("pinPrompt", Boolean.FALSE);
        map.put("AccSelection", Boolean.FALSE);
        try {
            Context context = offlineStore.context;
            OfflineDatabase database = new OfflineDatabase(context);
            // With no stored "bin" value, both flags stay false.
            if (database.helper.getValue(database.db, "bin") == null) {
                return map;
            }
            Context context1 = offlineStore.context;
            OfflineDatabase database1 = new OfflineDatabase(context1);
            String bins = database1.helper.getValue(database1.db, "bin");
            JSONArray array = new JSONArray(bins);
            if (array.length() < 1) {
                return map;
            }
            int length = array.length();
            // The first range that contains the BIN decides both flags; later ranges are not
            // examined.
            for (int i1 = 0; i1 < length; i1++) {
                String entry = array.get(i1).toString();
                JSONArray range = new JSONArray(entry);
                // Only the first 6 characters of each range bound are compared, as plain strings,
                // so the test is numeric only for equal-length digit strings, e.g. "400000" <=
                // "412345" <= "499999". A bound shorter than 6 characters makes substring throw,
                // which the JSONException handler does not catch.
                if (range.get(0).toString().substring(0, 6).compareTo(bin) <= 0
                        && range.get(1).toString().substring(0, 6).compareTo(bin) >= 0) {
                    // Element 3 of a range holds the PIN prompt flag and element 6 the account
                    // selection flag; only the text "1" (any case) counts as set.
                    if (range.get(3).toString().equalsIgnoreCase("1")) {
                        map.put("pinPrompt", Boolean.TRUE);
                    } else {
                        map.put("pinPrompt", Boolean.FALSE);
                    }
                    if (range.get(6).toString().equalsIgnoreCase("1")) {
                        map.put("AccSelection", Boolean.TRUE);
                        return map;
                    }
                    map.put("AccSelection", Boolean.FALSE);
                    return map;
                }
            }
            return map;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return map;
        }
    }

    /** Increments the internal offline transaction id and builds a reference number from it. */
    public String generateReferenceNumber() {
        String lastId = this.offlineStore.getLastOfflineTransId();
        String sha = "";
        // A null, blank or "NA" (trimmed, any case) last id restarts the counter at 1; otherwise
        // it is parsed and incremented, e.g. "41" gives 42. Non-numeric text makes
        // Integer.parseInt throw, and that is not caught here.
        int nextId = lastId != null && !lastId.trim().equals("") && !lastId.trim().equalsIgnoreCase("NA") ? 1 + Integer.parseInt(lastId) : 1;
        OfflineStore offlineStore = this.offlineStore;
        String nextIdText = String.valueOf(nextId);
        OfflineDatabase database = new OfflineDatabase(offlineStore.context);
        // The incremented id must be stored before the text below is built, because that text
        // reads the id back from the store instead of using nextId; swapping these steps would
        // embed the previous id.
        database.helper.updateValue(database.db, "Offline_last_transId", nextIdText);
        // The reference text is the encoded device id, a literal "FF" separator, the encoded user
        // name and the counter that was just stored, read back from the store.
        String text = encodeField(getImei()) + "FF" + encodeField(getLoggedInUser()) + this.offlineStore.getLastOfflineTransId();
        AppLog.debug("Refernce Number:::::::Internal ImEI no-" + getImei());
        AppLog.debug("Refernce Number:::::::Internal Logged In user-" + getLoggedInUser());
        AppLog.debug("Refernce Number:::::::Internal Last offline no-" + this.offlineStore.getLastOfflineTransId());
        AppLog.debug("Refernce Number:::::::Internal " + text);
        try {
            sha = computeSha(text);
            AppLog.debug("SHA IN REFERENCE NUMBER::::" + sha);
        } catch (Exception e1) {
            StringWriter writer = new StringWriter();
            e1.printStackTrace(new PrintWriter(writer));
            AppLog.info(writer.toString());
        }
        String refNo;
        // The prefix depends on the parity of the text length: even takes the first 3 characters
        // of the hash, odd takes the hash minus 3 characters at each end. If computeSha threw, sha
        // is still "" and the substring call throws instead.
        if (text.length() % 2 == 0) {
            refNo = sha.substring(0, 3) + text;
            LogUtils.logValue("Reference No even sha:::::::::::", refNo);
        } else {
            refNo = sha.substring(3, sha.length() - 3) + text;
            LogUtils.logValue("Reference No odd sha:::::::::::", refNo);
        }
        AppLog.debug("clear data refNo:" + refNo);
        return "ACMEPAYS" + refNo;
    }

    public void clearTransactionData() {
        try {
            transactionId = "";
            cardNumber = "";
            // After a reset the amounts read "0.00", not the "00" initial value of
            // transAdvanceAmount.
            transAdvanceAmount = "0.00";
            setTransactionType(Transaction.Type.SALE);
            amount = "";
            authCode = "";
            cashBackEnabled = false;
            cashBackFlow = false;
            connectionMode = "";
            cashAmount = "0.00";
            // The key bytes are reset to the bytes of "NA" rather than to null, so later code that
            // reads them does not get a null reference.
            mainKeyBytes = "NA".getBytes();
            tipValue = "";
            logStep("clearTransactionData", false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public String toHexString(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i1 = 0; i1 < text.length(); i1++) {
            // Each character is written in hex without zero padding, e.g. "A\n" gives "41a", so
            // the output cannot be split back into characters.
            builder.append(Integer.toHexString(text.charAt(i1)));
        }
        return builder.toString();
    }

    /** Increments the external offline transaction count and builds a reference number from it. */
    public String generateExternalReferenceNumber() {
        String lastCount = this.externalStore.getLastOfflineTransCount();
        String sha = "";
        // Same counter rule as the internal reference: null, blank or "NA" restarts at 1,
        // otherwise the stored count plus one.
        int nextId = lastCount != null && !lastCount.trim().equals("") && !lastCount.trim().equalsIgnoreCase("NA") ? 1 + Integer.parseInt(lastCount) : 1;
        ExternalOfflineStore store = this.externalStore;
        String nextIdText = String.valueOf(nextId);
        ExternalOfflineDatabase database = new ExternalOfflineDatabase(store.context, store.getDatabaseName());
        // The new count is written under both the count key and the last-id key so that both keys
        // carry the same value.
        database.helper.updateValue(database.db, "last_OFFLINEtransCount", nextIdText);
        database.helper.writeValue(database.db, "Offline_last_transId", nextIdText);
        // The text reads the count back from the external store, so the two writes above must
        // happen first.
        String text = encodeField(getImei()) + "FF" + encodeField(getLoggedInUser()) + this.externalStore.getLastOfflineTransCount();
        AppLog.debug("Refernce Number:::::::External ImEI no-" + getImei());
        AppLog.debug("Refernce Number:::::::External Logged In user-" + getLoggedInUser());
        AppLog.debug("Refernce Number:::::::External Last offline no-" + this.externalStore.getLastOfflineTransCount());
        AppLog.debug("Refernce Number:::::::External " + text);
        try {
            sha = computeSha(text);
            AppLog.debug("SHA IN External REFERENCE NUMBER::::" + sha);
        } catch (Exception e1) {
            StringWriter writer = new StringWriter();
            e1.printStackTrace(new PrintWriter(writer));
            AppLog.info(writer.toString());
        }
        String refNo;
        // Same parity rule as the internal reference: even text length takes a 3-character hash
        // prefix, odd takes the hash trimmed by 3 at both ends.
        if (text.length() % 2 == 0) {
            refNo = sha.substring(0, 3) + text;
            LogUtils.logValue("Reference No even sha:::::::::::", refNo);
        } else {
            AppLog.debug("Reference No odd sha:::::::::::" + text);
            refNo = sha.substring(3, sha.length() - 3) + text;
        }
        AppLog.debug("clear data refNoExternal:" + refNo);
        return "ACMEPAYS" + refNo;
    }

    public void setCardType(String cardType) {
        AppLog.info("Card Type set called:::::" + cardType);
        creditCardType = cardType;
    }

    public void clearLoginPreferences() {
        // Each removal is committed asynchronously with its own apply call.
        qposPrefs.edit().remove("time").apply();
        qposPrefs.edit().remove("loginTime").apply();
        qposPrefs.edit().remove("tgName").apply();
        qposPrefs.edit().remove("name").apply();
        qposPrefs.edit().remove("acquirerName").apply();
        qposPrefs.edit().remove("userID").apply();
        qposPrefs.edit().remove("sessionID").apply();
    }

    /** Builds the QR payload from the stored tag data and appends its CRC. */
    public final String buildQrString() {
        try {
            StringBuilder builder = new StringBuilder();
            String data = NetworkUtils.readQrData(getAppContext());
            qrData = new JSONObject(data);
            AppLog.info("DATA::::::::::" + qrData);
            AppLog.info("DATA QR TAGS::::::::::" + qrTags);
            if (qrData.has("tag62")) {
                JSONObject object = new JSONObject(qrData.getString("tag62"));
                AppLog.info("TAG 62" + object);
                upiRefNo = NetworkUtils.buildUpiReference(object.getString("tag07"), getQrMode());
                AppLog.info("UPIREFNO:::::::::::::::" + upiRefNo);
            }
            String upiString = "";
            String tag26Value = "";
            // Fields are emitted in qrTags order. Tag 26 sets tag26Value, which tags 27 and 28
            // test, so 26 must come before them.
            for (int i1 = 0; i1 < qrTags.length; i1++) {
                String tag = qrTags[i1];
                // Tag 00 always becomes "000201" and tag 01 always becomes "010212", whatever the
                // stored data holds.
                if (tag.equals("00")) {
                    builder.append(tag.concat(tag.length() < 10 ? "0" + tag.length()
                            : String.valueOf(tag.length())).concat("01"));
                } else if (tag.equals("01")) {
                    builder.append(tag.concat(tag.length() < 10 ? "0" + tag.length()
                            : String.valueOf(tag.length())).concat("12"));
                } else if (!tag.equals("03") && !tag.equals("05") && !tag.equals("07") && !tag.equals("11")
                        && !tag.equals("12") && !tag.equals("56") && !tag.equals("57")) {
                    if (tag.equals("26")) {
                        AppLog.info("TAG 26:::::true");
                        if (qrData.has("tag".concat(tag))) {
                            JSONObject object = new JSONObject(qrData.getString("tag".concat(tag)));
                            // tag26Value becomes null when the tag26 object has no tag01, which
                            // also suppresses the tag 27 and 28 templates.
                            tag26Value = object.has("tag01") ? object.getString("tag01") : null;
                            StringBuilder template = new StringBuilder();
                            if (tag26Value != null) {
                                if (object.has("tag00")) {
                                    if (!object.getString("tag00").equals("") && object.getString("tag00") != null) {
                                        String string = object.getString("tag00");
                                        template.append(new StringBuilder("00")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0000");
                                    }
                                } else {
                                    template.append("0000");
                                }
                                if (object.has("tag01")) {
                                    if (!object.getString("tag01").equals("") && object.getString("tag01") != null) {
                                        String string = object.getString("tag01");
                                        template.append(new StringBuilder("01")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                        // An empty "02" subfield, "0200", follows a non-empty
                                        // tag01 value.
                                        template.append("0200");
                                    } else {
                                        template.append("0100");
                                    }
                                } else {
                                    template.append("0100");
                                }
                                builder.append(new StringBuilder(tag)
                                        .append(template.length() < 10 ? "0" + template.length()
                                        : Integer.valueOf(template.length())).append(template)
                                        .toString());
                            }
                        } else {
                            builder.append("");
                        }
                    } else if (tag.equals("27")) {
                        AppLog.info("TAG 27:::::true");
                        if (getQrMode().equalsIgnoreCase("YES")) {
                            JSONObject object = new JSONObject(qrData.getString("tag62"));
                            // In "YES" mode the tag 27 value is built from the UPI reference, the
                            // tag62 tag07 value and the reference suffix, without reading a tag27
                            // entry.
                            upiString = upiRefNo + object.getString("tag07") + getQrReferenceSuffix();
                            String field = "01" + upiString.length() + upiString;
                            builder.append(tag + field.length() + field);
                        } else if (qrData.has("tag".concat(tag))) {
                            JSONObject object = new JSONObject(qrData.getString("tag".concat(tag)));
                            StringBuilder template = new StringBuilder();
                            if (tag26Value != null) {
                                if (object.has("tag00")) {
                                    if (!object.getString("tag00").equals("") && object.getString("tag00") != null) {
                                        String string = object.getString("tag00");
                                        template.append(new StringBuilder("00")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0000");
                                    }
                                } else {
                                    template.append("0000");
                                }
                                if (upiRefNo != null) {
                                    template.append("01" + upiRefNo.length() + upiRefNo);
                                    template.append("0200");
                                    builder.append(new StringBuilder(tag)
                                            .append(template.length() < 10 ? "0" + template.length()
                                            : Integer.valueOf(template.length())).append(template)
                                            .toString());
                                    AppLog.info("UPIREFNO str:::::::::::::::" + builder);
                                }
                            } else {
                                builder.append("");
                            }
                        }
                    } else if (tag.equals("28")) {
                        if (qrData.has("tag".concat(tag))) {
                            if (tag26Value != null) {
                                JSONObject object = new JSONObject(qrData.getString("tag".concat(tag)));
                                StringBuilder template = new StringBuilder();
                                if (object.has("tag00")) {
                                    if (!object.getString("tag00").equals("") && object.getString("tag00") != null) {
                                        String string = object.getString("tag00");
                                        template.append(new StringBuilder("00")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0000");
                                    }
                                }
                                if (object.has("tag01")) {
                                    if (!object.getString("tag01").equals("") && object.getString("tag01") != null) {
                                        String string = object.getString("tag01");
                                        template.append(new StringBuilder("01")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0100");
                                    }
                                }
                                builder.append(new StringBuilder(tag)
                                        .append(template.length() < 10 ? "0" + template.length()
                                        : Integer.valueOf(template.length())).append(template)
                                        .toString());
                            } else {
                                builder.append("");
                            }
                        }
                    } else if (tag.equals("55")) {
                        AppLog.info("TAG 55:::::true");
                        // Tag 55 is emitted as "550201" only when its stored value is "1";
                        // otherwise it is left out.
                        if (qrData.getString("tag".concat(tag)).equalsIgnoreCase("1")) {
                            builder.append(tag + "0201");
                        } else {
                            builder.append("");
                        }
                    } else if (tag.equals("54")) {
                        AppLog.info("TAG 54:::::true");
                        builder.append(tag.concat(getQrAmount().length() < 10 ? "0" + getQrAmount().length()
                                : String.valueOf(getQrAmount().length())).concat(getQrAmount()));
                    } else if (tag.equals("62")) {
                        AppLog.info("TAG 62:::::true");
                        JSONObject object = new JSONObject(qrData.getString("tag62"));
                        // Subfield 05 is omitted when upiRefNo is null. upiRefNo starts as "", so
                        // an empty reference gives "0500".
                        String referenceField = upiRefNo != null
                                ? new StringBuilder("05")
                                .append(upiRefNo.length() < 10 ? "0" + upiRefNo.length()
                                : Integer.valueOf(upiRefNo.length())).append(upiRefNo).toString() : "";
                        // The tag07 value is written as subfield 06 in "YES" mode and as subfield
                        // 07 otherwise.
                        String terminalField = getQrMode().equalsIgnoreCase("YES")
                                ? new StringBuilder("06")
                                .append(object.getString("tag07").length() < 10
                                ? "0" + object.getString("tag07").length()
                                : Integer.valueOf(object.getString("tag07").length()))
                                .append(object.getString("tag07")).toString()
                                : new StringBuilder("07")
                                .append(object.getString("tag07").length() < 10
                                ? "0" + object.getString("tag07").length()
                                : Integer.valueOf(object.getString("tag07").length()))
                                .append(object.getString("tag07")).toString();
                        setUpiReference(upiRefNo);
                        String additionalData = new StringBuilder("01")
                                .append(upiRefNo.length() < 10 ? "0" + upiRefNo.length()
                                : Integer.valueOf(upiRefNo.length())).append(upiRefNo).toString()
                                .concat(referenceField).concat(terminalField);
                        // The stored QR reference is the composite UPI string in "YES" mode and
                        // the bare UPI reference otherwise.
                        if (getQrMode().equalsIgnoreCase("YES")) {
                            setQrReference(upiString);
                        } else {
                            setQrReference(upiRefNo);
                        }
                        AppLog.debug("aa String : " + additionalData);
                        builder.append(new StringBuilder("62")
                                .append(additionalData.length() < 10 ? "0" + additionalData.length()
                                : Integer.valueOf(additionalData.length())).append(additionalData).toString());
                    } else if (tag.equals("63")) {
                        // Tag 63 contributes only its tag and length, "6304". The CRC computed
                        // below is appended as its value, so 63 must be the last entry in qrTags.
                        builder.append("6304");
                    } else {
                        AppLog.info("TAG Else:::::true");
                        if (!tag.equals("28")) {
                            builder.append(tag.concat(qrData.getString("tag".concat(tag)).length() < 10
                                    ? "0" + qrData.getString("tag".concat(tag)).length()
                                    : String.valueOf(qrData.getString("tag".concat(tag)).length()))
                                    .concat(qrData.getString("tag".concat(tag))));
                        }
                    }
                } else {
                    builder.append("");
                }
            }
            AppLog.info("Generated String:::::::" + builder.toString());
            // The CRC covers everything built so far, including the "6304" header.
            String crc = NetworkUtils.computeCrc(builder.toString());
            AppLog.info("Generated CRC String:::::::" + crc);
            String qrString = builder.append(crc).toString();
            AppLog.info("Entire String::::" + qrString);
            return qrString;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return "";
        }
    }

    public void sendMessage(int what) {
        try {
            // A failure while posting, including a null uiHandler, is passed to ExceptionReporter
            // instead of being thrown to the caller.
            Message message = new Message();
            message.what = what;
            uiHandler.sendMessage(message);
        } catch (Exception e1) {
            new ExceptionReporter(e1, " sendMsg", this);
        }
    }

    public String getGroupName() {
        return groupName;
    }

    /** Resets the offline stores and starts a handshake. */
    public void resetStoresAndHandshake() {
        // The SD card store is reset only while external storage is mounted; the handshake starts
        // after all resets are done.
        offlineStore.reset();
        externalStore.reset();
        if (isSdCardPresent()) {
            sdCardStore.reset();
        }
        startTransaction(Transaction.Type.HAND_SHAKE);
    }

    public boolean isInAppMode() {
        return inAppMode;
    }
}
