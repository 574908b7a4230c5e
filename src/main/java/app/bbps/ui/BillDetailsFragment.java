/*
 * Shows one bill's details in six text views, filled from string arguments passed to the fragment.
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bbps.Ids;
import app.bbps.Layouts;

public class BillDetailsFragment extends Fragment {
    public TextView billNumberView, billerNameView, billAmountView, billDateView, dueDateView, billPeriodView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_billing_details, container, false);
    }

    /**
     * Each view is set only when its argument key is present, so a missing key leaves the text
     * from the layout. Keys are case-sensitive: "BillNumber" fills the bill number view, but
     * "billNumber" would not. With no arguments at all, none of the views change.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        billNumberView = view.findViewById(Ids.tvBillNumber);
        billerNameView = view.findViewById(Ids.tvBillerName);
        billAmountView = view.findViewById(Ids.tvBillAmount);
        dueDateView = view.findViewById(Ids.tvDueDate);
        billDateView = view.findViewById(Ids.tvBillDate);
        billPeriodView = view.findViewById(Ids.tvBillPeriod);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("BillNumber")) {
                this.billNumberView.setText(arguments.getString("BillNumber"));
            }
            if (arguments.containsKey("BillerName")) {
                this.billerNameView.setText(arguments.getString("BillerName"));
            }
            if (arguments.containsKey("BillAmount")) {
                this.billAmountView.setText(arguments.getString("BillAmount"));
            }
            if (arguments.containsKey("DueDate")) {
                this.dueDateView.setText(arguments.getString("DueDate"));
            }
            if (arguments.containsKey("BillDate")) {
                this.billDateView.setText(arguments.getString("BillDate"));
            }
            if (arguments.containsKey("BillPeriod")) {
                this.billPeriodView.setText(arguments.getString("BillPeriod"));
            }
        }
    }
}
