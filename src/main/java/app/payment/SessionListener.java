package app.payment;

/**
 * Marker interface with no members; it puts no requirements on implementers.
 */
public interface SessionListener {
}
