package app.reader.protocol;

import app.reader.ReaderCommand;

/** Stand-in: shows text on the second card reader's screen. */
public class DisplayMessageCommand extends ReaderCommand {
    public final String text;

    public DisplayMessageCommand(String line, String font, String text, boolean beep) {
        this.text = text;
    }

    @Override
    public int instruction() {
        return 0xD2;
    }

    @Override
    public byte[] data() {
        return text.getBytes();
    }
}
