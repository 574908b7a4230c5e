/*
 * Exchanges frames with a device reached through the phone's audio output and microphone. An
 * A01Kernel object accepts frames to send and yields audio to play, and it also accepts recorded
 * audio and yields received bytes. open reads tuning values from DeviceConfig, initialises the
 * kernel and starts two worker threads: PlayerTask plays whatever audio the kernel produces, and
 * RecorderTask feeds microphone audio into the kernel. writeRaw first pushes configParams through
 * configure while needConfig is set, then sends the frame and polls the kernel status, and readRaw
 * only proceeds after that write was acknowledged. Shared flags coordinate the threads: recStop
 * and playStop end the workers, abort and timedOut end the polling loops, and close2 sets them
 * before joining both workers.
 */
package app.bluetooth;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.BassBoost;
import android.os.Process;

import com.dspread.xpos.A01Kernel;

import common.codec.ByteUtils;

import java.util.Hashtable;

public class VposAudioChannel extends BaseDevice {
    public AudioRecord recorder;
    public AudioTrack track;
    public Thread recordThread;
    public int recBufSize;
    public Thread playThread;
    public static VposAudioChannel instance;
    /**
     * Set in the constructor from A01Kernel.a(); every send, receive, configuration and audio call
     * in this class goes through it.
     */
    public A01Kernel kernel = null;
    public boolean opened = false;
    /**
     * Both stop flags are volatile because the worker loops read them while close2 writes them
     * from another thread.
     */
    public volatile boolean recStop;
    public volatile boolean playStop;
    /**
     * Becomes true when configuration reaches status 4 or a write reaches status 3, and is cleared
     * whenever a configuration or write starts; readRaw refuses to read while it is false.
     */
    public boolean configured;
    /**
     * Stays true until configure succeeds after an open, and writeRaw runs configure first while
     * it is set.
     */
    public boolean needConfig;
    /**
     * Multiplier on AudioTrack's minimum buffer size; open overwrites the default 2 with the
     * PLAY_BUF_SIZE_COO config entry.
     */
    public int bufferMultiplier = 2;
    public BassBoost bassBoost = null;
    public int trackBufSize;
    public byte[] configParams = new byte[0];
    /**
     * Set by close2 or a failing worker so that the polling loops in writeRaw and configure return
     * early; each of those methods clears it when it starts.
     */
    public boolean abort = false;

    public VposAudioChannel() {
        this.recordThread = null;
        this.playThread = null;
        this.recStop = false;
        this.playStop = false;
        this.configured = false;
        this.needConfig = false;
        this.kernel = A01Kernel.a();
        this.needConfig = true;
    }

