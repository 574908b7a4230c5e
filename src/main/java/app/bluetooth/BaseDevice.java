/*
 * Provides the abstract send-and-wait layer for a payment terminal link, while subclasses supply
 * the raw transport through open, close2, readRaw and writeRaw. sendCommand writes one command
 * frame. receiveCommand and receiveUpgradeData start a ReceiveThread that does one blocking
 * readRaw, while the caller polls receiveDone in 1 ms steps until the timeout counter runs out.
 * receiveCommandWaitResult2 builds on receiveCommand: it re-polls while the terminal answers code
 * 35 and stitches code-54 parts into one frame. The caller and the reader thread share timedOut,
 * receiveDone, receivedPacket and receivedData, and every receive resets them before starting its
 * thread.
 */
package app.bluetooth;

import android.content.Context;

import common.codec.ByteUtils;

public abstract class BaseDevice {
    public enum TransferStatus {
        SUCCESS, FAIL, LOWPOWER, PACKED_ERROR, AGAIN, USBRECONNECT
    }
    /**
     * Read by receiveCommandWaitResult2 on each pass; when true it stops the code-35 polling and
     * the second code-34 request.
     */
    public boolean cancelTrade;
    public boolean enabled = true;
    public boolean active = true;
    public boolean receiveDone = false;
    /**
     * Cleared at the start of each receive. Setting it from any thread ends the wait loops here on
     * their next pass, and UsbUartDevice.readFrame checks it to stop reading.
     */
    public boolean timedOut = false;
    /**
     * Set by ReceiveThread after each read; receiveCommandWaitResult2 replaces it with the frame
     * it rebuilds from code-54 parts.
     */
    public ApduFrame receivedPacket = null;
    /**
     * Cleared by sendCommand; UsbUartDevice.readFrame uses it to choose between the command and
     * update frame formats.
     */
    public boolean updating = false;
    public Context context;
    public PosController controller;
    public boolean receiverEnabled = true;
    public boolean retryEnabled = true;
    public int timeoutSeconds = 20;
    /**
     * Added to the caller's timeout by receiveCommandWaitResult2 for the first wait and for each
     * follow-up wait.
     */
    public int extraTimeoutSeconds = 5;
    public int errorCount = 0;
    public int stepCount = 1;
    public byte[] receivedData = new byte[0];
    public int receivedLength = 0;
    public byte[] pendingData = new byte[0];
    public int pendingLength = 0;

