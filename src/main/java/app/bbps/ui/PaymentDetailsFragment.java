/*
 * Shows a convenience fee and a payment mode passed as strings in the fragment arguments.
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bbps.R;

public class PaymentDetailsFragment extends Fragment {

    public TextView convenienceFeesView;
    public TextView paymentModeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, after inflation in onCreateView.
        convenienceFeesView = view.findViewById(R.id.tvConvenienceFees);
        paymentModeView = view.findViewById(R.id.tvPaymentMode);

        // Each key is optional; a missing key, or no arguments at all, leaves that view with its
        // layout text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("ConvenienceFees")) {
                convenienceFeesView.setText(bundle.getString("ConvenienceFees"));
            }
            if (bundle.containsKey("PaymentMode")) {
                paymentModeView.setText(bundle.getString("PaymentMode"));
            }
        }
    }
}
