package app.dmt.callback;

/**
 * Marker interface
 */
public interface Marker {
}
