package app.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * listener stays null when the host activity does not implement OnFragmentAttachListener, so
 * callers must check it.
 */
public class CallbackFragment extends Fragment {

    public OnFragmentAttachListener listener;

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

    public interface OnFragmentAttachListener {
        void onFragmentAttached(Fragment fragment);
    }
}