    /**
     * An interrupt is logged and swallowed, so the thread's interrupt flag is cleared and calling
     * loops carry on.
     */
    public static void sleepMs(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException ex) {
            PosLog.debug("Vpos sleepMs: " + ex.toString());
            ex.printStackTrace();
        }
    }


    public abstract void setPath(String name);


    public abstract boolean open();

    public abstract String getPath();

    public void setReceiver2(boolean isReceive) {
        PosLog.debug("setReceiver;;;;;;;;;;;;;;;;;; " + isReceive);
        receiverEnabled = isReceive;
    }

    public void setTimeoutSeconds(int sec) {
        timeoutSeconds = sec;
    }

    public abstract void close2();

    public abstract void release();

    public abstract boolean isReady();

    public void onReceiveFailed() {

    }

    public void onMessage(final String message) {

    }

    /**
     * Clears updating before the write so that the reply is parsed as a command frame. A command
     * without a frame writes an empty array.
     */
    public void sendCommand(ApduCommandFrame command) {
        updating = false;
        if (command.frame == null) {
            writeRaw(new byte[0]);
        } else
            writeRaw(command.frame.data);
    }


    public abstract byte[] readRaw();


    /**
     * Each run does one blocking readRaw. receivedData keeps the raw bytes even when they are
     * empty, and receiveDone is set last so the waiting loop finds receivedPacket already filled.
     * If an exception is thrown, receiveDone stays false and the caller waits until its timeout.
     */
    public class ReceiveThread implements Runnable {
        @Override
        public void run() {
            try {
                BaseDevice device = BaseDevice.this;
                PosLog.debug("receivePacket====");
                byte[] bytes = device.readRaw();
                device.receivedData = bytes;
                if (bytes == null || bytes.length == 0) {
                    PosLog.debug("receivePacket====b == null");
                }
                receivedPacket = new ApduFrame(bytes);
                receiveDone = true;
                PosLog.info("receivePacketOk====true");
            } catch (Exception e) {
                e.printStackTrace();
                PosLog.debug("Vpos: receivePacket Exception");
            }

        }
    }

    /**
     * Each loop pass counts down once and sleeps at least 1 ms, so 20 s gives 20000 passes, which
     * may take longer in real time. A timeoutSec of 0 or less starts the counter at or below 0, so
     * it never equals 0 and only receiveDone or timedOut end the wait. Returns an empty array on
     * timeout.
     */
    public byte[] receiveUpgradeData(int timeoutSec) {
        byte[] bytes = new byte[0];
        timedOut = false;
        receivedPacket = null;
        receiveDone = false;
        receivedData = new byte[0];

        Thread t = new Thread(new ReceiveThread());
        t.start();
        int remaining = timeoutSec * 1000;
        while (!receiveDone) {
            --remaining;
            sleepMs(1);
            if (remaining == 0 || this.timedOut) {
                PosLog.debug("[Vpos] receiveUpgradeData: timeout");
                this.timedOut = true;
                // The interrupt is followed by join, so the method returns only after the reader
                // thread has ended.
                t.interrupt();

                try {
                    t.join();
                } catch (InterruptedException e) {
                }

                PosLog.debug("[Vpos] receiveUpgradeData: timeout end");
                return bytes;
            }
        }

        return receivedData;
    }

    /**
     * Uses the same wait as receiveUpgradeData. Returns null on timeout, on empty data, or when
     * the frame fails isValid; otherwise it wraps the frame.
     */
    public final ApduResponse receiveCommand(int timeoutSec) {
        ApduResponse uc = null;
        timedOut = false;
        this.receivedPacket = null;
        receiveDone = false;
        this.receivedData = new byte[0];
        Thread t = new Thread(new ReceiveThread());
        t.start();
        int i = timeoutSec * 1000;

        while (!receiveDone) {
            --i;
            sleepMs(1);
            if (i == 0 || this.timedOut) {
                PosLog.debug("[Vpos] receiveCommand: timeout: " + this.timedOut + ", tie: " + i);
                this.timedOut = true;

                try {
                    t.interrupt();
                    t.join();
                } catch (Exception e) {
                    return null;
                }

                PosLog.debug("--------------receiveCommand-----------");
                return null;
            }
        }

        if (this.receivedPacket != null && this.receivedPacket.data.length != 0) {
            if (this.receivedPacket.isValid()) {
                uc = new ApduResponse(this.receivedPacket);
            } else {
                PosLog.debug("Vpos: read packet crc error");
            }
        } else {
            PosLog.debug("[Vpos] receiveCommand: Packet no content");
            uc = null;
        }

        return uc;
    }


    /**
     * The first wait lasts timeoutSec plus extraTimeoutSeconds. If no reply arrives, the receiver
     * is re-enabled and onReceiveFailed runs before null is returned.
     */
    public ApduResponse receiveCommandWaitResult2(int timeoutSec) {
        ApduResponse uc = null;

        try {
            uc = this.receiveCommand(this.extraTimeoutSeconds + timeoutSec);
            if (uc == null) {
                PosLog.debug("[Vpos] receiveCommandWaitResult time out");
                this.setReceiver2(true);
                this.onReceiveFailed();
                PosLog.error("receiveCommandWaitResult(1)setReceiver(true);");
                return uc;
            }
            this.timedOut = false;
            // With the default extraTimeoutSeconds of 5 and a timeoutSec of 10, this allows 15000
            // polling passes.
            int remaining = (this.extraTimeoutSeconds + timeoutSec) * 1000;
            PosLog.debug("主动取消标志 cancelTradeFlag" + this.cancelTrade);

            // Code 35: the terminal is still busy, keep polling until it answers or the wait ends.
            while (uc.getCommandCode() == 35 && !this.cancelTrade) {
                PosLog.debug("uc.commandID--查询等待等待中");

                // Mirrors the controller's running1620 flag into its query flag on every pass.
                if (this.controller.running1620) {
                    PosLog.debug("1620执行中 ， 开始查询");
                    this.controller.set1620Query(true);
                } else {
                    this.controller.set1620Query(false);
                }
                --remaining;
                sleepMs(1);
                if (remaining == 0 || this.timedOut) {
                    uc = null;
                    break;
                }
                PosLog.info("11111111");
                // Asks again with command 34 (last argument 15) and waits longer: a timeoutSec of
                // 10 gives 10 + 13 + 5 = 28 s.
                this.sendCommand(new ApduCommandFrame(34, 0, 0, 15));
                uc = this.receiveCommand(timeoutSec + 13 + this.extraTimeoutSeconds);

                // While the controller is resetting, a missing reply returns at once, skipping the
                // onReceiveFailed and setReceiver2 calls at the end.
                if (uc == null && this.controller.resetState == PosController.ResetState.RESETING) {
                    return null;
                }
                PosLog.info("22222222222");
                // After a silent reply, one more code-34 request (last argument 12) gets a 2 s
                // wait, and its result, null or not, ends the loop.
                if (uc == null && !this.cancelTrade) {
                    this.sendCommand(new ApduCommandFrame(34, 0, 0, 12));
                    uc = this.receiveCommand(2);
                    break;
                }
            }

            // Code 54: the answer comes in parts; collect them and rebuild one packet.
            if (uc != null && uc.getCommandCode() == 54) {
                // The first two bytes of the first part go into the header of the rebuilt frame.
                byte first = uc.frame.getByte(0);
                byte second = uc.frame.getByte(1);
                // Every part's length is checked against the space left before it is copied, so
                // the total is capped at 20480 bytes and arraycopy stays in range.
                byte[] buffer = new byte[20480];
                if (uc.getLength() < 0 || uc.getLength() > buffer.length) {
                    PosLog.debug("[Vpos] receiveCommandWaitResult: response too long");
                    this.onReceiveFailed();
                    this.setReceiver2(true);
                    return null;
                }
                System.arraycopy(uc.getSlice(0, uc.getLength()), 0, buffer, 0, uc.getLength());
                int offset = 0 + uc.getLength();
                // 15000 passes with a 10 ms sleep each allow at least 150 s for collecting all
                // parts.
                int retries = 15000;

                while (uc.getCommandCode() == 54) {
                    --retries;
                    sleepMs(10);
                    if (retries == 0 || this.timedOut) {
                        uc = null;
                        break;
                    }

                    this.sendCommand(new ApduCommandFrame(54, 0, 0, 15));
                    uc = this.receiveCommand(this.extraTimeoutSeconds + 15);
                    if (uc == null) {
                        break;
                    }
                    if (uc.getLength() < 0 || uc.getLength() > buffer.length - offset) {
                        PosLog.debug("[Vpos] receiveCommandWaitResult: response too long");
                        uc = null;
                        break;
                    }
                    System.arraycopy(uc.getSlice(0, uc.getLength()), 0, buffer, offset, uc.getLength());
                    offset += uc.getLength();
                }

                // A non-null uc here means the last part arrived with a code other than 54.
                if (uc != null) {
                    byte[] payload = new byte[offset];
                    System.arraycopy(buffer, 0, payload, 0, offset);
                    // The parts are rebuilt as one command-36 frame that keeps the first two bytes
                    // of the first part and the status of the last. The checksum is written last
                    // because it covers the completed frame.
                    this.receivedPacket = new ApduFrame(20480);
                    this.receivedPacket.setCommand((byte) 36);
                    this.receivedPacket.setByte(0, first);
                    this.receivedPacket.setByte(1, second);
                    this.receivedPacket.setByte(2, uc.getStatus());
                    this.receivedPacket.setPayload(payload);
                    ApduFrame packet = this.receivedPacket;
                    byte checksum = packet.computeChecksum();
                    byte[] raw = packet.data;
                    raw[raw.length - 1] = checksum;
                    uc = new ApduResponse(this.receivedPacket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PosLog.debug("Vpos: receiveCommandWaitResult Exception");
        }
        // Reached on success as well as after an exception, so each call that gets this far
        // re-enables the receiver and calls onReceiveFailed.
        this.onReceiveFailed();
        this.setReceiver2(true);
        PosLog.error("receiveCommandWaitResult(2)");
        return uc;
    }


    public abstract void writeRaw(byte[] bytes);

    public boolean init(Context context) {
        this.context = context;
        return true;
    }

    /**
     * Parses bytes that are already received, without a thread or a wait. An empty or invalid
     * frame gives null, and only an invalid one is logged.
     */
    public ApduResponse parsePacket(byte[] pkt) {
        ApduResponse uc = null;
        ApduFrame ur = new ApduFrame(pkt);
        if (ur.data.length == 0) {
            uc = null;
        } else if (ur.isValid()) {
            uc = new ApduResponse(ur);
            PosLog.debug("[READ:" + ByteUtils.toHex(uc.getRaw()) + "]");
        } else {
            PosLog.debug("Vpos: read packet crc error");
        }

        return uc;
    }

    public int mode;
    public int status;

    public void setDeviceAddress(String address) {
        setPath(address);
    }
}
