/*
 * Base fragment that, on attach, keeps its host as listener when the host implements
 * FragmentListener.
 */
package aeps.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public FragmentListener listener;

    public interface FragmentListener {
        void onFragmentAttached(Fragment fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Otherwise listener stays null, so subclasses must check it before use.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
