package app.reader.protocol;

/** Stand-in: the listener of the second card reader's connection. */
public interface ReaderListener {
}
