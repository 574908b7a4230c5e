package app.listener;

/**
 * Marks the holder of the screen a bank-account sheet reports its pick to.
 */
public interface ItemListener {
}