    @Override
    public boolean open() {
        // Each entry must be present with the cast type, or unboxing or the cast throws before
        // anything opens; these values are applied again even when the channel is already open.
        Hashtable<String, Object> posCfg = DeviceConfig.buildConfig();
        this.bufferMultiplier = ((Integer) posCfg.get("PLAY_BUF_SIZE_COO"));
        int decodeIndex = ((Integer) posCfg.get("audio_decode_config_index"));
        int jumpPositive = ((Integer) posCfg.get("positive"));
        int jumpNegative = ((Integer) posCfg.get("negatvie"));
        audioControl = ((Boolean) posCfg.get("audioControl"));
        configParams = ((byte[]) posCfg.get("paras"));

        PosLog.warn("PLAY_BUF_SIZE_COO=" + this.bufferMultiplier + ", positive=" + jumpPositive + ", negatvie=" + jumpNegative + ", audioControl=" + audioControl);
        PosLog.warn("paras[" + decodeIndex + "]: " + ByteUtils.toHex(configParams));
        this.kernel.java_set_jump_threshold_positive(jumpPositive, jumpNegative);

        if (this.opened) {
            return true;
        } else {
            // Reinitialising the kernel and raising needConfig makes the first writeRaw after each
            // open send configParams again.
            this.kernel.java_mobile_init();
            this.opened = true;
            this.configured = false;
            this.needConfig = true;
            PosLog.debug("VposAudio: open");

            try {
                // Playback starts before recording, and both use 44100 Hz mono 16-bit PCM; an
                // exception from either makes open return false.
                this.startPlayback(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                this.startRecording(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                return true;
            } catch (Exception e) {
                PosLog.debug("VposAudio: open Exception");
                e.printStackTrace();
                return false;
            }
        }
    }

    public final void startPlayback(int sampleRate, int channels, int encoding) {
        // For example, a 3528-byte minimum with a multiplier of 2 gives a 7056-byte streaming
        // buffer.
        this.trackBufSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, channels, encoding,
                trackBufSize * this.bufferMultiplier,
                AudioTrack.MODE_STREAM);

        // With audioControl set, a BassBoost at strength 0 is attached to the track's audio
        // session, and close2 releases it.
        if (audioControl) {
            PosLog.debug("----------------audio control is working now!----------------");
            this.bassBoost = new BassBoost(0, this.track.getAudioSessionId());
            this.bassBoost.setStrength((short) 0);
            this.bassBoost.setEnabled(true);
        }

        // The flag is cleared before the thread starts so the new PlayerTask loop runs; a true
        // left over from an earlier close would end that loop at once.
        this.playStop = false;
        this.playThread = new Thread(new PlayerTask(this.track));
        this.playThread.start();
    }

    public final void startRecording(int sampleRate, int channels, int encoding) {
        this.recBufSize = AudioRecord.getMinBufferSize(sampleRate, channels, encoding);
        PosLog.debug("startRecorder recBufSize=" + recBufSize);
        // The buffer is floored at 4096 bytes, and RecorderTask reads ten times that per call, so
        // a smaller minimum gives 40960-byte reads.
        if (this.recBufSize < 4096) {
            this.recBufSize = 4096;
        }

        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate, channels, encoding, this.recBufSize);
        this.recStop = false;
        this.recordThread = new Thread(new RecorderTask(this.recorder, this.recBufSize * 10));
        this.recordThread.start();
    }

