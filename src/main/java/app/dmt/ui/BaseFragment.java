/*
 * Fragment base that stores the host activity as a Listener when the host implements that
 * interface, so subclasses can ask it to close or to swap in another fragment.
 */
package app.dmt.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement Listener, the listener field stays null.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface Listener {
        void close();


        void replaceFragment(Fragment fragment);
    }
}
