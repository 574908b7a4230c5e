package app.event;

import app.data.model.Rank;

/**
 * Told which service tile was picked.
 */
public interface EventListener {
    /**
     * Called with the Rank of the tile the user picked.
     */
    void onStateChanged(Rank rank);
}
