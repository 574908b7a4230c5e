/*
 * MposHost: stand-in for the card reader SDK's vendor host, the payment processor that can't be had
 * here. It answers, under /api/mpos (the setting mpos.host.url), the steps the app's flow reaches, in
 * the SDK's wire format: form fields deviceId and requestMessage, the message "k=v|k=v|" 3DES
 * (DESede/ECB/PKCS5, Base64) under the terminal's main key, and a reply JSON encrypted the same way.
 * The handshake gives the terminal its id and main key, wrapped in the protocol's fixed transport key.
 * Payments are approved when the card's balance covers the amount and debit it; otherwise declined
 * with response code 51. A payment's answer carries what the receipt prints: the terminal's merchant
 * and terminal ids, batch and invoice numbers, the time, and the TVR, TSI and application of the
 * card's EMV data. State: the terminals and the test cards registered with card(...).
 */
package backend;

import static backend.BackendStub.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONException;
import org.json.JSONObject;

public final class MposHost {
    /** The protocol's fixed transport key (48 hex digits, "30" repeated). */
    static final String TRANSPORT_KEY = "30".repeat(24);
    private static final Map<String, Terminal> TERMINALS = new HashMap<>(); // deviceId -> terminal
    private static final Map<String, String> MERCHANTS = new HashMap<>(); // the merchant's phone (osId) -> merchant id
    private static final Map<String, Card> CARDS = new LinkedHashMap<>(); // PAN -> card
    private static final Map<String, JSONObject> PAYMENTS = new LinkedHashMap<>(); // transactionId -> request fields

    /** A test card: its number, expiry (YYMM), PIN and the balance of its account. */
    public static final class Card {
        public final String pan, expiry, pin;
        public double balance;

        Card(String pan, String expiry, String pin, double balance) {
            this.pan = pan; this.expiry = expiry; this.pin = pin; this.balance = balance;
        }
    }

    /**
     * A terminal the handshake registered: its id (the TID), main key, its merchant's id (the MID), its
     * open batch (the next opens with its first payment of a later day, as a daily settlement would)
     * and the last invoice number it gave.
     */
    static final class Terminal {
        final String id, mainKey, mid;
        int batch = 1, invoice;
        LocalDate batchDay = LocalDate.now();

        Terminal(String id, String mainKey, String mid) {
            this.id = id; this.mainKey = mainKey; this.mid = mid;
        }
    }

    private MposHost() {}

    static void install() {
        route("POST /mpos/handshake", false, MposHost::handshake);
        route("POST /mpos/login", false, c -> reply(c, (m, t) -> login(m)));
        route("POST /mpos/invoiceCheck", false, c -> reply(c, (m, t) -> json("{}", "result", "success", "message", "No earlier payment for this invoice")));
        route("POST /mpos/paymentMerged", false, c -> reply(c, MposHost::payment));
        route("POST /mpos/updateTCMerged", false, c -> reply(c, (m, t) -> updateTc(m, c.body().optString("image"))));
        RESETS.add(() -> {
            TERMINALS.clear();
            MERCHANTS.clear();
            CARDS.clear();
            PAYMENTS.clear();
        });
    }

    /** Registers a test card with the host; the reader stand-in is given the same card. */
    public static synchronized Card card(String pan, String expiry, String pin, double balance) {
        Card card = new Card(pan, expiry, pin, balance);
        CARDS.put(pan, card);
        return card;
    }

    /** The payments the host approved or declined, by transaction id (for tests). */
    public static synchronized Map<String, JSONObject> payments() {
        return new LinkedHashMap<>(PAYMENTS);
    }

    /** Registers the terminal (its id is the TID) under the merchant of the phone it runs on (osId); a new merchant takes the next MID. */
    private static Reply handshake(Call c) throws JSONException {
        Map<String, String> m = fields(c.body().optString("requestMessage"));
        if (m.getOrDefault("modulus", "").isEmpty()) throw new Fail(400, "Missing terminal key");
        String deviceId = "T" + (1001 + TERMINALS.size()), mainKey = randomHex(24).toUpperCase();
        String mid = MERCHANTS.computeIfAbsent(m.getOrDefault("osId", ""), phone -> String.format("%015d", 100000000000001L + MERCHANTS.size()));
        TERMINALS.put(deviceId, new Terminal(deviceId, mainKey, mid));
        JSONObject r = json("{}", "result", "success", "deviceId", deviceId, "DES3Key", encrypt(TRANSPORT_KEY, mainKey));
        return new Reply(200, encrypt(TRANSPORT_KEY, r.toString()));
    }

    private static JSONObject login(Map<String, String> m) {
        return json("{}", "result", "success", "userId", "U" + m.getOrDefault("userName", ""), "sessionId", randomHex(8),
                "acquirerName", "STANDIN", "tgName", "STANDIN", "debitOnlySale", "0", "allowedTxnType", "1|28|29",
                "message", "Login successful");
    }