    @Override
    public void close2() {
        PosLog.debug("VposAudio: close");
        // abort and timedOut are set first so that a writeRaw, configure or readRaw loop on
        // another thread stops before the workers are joined.
        this.abort = true;
        this.timedOut = true;
        // Each stop flag is raised before the interrupt and join, so the worker loop ends and the
        // worker stops and releases its AudioRecord or AudioTrack before the field is cleared.
        this.recStop = true;
        if (this.recordThread != null) {
            try {
                this.recordThread.interrupt();
                this.recordThread.join();
                this.recordThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.recorder = null;
        this.playStop = true;
        if (this.playThread != null) {
            try {
                this.playThread.interrupt();
                this.playThread.join();
                this.playThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.bassBoost != null) {
            this.bassBoost.release();
        }

        this.track = null;
        this.opened = false;
    }

    @Override
    public void writeRaw(byte[] sendData) {
        PosLog.warn("Write: " + ByteUtils.toHex(sendData));
        PosLog.debug("VposAudio: write>>>>>>>>>>>>>>>>");

        try {
            // When configure fails, needConfig stays set and the method returns without sending,
            // so this frame is dropped and the next write tries configuration again.
            if (this.needConfig) {
                if (!this.configure()) {
                    this.configured = false;
                    return;
                }

                this.needConfig = false;
            }

            // From here on, configured serves as the acknowledgement for this frame and becomes
            // true only if the kernel reports status 3.
            this.configured = false;
            this.abort = false;
            this.kernel.java_mobile_init();
            this.kernel.java_mobile_send_data(sendData);
            // The kernel is polled every 100 ms, and the post-increment lets 11 polls pass per
            // attempt. The first five timeouts resend through continue_send_data, so a silent
            // device gives up after 66 polls, at least 6.6 seconds.
            int errorCount = 0;
            int attempts = 6;

            while (attempts != 0) {
                if (this.abort) {
                    return;
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                this.kernel.java_mobile_get_string();
                int state = this.kernel.java_mobile_pull_status();
                if (state == 3) {
                    PosLog.warn("VposAudio: write state = " + state);
                    this.configured = true;
                    return;
                }

                if (errorCount++ == 10) {
                    PosLog.warn("VposAudio: write error time out");
                    if (--attempts != 0) {
                        PosLog.warn("VposAudio: write java_mobile_continue_send_data ");
                        this.kernel.java_mobile_continue_send_data();
                    }

                    errorCount = 0;
                }
            }
        } catch (Exception e) {
            PosLog.debug("VposAudio: write Exception");
        }

        this.configured = false;
    }

    @Override
    public byte[] readRaw() {
        try {
            // Reading requires the preceding writeRaw to have been acknowledged; otherwise an
            // empty array comes back at once.
            if (!this.configured) {
                PosLog.debug("VposAudio: write error");
                return new byte[0];
            } else {
                int recvLen = 0;
                int needReadLen = 0;
                byte[] readbuf = new byte[2048];
                byte[] headbuf = new byte[3];

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                PosLog.debug("VposAudio: read >>>>" + this.timedOut);
                this.kernel.java_mobile_init_receive();

                // The loop waits 500 ms between polls and ends only when timedOut is set, the
                // 2048-byte buffer would overflow, the frame length is invalid, a full frame has
                // arrived, or an exception occurs.
                while (true) {
                    if (this.timedOut) {
                        PosLog.debug("VposAudio: read is need Quit");
                        break;
                    }

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    byte[] buf = this.kernel.java_mobile_get_string();
                    if (buf != null && buf.length > 0) {
                        if (buf.length > readbuf.length - recvLen) {
                            PosLog.debug("VposAudio: read data exceeds buffer");
                            break;
                        }

                        System.arraycopy(buf, 0, readbuf, recvLen, buf.length);
                        recvLen += buf.length;
                    } else {
                        // An empty poll asks the kernel to keep receiving rather than ending the
                        // read.
                        this.kernel.java_mobile_conntinue_receive();
                    }

                    // A frame starts with 'M' followed by a two-byte length.
                    if (recvLen > 3 && readbuf[0] == 77) {
                        PosLog.debug("backlen = " + recvLen);
                        System.arraycopy(readbuf, 0, headbuf, 0, 3);
                        // The low length byte is made unsigned while the high byte stays signed;
                        // header 77, 0, 16 gives dataLen 16 and needReadLen 20, which covers three
                        // header bytes, sixteen data bytes and one trailing byte.
                        int hlen1 = headbuf[2];
                        if (hlen1 < 0) {
                            hlen1 += 256;
                        }

                        int dataLen = headbuf[1] * 256 + hlen1;
                        PosLog.debug("len = " + dataLen);
                        needReadLen = dataLen + 1 + 3;
                        // This check rejects lengths that a high byte of 0x80 or more makes
                        // negative, and totals above the buffer size, such as 2052 from a high
                        // byte of 8.
                        if (needReadLen <= 0 || needReadLen > readbuf.length) {
                            PosLog.debug("VposAudio: read invalid frame length");
                            break;
                        }
                    }

                    // Only the first needReadLen bytes are returned, and any bytes received after
                    // the frame are discarded.
                    if (needReadLen != 0 && recvLen >= needReadLen) {
                        byte[] result = new byte[needReadLen];
                        System.arraycopy(readbuf, 0, result, 0, needReadLen);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            PosLog.debug("VposAudio: read Exception");
        }

        return new byte[0];
    }

    @Override
    public boolean isReady() {
        return this.opened;
    }

    public final boolean configure() {
        PosLog.debug("VposAudio: config>>>>>>>>>>>>>>>>>>>s");
        this.configured = false;
        this.abort = false;

        try {
            this.kernel.java_mobile_init();
            this.kernel.java_mobile_para_cfg(this.configParams);
            // Uses the same polling scheme as writeRaw, with three attempts and success on status
            // 4; configParams is resent after the first two timeouts, which gives at most 33
            // polls, about 3.3 seconds.
            int attempts = 3;
            int errorCount = 0;

            while (attempts != 0) {
                if (this.abort) {
                    return false;
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                this.kernel.java_mobile_get_string();
                int state = this.kernel.java_mobile_pull_status();
                if (state == 4) {
                    PosLog.debug("VposAudio: config state = " + state);
                    this.configured = true;
                    return true;
                }

                if (errorCount++ == 10) {
                    PosLog.debug("VposAudio: config error time out");
                    if (--attempts != 0) {
                        PosLog.debug("VposAudio: config java_mobile_continue_send_data ");
                        this.kernel.java_mobile_para_cfg(this.configParams);
                    }

                    errorCount = 0;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public void release() {
    }

    /**
     * This channel has no path: getPath always returns null and setPath ignores its argument.
     */
    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void setPath(String path) {
    }

    /**
     * Worker that starts the AudioRecord and passes each non-empty read to the kernel until
     * recStop is set, then stops and releases the recorder itself.
     */
    public class RecorderTask implements Runnable {
        public AudioRecord recorder;
        public int bufferSize;

        public RecorderTask(AudioRecord recorder, int bufferSize) {
            this.recorder = recorder;
            this.bufferSize = bufferSize;
            Process.setThreadPriority(-19);
        }

        @Override
        public void run() {
            try {
                this.recorder.startRecording();

                while (!recStop) {
                    // A fresh buffer is used for each read, and only the readCnt bytes actually
                    // filled are copied for the kernel; zero or negative counts are skipped.
                    byte[] buffer = new byte[this.bufferSize];
                    int readCnt = this.recorder.read(buffer, 0, buffer.length);
                    if (readCnt > 0) {
                        byte[] valid = new byte[readCnt];
                        System.arraycopy(buffer, 0, valid, 0, readCnt);
                        kernel.java_mobile_decode_audio(valid);
                    }
                }

                this.recorder.stop();
                this.recorder.release();
                PosLog.debug("VposAudio: RecorderThread worker stopped");
            } catch (Exception e) {
                e.printStackTrace();
                PosLog.debug("VposAudio: RecorderThread Exception");
                // Any failure marks the channel closed and sets abort and timedOut, so pending
                // write, configure and read loops stop.
                abort = true;
                timedOut = true;
                opened = false;
            }

            this.recorder = null;
        }
    }

    /**
     * Worker that repeatedly pulls audio from the kernel until playStop is set; for each non-empty
     * chunk it starts the track, writes the chunk, waits 100 ms and stops the track.
     */
    public class PlayerTask implements Runnable {
        public AudioTrack track;

        public PlayerTask(AudioTrack track) {
            this.track = track;
        }

        @Override
        public void run() {
            try {
                while (!playStop) {
                    byte[] audioData = kernel.java_mobile_pull_audio_data();
                    if (audioData != null && audioData.length > 0) {
                        PosLog.warn("play audio len = " + audioData.length);
                        this.track.play();
                        // A short write is only logged, and the chunk is not retried.
                        int wrote = this.track.write(audioData, 0, audioData.length);
                        if (wrote != audioData.length) {
                            PosLog.warn("[VposAudio] audio play error: " + wrote);
                        }

                        Thread.sleep(100L);
                        this.track.stop();
                    }
                }

                this.track.release();
                PosLog.debug("VposAudio: PlayAudioThread worker stopped");
            } catch (Exception e) {
                e.printStackTrace();
                PosLog.debug("VposAudio: PlayAudioThread Exception");
                abort = true;
                timedOut = true;
                opened = false;
            }

            this.track = null;
        }
    }
}
