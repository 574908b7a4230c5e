package app.bluetooth;

public class ApduCommandFrame {

    public ApduFrame frame = null;

    /**
     * @param command command
     * @param p1      parameter 1
     * @param p2      parameter 2
     * @param p3      parameter 3
     */
    public ApduCommandFrame(int command, int p1, int p2, int p3) {
        this.build(command, p1, p2, p3, new byte[0]);
    }

    /**
     * Order matters: the checksum is computed last, after command, parameters and payload are all
     * written into the frame.
     */
    public final void build(int command, int p1, int p2, int p3, byte[] data) {
        this.frame = new ApduFrame(data.length);
        this.frame.setCommand(((byte) command));
        this.frame.setByte(0, ((byte) p1));
        this.frame.setByte(1, ((byte) p2));
        this.frame.setByte(2, ((byte) p3));
        this.frame.setPayload(data);
        byte checksum = this.frame.computeChecksum();
        this.frame.data[this.frame.data.length - 1] = checksum;
    }

    /**
     * Builds a frame with the default command 0x21.
     *
     * @param p1      parameter 1
     * @param p2      parameter 2
     * @param p3      parameter 3
     * @param payload payload
     */
    public ApduCommandFrame(int p1, int p2, int p3, byte[] payload) {
        // 33 is 0x21, the default command.
        this.build(33, p1, p2, p3, payload);
    }

    /**
     * Builds a frame with the default command 0x21 and no payload.
     *
     * @param p1 parameter 1
     * @param p2 parameter 2
     * @param p3 parameter 3
     */
    public ApduCommandFrame(int p1, int p2, int p3) {
        this.build(33, p1, p2, p3, new byte[0]);
    }
}
