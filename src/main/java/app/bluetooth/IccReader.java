package app.bluetooth;

import android.annotation.SuppressLint;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

//ick卡交互
/**
 * Communicates with DSP cards reader device.
 */
@SuppressLint("NewApi")
public class IccReader {

    public Time clock = new Time();
    public int waitStartSecond;
    public FrameBuffer buffer;
    public int sequence = 0x10;
    public OutputStream out;
    public int frameLimit = 16;
    public int lastSendSecond;

    public IccReader(FrameBuffer buffer, OutputStream stream) {
        out = stream;
        this.buffer = buffer;
    }

    /**
     * Wait until a card is inserted
     *
     * @return true if a card was detected within 10 seconds
     */
    public boolean waitForCard() {
        boolean timedOut = false;
        // The wait is measured in wall-clock seconds within a minute; the +60 below undoes one
        // wrap, so a start at second 55 and a reading at second 3 count as 8 seconds elapsed.
        clock.setToNow();
        waitStartSecond = clock.second;
        while (true) {
            boolean isExisted = checkCard();
            if (isExisted) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            clock.setToNow();
            int timeNow = clock.second;
            if (timeNow < waitStartSecond) {
                timeNow = timeNow + 60;
            }
            int timeDiff = timeNow - waitStartSecond;
            // Strictly greater than 10, so the loop can run close to 11 seconds before giving up.
            if (timeDiff > 10) {
                timedOut = true;
            }
            if (timedOut) {
                DebugLog.logError("quck", "time is over -wait card");
                return false;
            }
        }
    }

    /**
     * Restart card
     *
     * @return the reset reply without its status byte, or an empty array if the reset fails
     */
    public int[] readPayload() {
        int response[] = sendCommand(ApduCommands.cmdVariant1);
        // Status 2 with at least one byte after it counts as a successful reset; a lone status
        // byte is treated as failure.
        if (response[0] == 2 && response.length != 1) {
            int payload[] = new int[response.length - 1];
            System.arraycopy(response, 1, payload, 0, payload.length);
            return payload;
        }
        DebugLog.logError("cardserver", "card reset fail");
        return new int[0];
    }

    /**
     * Check if a card is inserted
     *
     * @return true if a card is inserted
     */
    public boolean checkCard() {
        return isCardPresent(false);
    }

    /**
     * Check if a card is inserted
     *
     * @param force use the alternative check command
     * @return true if a card is inserted
     */
    public boolean isCardPresent(boolean force) {

        int[] result;

        if (force) {
            result = sendCommand(ApduCommands.cmdVariant5);
        } else {
            result = sendCommand(ApduCommands.cmdVariant4);
        }

        // The reply's first byte is 0x33 when a card is present; on timeout the reply is all
        // zeros, so this reads as no card.
        return result[0] == 0x33;

    }

    /**
     * Send command to device, get its reply
     *
     * @param apdu command to send
     * @return reply payload, or an empty three-element array on error or timeout
     * 发送命令
     */
    public final synchronized int[] sendCommand(int... apdu) {

        int[] result;
        //开始发送命令的时候设置时间
        clock.setToNow();
        lastSendSecond = clock.second;

        // Returned unchanged on write failure or timeout, so callers always get at least three
        // elements and can index result[0] safely.
        result = new int[3];

        try {
            // stamp the frame with the current sequence number
            apdu[3] = sequence & 0xFF;
            buffer.sequence = sequence & 0xFF;

            sequence = sequence + 1;
            // Write frame bytes
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < apdu.length; i++) {
                out.write(apdu[i]);
                sb.append(" " + Integer.toHexString(apdu[i]));
            }
            DebugLog.logError("cardserver", "command send = " + sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        while (true) {
            // check if there is a complete frame in the buffer
            if (buffer.findFrame(buffer.sequence & 0xFF, apdu[7]) > 0) {
                result = buffer.extractFrame();
                if (DebugLog.enabled) {
                    Log.d("cardserver", "command  =  get frame " + result.length);
                }
                return result;
            } else {
                clock.setToNow();
                int timeNow = clock.second;
                if (timeNow < lastSendSecond) {
                    timeNow = timeNow + 60;
                }
                int timeDiff = timeNow - lastSendSecond;
                // Gives up after more than 5 seconds, polling every 50 ms.
                if (timeDiff > 5) {
                    DebugLog.logError("cardserver", "798 over time ");
                    return result;
                }
            }

            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
