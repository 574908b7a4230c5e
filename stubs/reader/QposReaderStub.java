/*
 * QposReaderStub: stand-in for the card reader device (a Bluetooth QPOS reader) under Robolectric.
 * It is paired as "QPOS-STANDIN", takes the serial socket the SDK opens, and answers the SDK's
 * frames ('M', length, command, p1, p2, p3/status, payload length, payload, XOR) with the data of
 * the test card it holds: POS id, EMV list update, card inserted, the EMV result that asks to go
 * online (track, expiry, service code, PIN block, ICC tags of the application chosen) and the final
 * result after the host's answer (approved when tag 8A is "00"). The PIN typed on the reader is
 * checked against the card's.
 * It keeps every frame it was sent.
 */
package reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import backend.MposHost;

public final class QposReaderStub implements Runnable {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public final MposHost.Card card;
    public final String typedPin;
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    /** The card's EMV applications: with two or more the reader asks which; the index chosen. */
    public String[] apps = {};
    public volatile int chosenApp = -1;
    /** A card whose CVM asks for the holder's signature as well as the PIN. */
    public boolean signature;
    private volatile boolean running = true;

    private QposReaderStub(MposHost.Card card, String typedPin) {
        this.card = card;
        this.typedPin = typedPin;
    }

    /** Pairs the reader with the phone and plays it with the card; the PIN is what the user types on it. */
    public static QposReaderStub pair(MposHost.Card card, String typedPin) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("QPOS-STANDIN");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        app.bluetooth.connection.ConnectThread.socket = null;
        QposReaderStub reader = new QposReaderStub(card, typedPin);
        Thread thread = new Thread(reader, "qpos-reader-stub");
        thread.setDaemon(true);
        thread.start();
        return reader;
    }

    public void stop() {
        running = false;
    }

    /** Serves each socket the app opens in turn: a new connection follows a disconnect. */
    @Override
    public void run() {
        BluetoothSocket served = null;
        try {
            while (running) {
                BluetoothSocket socket = app.bluetooth.connection.ConnectThread.socket;
                if (socket == null || socket == served || !socket.isConnected()) {
                    Thread.sleep(20);
                    continue;
                }
                served = socket;
                InputStream in = shadowOf(socket).getOutputStreamSink();
                OutputStream out = shadowOf(socket).getInputStreamFeeder();
                byte[] frame;
                while (running && (frame = readFrame(in)) != null) {
                    received.add(frame);
                    out.write(answer(frame));
                    out.flush();
                }
            }
        } catch (Exception e) {
            if (running) e.printStackTrace();
        }
    }

    private static byte[] readFrame(InputStream in) throws java.io.IOException {
        int b;
        do {
            try {
                b = in.read();
            } catch (java.io.IOException closed) {
                return null;
            }
            if (b < 0) return null;
        } while (b != 0x4D);
        int len = (in.read() << 8) | in.read();
        byte[] frame = new byte[len + 4];
        frame[0] = 0x4D;
        frame[1] = (byte) (len >> 8);
        frame[2] = (byte) len;
        for (int i = 3; i < frame.length; i++) frame[i] = (byte) in.read();
        return frame;
    }

    /** A reply frame: command 0x24, the request's p1/p2, the status and the payload. */
    static byte[] reply(byte[] request, int status, byte[] payload) {
        int total = 9 + payload.length + 1;
        byte[] f = new byte[total];
        f[0] = 0x4D;
        f[1] = (byte) ((total - 4) >> 8);
        f[2] = (byte) (total - 4);
        f[3] = 0x24;
        f[4] = request[4];
        f[5] = request[5];
        f[6] = (byte) status;
        f[7] = (byte) (payload.length >> 8);
        f[8] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 9, payload.length);
        byte x = 0;
        for (int i = 0; i < total - 1; i++) x ^= f[i];
        f[total - 1] = x;
        return f;
    }

    private byte[] answer(byte[] f) {
        int p1 = f[4] & 255, p2 = f[5] & 255;
        byte[] payload = new byte[((f[7] & 255) << 8) | (f[8] & 255)];
        System.arraycopy(f, 9, payload, 0, payload.length);
        if (p1 == 0x10 && p2 == 0x00) return reply(f, 0, "STANDIN1".getBytes(StandardCharsets.US_ASCII)); // POS id
        if (p1 == 0x17) return reply(f, 0, new byte[0]); // EMV app list update
        if ((p1 == 0x16 || p1 == 0x15) && p2 == 0x20) return reply(f, 0, new byte[]{0x01, 0x00}); // doTrade: chip inserted
        if (p1 == 0x16 && p2 == 0x30 && apps.length > 1) { // start EMV: the holder chooses the application first
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            list.write(apps.length);
            for (String app : apps) {
                list.write(0);
                list.write(0);
                field(list, ascii(app));
            }
            return reply(f, 2, list.toByteArray());
        }
        if (p1 == 0x16 && p2 == 0x31) chosenApp = payload[0];
        if (p1 == 0x16 && (p2 == 0x30 || p2 == 0x31)) { // EMV goes on: the PIN is typed on the reader and checked
            if (!card.pin.equals(typedPin)) return reply(f, 0, emvResult(0x02, 0x05));
            return reply(f, 0, emvResult(0x03, 0x00));
        }
        if (p1 == 0x16 && p2 == 0x40) { // the host's answer: 8A0230 30 approves
            String online = hex(payload);
            boolean approved = online.startsWith("8A023030");
            return reply(f, 0, approved ? emvResult(0x01, 0x03) : emvResult(0x02, 0x05));
        }
        if (p1 == 0x16 && (p2 == 0x61 || p2 == 0x62)) return reply(f, 0, unhex(iccTags())); // ICC tags
        return reply(f, 0, new byte[0]);
    }

    /**
     * The card's ICC data: PAN, track 2, the application's id and label, amount-less tags, TSI (holder
     * verified, card and terminal risk management done), CVM "PIN verified by the card", PIN block.
     */
    String iccTags() {
        String pan = card.pan.length() % 2 == 1 ? card.pan + "F" : card.pan;
        String track2 = card.pan + "D" + card.expiry + "201" + "0000000000";
        if (track2.length() % 2 == 1) track2 += "F";
        // Unlike a real card and reader, the cryptogram (9F26), unpredictable number (9F37),
        // transaction counter (9F36) and transaction date (9A) are the same in every result, and
        // the amounts (9F02, 9F03) are zero whatever is traded.
        return tlv("5A", pan) + tlv("57", track2) + tlv("5F24", card.expiry + "31") + tlv("5F34", "01") + tlv("82", "3900")
                + tlv("84", aid(app())) + tlv("4F", aid(app())) + tlv("50", hex(ascii(app()))) + tlv("95", "0000008000")
                + tlv("9B", "6800") + tlv("9A", "261213") + tlv("9C", "01")
                + tlv("5F2A", "0356") + tlv("9F02", "000000000000") + tlv("9F03", "000000000000")
                + tlv("9F10", "06010A03A00000") + tlv("9F26", "1122334455667788") + tlv("9F27", "80")
                + tlv("9F1E", hex("STANDIN1".getBytes(StandardCharsets.US_ASCII))) + tlv("9F34", signature ? "5E0300" : "410302") + tlv("9F36", "0001") + tlv("9F37", "12345678") + tlv("DFAE04", "A1B2C3D4E5F60718");
    }

    /** The application the card runs: the one chosen, else its first, else its only one, named by the card's scheme. */
    String app() {
        if (apps.length > 0) return apps[chosenApp >= 0 && chosenApp < apps.length ? chosenApp : 0];
        return card.pan.startsWith("4") ? "VISA" : card.pan.startsWith("5") ? "MASTERCARD" : "RUPAY";
    }

    /** The scheme's registered application id (RID and PIX) for an application named after it. */
    static String aid(String app) {
        return app.startsWith("VISA") ? "A0000000031010" : app.startsWith("MASTERCARD") ? "A0000000041010" : "A0000005241010";
    }

    /** The EMV result: [0, encMode 1, transResult, packType, 0, 0, sumLen, ICC tags, card block]. */
    byte[] emvResult(int transResult, int packType) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] icc = unhex(iccTags());
        o.write(0);
        o.write(1);
        o.write(transResult);
        o.write(packType);
        o.write(0);
        o.write(0);
        o.write(icc.length >> 8);
        o.write(icc.length);
        o.write(icc, 0, icc.length);
        String masked = card.pan.substring(0, 6) + "XXXXXX" + card.pan.substring(card.pan.length() - 4);
        o.write(0);
        o.write(0); // two skipped bytes
        field(o, new byte[0]); // track 1
        field(o, unhex(card.pan + "D" + card.expiry + "201")); // track 2
        field(o, new byte[0]); // track 3
        field(o, ascii("01"));
        field(o, ascii(masked));
        field(o, ascii(card.expiry));
        field(o, ascii("201"));
        field(o, ascii("STANDIN CARD"));
        // The PIN block and KSNs are fixed bytes, not a DUKPT encryption of the typed PIN as a
        // real reader sends, so they do not change with the PIN.
        field(o, unhex("A1B2C3D4E5F60718")); // PIN block
        field(o, unhex("FFFF9876543210E00001")); // track KSN
        field(o, unhex("FFFF9876543210E00002")); // PIN KSN
        field(o, new byte[0]); // track random
        field(o, new byte[0]); // PIN random
        field(o, new byte[0]); // PSAM
        o.write(0); o.write(19); o.write(0); // track lengths
        field(o, new byte[0]); // encrypted PAN
        field(o, new byte[]{0x01}); // card sequence number
        field(o, unhex("5F2403" + card.expiry + "31")); // application expiry
        return o.toByteArray();
    }

    private static void field(ByteArrayOutputStream o, byte[] value) {
        o.write(value.length);
        o.write(value, 0, value.length);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String tlv(String tag, String valueHex) {
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x & 255));
        return s.toString();
    }

    static byte[] unhex(String h) {
        if (h.length() % 2 == 1) h += "F";
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