    /**
     * The card is found by tag 5A; its balance decides. A balance enquiry only reads the balance. Each
     * payment takes the terminal's next invoice number; TVR, TSI and the application are the card's
     * tags 95, 9B, 4F (else 84) and 50 (its label, in ASCII).
     */
    private static synchronized JSONObject payment(Map<String, String> m, Terminal terminal) throws JSONException {
        Card card = CARDS.get(m.getOrDefault("5A", "").replace("F", ""));
        String transactionId = String.valueOf(700001 + PAYMENTS.size());
        double amount = Double.parseDouble(m.getOrDefault("amount", "0")) / 100;
        boolean enquiry = "29".equals(m.get("transactionType"));
        String code = card == null ? "14" : !enquiry && amount > card.balance ? "51" : "00";
        if (code.equals("00") && !enquiry) card.balance = Math.round((card.balance - amount) * 100) / 100.0;
        String rrn = String.valueOf(400000000001L + PAYMENTS.size());
        JSONObject emv = json("{}", "8A", hex(code), "91", "0102030405060708" + hex(code));
        LocalDateTime now = LocalDateTime.now();
        if (now.toLocalDate().isAfter(terminal.batchDay)) {
            terminal.batch++;
            terminal.batchDay = now.toLocalDate();
        }
        terminal.invoice++;
        JSONObject r = json("{}", "result", code.equals("00") ? "success" : "failure", "responseCode", code,
                "message", code.equals("00") ? "Transaction Approved" : code.equals("51") ? "Insufficient funds" : "Invalid card",
                "transactionId", transactionId, "rrn", rrn, "amount", String.format("%.2f", amount),
                "cardNumber", card == null ? "" : card.pan.substring(0, 6) + "XXXXXX" + card.pan.substring(card.pan.length() - 4),
                "cardType", "DEBIT", "authCode", code.equals("00") ? rrn.substring(6) : "", "emvData", emv,
                "balanceAmount", card == null ? "0.00" : String.format("%.2f", card.balance), "isSignatureRequired", "false",
                "mid", terminal.mid, "tid", terminal.id, "batchNumber", String.format("%06d", terminal.batch),
                "invoiceNumber", String.format("%06d", terminal.invoice), "date", now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                "time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")), "tvr", m.getOrDefault("95", ""), "tsi", m.getOrDefault("9B", ""),
                "aid", m.getOrDefault("4F", m.getOrDefault("84", "")), "applicationName", ascii(m.getOrDefault("50", "")));
        PAYMENTS.put(transactionId, new JSONObject(m).put("reply", r));
        return r;
    }

    /**
     * The TC update after the card's final result (the terminal may not know the transaction id yet:
     * the payment is then the newest of the card with the same application counter, tag 9F36). The
     * payment keeps the TC result and the holder's signature image; the answer is the payment's again.
     */
    private static synchronized JSONObject updateTc(Map<String, String> m, String image) throws JSONException {
        JSONObject payment = PAYMENTS.get(m.getOrDefault("transactionId", ""));
        for (JSONObject p : PAYMENTS.values()) {
            if (!PAYMENTS.containsKey(m.get("transactionId")) && p.optString("5A").equals(m.get("5A")) && p.optString("9F36").equals(m.get("9F36"))) payment = p;
        }
        if (payment == null || image.isEmpty()) return json("{}", "result", "failure", "responseCode", "12", "message", "Unknown transaction");
        payment.put("tcResult", m.get("tcResult")).put("signature", image);
        return new JSONObject(payment.getJSONObject("reply").toString()).put("tcResult", m.get("tcResult")).put("isSignatureRequired", "false");
    }

    interface Step {
        JSONObject answer(Map<String, String> message, Terminal terminal) throws JSONException;
    }

    /** Decrypts the terminal's message with its main key and encrypts the step's answer with it. */
    private static Reply reply(Call c, Step step) throws JSONException {
        Terminal terminal = TERMINALS.get(c.body().optString("deviceId"));
        if (terminal == null) throw new Fail(401, "Device is not registered");
        Map<String, String> m = fields(decrypt(terminal.mainKey, c.body().optString("requestMessage")));
        return new Reply(200, encrypt(terminal.mainKey, step.answer(m, terminal).toString()));
    }

    static Map<String, String> fields(String message) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : message.split("\\|")) {
            int eq = part.indexOf('=');
            if (eq > 0) m.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return m;
    }

    static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) out.append(String.format("%02X", b));
        return out.toString();
    }

    static String ascii(String hex) {
        return new String(java.util.HexFormat.of().parseHex(hex), StandardCharsets.US_ASCII);
    }

    static String encrypt(String keyHex, String plain) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, keyHex, plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String keyHex, String encrypted) {
        return new String(crypt(Cipher.DECRYPT_MODE, keyHex, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, String keyHex, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(java.util.HexFormat.of().parseHex(keyHex), "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new Fail(400, "Cannot decrypt request");
        }
    }
}
