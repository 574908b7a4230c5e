package app.reader;

import java.io.ByteArrayOutputStream;

import app.reader.protocol.ResponseType;

/**
 * Stand-in for the second card reader's (the "Mosambee" Bluetooth reader's) command library, which
 * no registry serves: a command is one frame [NAD 01, PCB 00, LEN, CLA, INS, P1, P2, Lc, data, LRC].
 */
public abstract class ReaderCommand {
    public abstract int instruction();

    public abstract byte[] data();

    public ResponseType getResponseType() {
        return ResponseType.ACK;
    }

    public byte[] toBytes() {
        byte[] data = data();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x01);
        out.write(0x00);
        out.write(5 + data.length);
        out.write(0xD2);
        out.write(instruction());
        out.write(0x01);
        out.write(0x01);
        out.write(data.length);
        out.write(data, 0, data.length);
        int lrc = 0;
        for (byte b : out.toByteArray()) lrc ^= b;
        out.write(lrc);
        return out.toByteArray();
    }
}
