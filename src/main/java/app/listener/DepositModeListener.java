package app.listener;

import app.data.model.Contact;

/**
 * Receives the transfer mode picked in DepositModeBottomSheet.
 */
public interface DepositModeListener {
    /**
     * The picked mode arrives typed as Contact, not as a separate mode type.
     */
    void onSelect(Contact mode);
}
