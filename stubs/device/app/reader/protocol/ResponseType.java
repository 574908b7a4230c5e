package app.reader.protocol;

/** Stand-in: what a command of the second card reader answers with. */
public enum ResponseType {ACK, CARD_STATUS}
