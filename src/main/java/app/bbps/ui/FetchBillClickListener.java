/*
 * Validates the bill form when the user taps the fetch or pay button. It then copies each entered
 * field value into the matching BillParameter's hint, disables the button and shows the progress
 * bar. Finally it sends a POST built by NetworkUtils to the fetch or payment URL, chosen by the
 * fragment's isFetchMode. Checks run in a fixed order and the first failure shows its snackbar and
 * stops the rest. The reply then goes to BillDetailsCallback or FetchCallback.
 */
package app.bbps.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import com.google.android.material.textfield.TextInputLayout;

import app.bbps.config.ApiUrls;
import e.a.d.c.data.BillParameter;
import app.util.ApiClient;
import app.util.PreferenceStore;

import java.util.HashMap;

public class FetchBillClickListener implements View.OnClickListener {
    public final BillPaymentFragment fragment;

    public FetchBillClickListener(BillPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean valid = true;
        // A state is required only once isReady is true, which StateResponseListener sets after
        // the state list loads.
        if (fragment.isReady && fragment.selectedState == null) {
            fragment.showSnackbar("Please select state");
            valid = false;
        } else if (fragment.selectedBiller == null) {
            fragment.showSnackbar("Please select biller");
            valid = false;
        } else if (ViewUtils.trimmedLength(fragment.customerNumberInput) != 10) {
            fragment.showSnackbar("Please enter valid customer number");
            valid = false;
        } else {
            // District and distributor are demanded only when isLoading is set.
            if (fragment.isLoading) {
                if (fragment.selectedDistrict == null) {
                    fragment.showSnackbar("Please select district");
                    valid = false;
                } else if (fragment.selectedDistributor == null) {
                    fragment.showSnackbar("Please select distributor");
                    valid = false;
                }
            }

            if (valid) {
                for (int i = 0; i < fragment.inputLayouts.size(); i++) {
                    TextInputLayout inputLayout = fragment.inputLayouts.get(i);
                    // Each input layout is tied to its parameter through an Integer tag equal to
                    // paramId. A missing or non-Integer tag throws here, outside any try. Layouts
                    // with no matching parameter are skipped.
                    int tag = (Integer) inputLayout.getTag();
                    BillParameter parameter = null;
                    for (int j = 0; j < fragment.billerInputs.size(); j++) {
                        if (fragment.billerInputs.get(j).paramId == tag) {
                            parameter = fragment.billerInputs.get(j);
                            break;
                        }
                    }
                    if (parameter == null) continue;
                    String text = inputLayout.getEditText().getText().toString().trim();
                    // Mandatory fields are always validated, optional ones only when filled; the
                    // first invalid field stops the check.
                    if (parameter.mandatory || text.length() > 0) {
                        valid = fragment.validateInput(text, parameter);
                        if (!valid) break;
                    }
                }
            }
        }
        if (valid) {
            // All layouts are copied, with no check that they passed validation. If several
            // parameters share a paramId, every one of them receives the same text.
            for (int i = 0; i < fragment.inputLayouts.size(); i++) {
                for (int j = 0; j < fragment.billerInputs.size(); j++) {
                    if (fragment.billerInputs.get(j).paramId == (Integer) fragment.inputLayouts.get(i).getTag()) {
                        fragment.billerInputs.get(j).hint = fragment.inputLayouts.get(i).getEditText().getText().toString().trim();
                    }
                }
            }
            // Clearing the label and disabling the button keeps the user from sending a second
            // request. This listener never re-enables it.
            fragment.fetchButton.setText("");
            fragment.fetchButton.setEnabled(false);
            fragment.progressBar.setVisibility(View.VISIBLE);

            if (fragment.isFetchMode) {
                try {
                    new PreferenceStore(fragment.context);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
                    HashMap<String, String> params = new HashMap<>();
                    String customerNumber = fragment.customerNumberInput.getText().toString().trim();
                    // The fetch body carries the biller id, the value 0 and the customer number.
                    // No amount is sent in this branch.
                    String body = app.connectivity.NetworkUtils.buildBillFetchBody(Integer.toString(fragment.selectedBiller.id), 0, customerNumber, fragment.billerInputs);
                    String url = ApiUrls.billFetchUrl;
                    Log.e(fragment.tag, "mURL: " + url);
                    Log.e(fragment.tag, "fetchBillDetails: " + body);
                    ApiClient.sendRequest(fragment.context, url, 1, body, params, headers, new BillDetailsCallback(fragment, customerNumber));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    new PreferenceStore(fragment.context);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
                    HashMap<String, String> params = new HashMap<>();
                    String amount = fragment.amountInput.getText().toString().trim();
                    String customerNumber = fragment.customerNumberInput.getText().toString().trim();
                    // The payment body uses the trimmed amount text as entered; this listener does
                    // not check it.
                    String body = app.connectivity.NetworkUtils.buildBillPaymentBody(Integer.toString(fragment.selectedBiller.id), amount, customerNumber, fragment.billerInputs);
                    String url = ApiUrls.billPaymentUrl;
                    Log.e(fragment.tag, "mURL: " + url);
                    Log.e(fragment.tag, "fetchBillDetails: " + body);
                    ApiClient.sendRequest(fragment.context, url, 1, body, params, headers, new FetchCallback(fragment));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
