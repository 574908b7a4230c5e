/*
 * Rebuilds the bill payment form when a biller is chosen. It stores the biller and shows the
 * district and distributor sections only for one specific biller code. It keeps the fragment's
 * billerInputs whose order equals the biller id and inflates one hinted text field per match into
 * inputContainer. Last, the biller's mode decides whether the button fetches a bill first or pays
 * directly.
 */
package app.bbps.ui;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.contract.ReceiptSource;
import e.a.d.c.data.Biller;
import e.a.d.c.data.BillParameter;

import java.util.ArrayList;

public class BillerCallback implements ReceiptSource {

    public final BillPaymentFragment screen;

    public BillerCallback(BillPaymentFragment billPaymentFragment) {
        this.screen = billPaymentFragment;
    }

    @Override
    public void onBillerSelected(Biller biller) {
        screen.selectedBiller = biller;

        // Writes to the fragment's biller input, so it assumes that view already exists.
        screen.billerInput.setText(screen.selectedBiller.name);

        // The code is trimmed and compared ignoring case, so padded or lower-case forms of the
        // same code also match. A null code throws a NullPointerException here.
        if (screen.selectedBiller.code.trim().compareToIgnoreCase("HPCL00000NAT01") == 0) {
            screen.isLoading = true;
            screen.districtLayout.setVisibility(View.VISIBLE);
            screen.distributorLayout.setVisibility(View.VISIBLE);
        } else {
            screen.isLoading = false;
            screen.districtLayout.setVisibility(View.GONE);
            screen.distributorLayout.setVisibility(View.GONE);
        }

        int billerId = screen.selectedBiller.id;

        // Matches keep their billerInputs order. If no parameter's order equals the biller id, the
        // list is empty and the container is shown with no fields.
        ArrayList<BillParameter> path = new ArrayList<>();
        for (int i = 0; i < screen.billerInputs.size(); i++) {
            if (screen.billerInputs.get(i).order == billerId) {
                path.add(screen.billerInputs.get(i));
            }
        }
        screen.clearInputViews();
        screen.inputContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < path.size(); i++) {
            final BillParameter param;
            param = path.get(i);
            View inflate = LayoutInflater.from(screen.context).inflate(LayoutRes.row_bbps_param, screen.inputContainer,false);
            TextInputLayout layout = inflate.findViewById(IdRes.tilCustom);
            EditText editText = inflate.findViewById(IdRes.tietCustom);
            layout.setHint(param.label);
            // NUMERIC gets 2, which is InputType.TYPE_CLASS_NUMBER. ALPHANUMERIC gets 1, which is
            // InputType.TYPE_CLASS_TEXT, the same class as the fallback branch.
            if (param.inputMode.compareToIgnoreCase("NUMERIC") == 0) {
                editText.setInputType(2);
            } else if (param.inputMode.compareToIgnoreCase("ALPHANUMERIC") == 0) {
                editText.setInputType(1);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            layout.setTag(param.paramId);
            // add input layout to list
            screen.inputLayouts.add(layout);
            // add view to input container
           screen.inputContainer.addView(inflate);
        }

        // Only a mode of MANDATORY, in any letter case, hides the amount and labels the button
        // Fetch. Any other mode shows the amount and labels the button Pay.
        if (screen.selectedBiller.mode.compareToIgnoreCase("MANDATORY") == 0) {
            screen.isFetchMode = true;
            screen.fetchButton.setText("Fetch");
            screen.amountLayout.setVisibility(View.GONE);
        } else {
            screen.isFetchMode = false;
            screen.fetchButton.setText("Pay");
            screen.amountLayout.setVisibility(View.VISIBLE);
        }
    }
}
