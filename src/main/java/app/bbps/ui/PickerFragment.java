/*
 * Fragment that, on attach, keeps its host as fragmentListener when the host implements
 * FragmentListener. Otherwise the field stays null, and nothing in this class calls it.
 */
package app.bbps.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class PickerFragment extends Fragment {
    public FragmentListener fragmentListener;

    public interface FragmentListener {
        void onFragmentSelected(Fragment fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            fragmentListener = (FragmentListener) context;
        }
    }
}
