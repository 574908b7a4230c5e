package app.printer;

/**
 * The printer's connection, a serial port on the terminals that have one.
 */
public interface PrinterPort {
}
