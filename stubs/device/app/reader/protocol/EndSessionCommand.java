package app.reader.protocol;

import app.reader.ReaderCommand;

/** Stand-in: ends the second card reader's session. */
public class EndSessionCommand extends ReaderCommand {
    @Override
    public int instruction() {
        return 0x02;
    }

    @Override
    public byte[] data() {
        return new byte[0];
    }
}
