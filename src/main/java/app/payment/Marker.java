package app.payment;

/**
 * Marker interface.
 */
public interface Marker{

}
