package app.dmt.callback;

import app.dmt.model.StatusOption;

/**
 * Told which transfer mode or beneficiary type the user picked.
 */
public interface Marker {
    void onModeChanged(StatusOption option);
}
