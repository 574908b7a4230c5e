/*
 * Base fragment that captures its host as an OnFragmentAttachListener in onAttach and exposes a
 * Navigator that forwards fragments to that host.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class CallbackFragment extends Fragment {

    /**
     * Stays null when the host context does not implement the interface, so Navigator calls only
     * work after onAttach with a host that implements it.
     */
    public OnFragmentAttachListener listener;
    public final Navigator navigator = new Navigator();
    /**
     * An alias for the same Navigator object, not a second instance.
     */
    public final Navigator fragmentNavigator = navigator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentAttachListener)
            listener = (OnFragmentAttachListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /** Pushes a fragment onto the host's current tab through its OnFragmentAttachListener. */
    public class Navigator {
        public void show(Fragment fragment) {
            listener.onFragmentAttached(fragment);
        }

        /**
         * Same behavior as show; it exists as an alternate entry point.
         */
        public void navigateTo(Fragment fragment) {
            show(fragment);
        }
    }

    public interface OnFragmentAttachListener {
        void onFragmentAttached(Fragment fragment);
    }
}
