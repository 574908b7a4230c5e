package app.ui;

import android.util.Log;

import app.listener.RefreshListener;

/**
 * Reloads the service list of AddServiceFragment when a refresh is requested.
 */
public class ServiceRefreshCallback implements RefreshListener {
    public final AddServiceFragment fragment;

    public ServiceRefreshCallback(AddServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Refresh is logged at error level, so it shows in logcat even when lower log levels are
        // filtered out.
        Log.e(AddServiceFragment.TAG, "callbackRefreshData: AddServiceFragment");
        // This re-runs the full network load, and its success path clears and refills the shared
        // services list that the adapter displays.
        fragment.loadServices();
    }
}
