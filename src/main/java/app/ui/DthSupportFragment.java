/*
 * Keeps the complaint list it inherits from AepsSupportFragment, but gives the raise-complaint
 * button a ComplaintClickListener built on this fragment once the view exists. While the fragment
 * is attached, its context and activity are also held in static fields.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * The DTH hub's support list: the complaint list of AepsSupportFragment, whose button raises a DTH
 * recharge (11) complaint.
 */
public class DthSupportFragment extends AepsSupportFragment {

    public static Context context;
    public static Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        DthSupportFragment.context = context;
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        // Clears the statics only if they still hold this fragment's context. A newer instance
        // attached in the meantime therefore keeps its own values.
        if (context == getContext()) {
            context = null;
            activity = null;
        }
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        raiseComplaintButton.setOnClickListener(new ComplaintClickListener(this));
    }
}
