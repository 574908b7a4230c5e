package app.listener;

/**
 * Asks the owner of a service-pack list to reload it (after a purchase dialog closes).
 */
public interface RefreshListener {
    /**
     * The caller passes no data, so the implementer reloads the list from its own source.
     */
    void onRefresh();
}
