/*
 * Groups the state that the PosController and the card reader share: the receive listener, a
 * FrameBuffer, an IccReader and working arrays. The inner ListenerAdapter appends each received
 * byte to frameBuffer, so frameBuffer must be set before any bytes arrive. ensureBuffer throws
 * when it is not set.
 */
package app.bluetooth;

import android.text.format.Time;

/**
 * card session holds the state shared between the pos controller and the card reader.
 */
public class CardReaderSession {
    public SerialCardReader.ReadListener listener;
    public PosController callback;

    public FrameBuffer frameBuffer;

    public int[] tempBuffer;

    public Time clock = new Time();
    public int timeoutSeconds = 30;

    public int[] responseBuffer;

    public IccReader cardSender;

    public int[] pendingData;

    public int retryCount;

    public CardReaderSession(PosController communicator) {
        super();
        this.callback = communicator;
    }

    public class ListenerAdapter implements SerialCardReader.ReadListener {
        @Override
        public void onRead(byte[] data, int size, int readCount) {
            for (int i = 0; i < size; i++) {
                int value = data[i];
                if (value < 0) {
                    // Maps a negative byte to its unsigned value: -1 becomes 0x7F | 0x80 = 255, so
                    // the buffer only ever holds 0 to 255.
                    value = value & 0x7f | 0x80;
                }
                frameBuffer.bytes.add(Integer.valueOf(value));
            }
        }
    }


    /**
     * ensure buffer was initialized
     */
    public void ensureBuffer() {
        if (frameBuffer == null) {
            throw new NullPointerException();
        }
    }
}
