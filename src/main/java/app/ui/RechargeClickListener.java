/*
 * Handles the proceed tap on the mPOS withdrawal screen. It reads the selected row's Rank position
 * to pick cash withdrawal (position 1) or another transaction, and checks the amount for a cash
 * withdrawal. On Android 6.0 and later it stops and requests permissions if any of seven is
 * missing. When everything passes, it locks the button, shows the loader and, after 200 ms, either
 * posts a cash withdrawal body to miniAtmInitiateUrl or calls makeTransaction with a fresh UUID.
 */
package app.ui;

import app.connectivity.NetworkUtils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


import app.adapter.AmountAdapter;
import app.api.ApiUrls;
import app.data.model.Rank;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.Permissions;
import app.common2.SessionPreferences;

import in.evletix.R;

import java.util.HashMap;
import java.util.UUID;

public class RechargeClickListener implements View.OnClickListener {
    /**
     * The fragment whose public fields hold the adapter, inputs, buttons and loader views that
     * this listener reads and changes.
     */
    public final MposWithdrawFragment rechargeFragment;

    public RechargeClickListener(MposWithdrawFragment fragment) {
        this.rechargeFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MposWithdrawFragment fragment;
        boolean transactionValid = true;

        // 1. Get selected transaction type
        AmountAdapter amountAdapter = rechargeFragment.amountAdapter;
        int selectedPosition = amountAdapter.selectedPosition;
        // AmountAdapter starts at row 0 and only moves to a tapped row, so this is never -1.
        Rank selectedRank = selectedPosition != -1 ? (Rank) amountAdapter.items.get(selectedPosition) : null;
        // The Rank's position field, not the adapter row index, decides the transaction type.
        int transactionType = selectedRank.position;

        // 2. Determine if it's a cash withdrawal
        if (transactionType == 1) {
            // The choice is saved on the fragment because the delayed runnable below reads
            // isCashWithdrawal again when it runs.
            rechargeFragment.isCashWithdrawal = true;
        } else {
            rechargeFragment.isCashWithdrawal = false;
        }

        // 3. Validate inputs if cash withdrawal
        if (rechargeFragment.isCashWithdrawal) {
            if (rechargeFragment.amountField.getText().toString().trim().isEmpty()) {
                AppUtils.showStatusDialog(rechargeFragment.context, "Error", "Please enter valid amount", 0);
                transactionValid = false;
            } else {
                // Non-numeric input such as "." is reported as an invalid amount.
                double amount;
                try {
                    // Parsed as a double, so decimals pass here: "99.5" is rejected as below 100,
                    // while "100" and "150.5" are accepted.
                    amount = Double.parseDouble(rechargeFragment.amountField.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.showStatusDialog(rechargeFragment.context, "Error", "Please enter valid amount", 0);
                    return;
                }
                if (amount < 100) {
                    AppUtils.showStatusDialog(rechargeFragment.context, "Error", "Amount should be greater than or equal to 100", 0);
                    transactionValid = false;
                }
            }
        }

        // 4. If inputs valid, check permissions
        if (transactionValid) {
            // Non-cash types reach here without any amount check; permissionsGranted stays true
            // unless the check below fails.
            boolean permissionsGranted = true;
            fragment = rechargeFragment;

            // Check runtime permissions for Android 6.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If any one of the seven permissions is missing, the whole
                // Permissions.devicePermissions set is requested with code 911 and the pos_warning
                // toast is shown. This tap then ends without starting a transaction, so the user
                // must tap again after granting.
                if (ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {

                    // Request permissions
                    ActivityCompat.requestPermissions(fragment.getActivity(), Permissions.devicePermissions, 911);
                    Toast.makeText(fragment.context, fragment.context.getString(R.string.pos_warning), Toast.LENGTH_LONG).show();
                    permissionsGranted = false;
                }
            } else {
                // Below Android 6.0 permissions are granted at install time, so the
                // transaction runs on those versions.
                permissionsGranted = true;
            }

            // 5. If all validations passed, proceed with recharge
            if (permissionsGranted) {
                // The current label is saved so the failure path inside the runnable can restore
                // it.
                final String proceedText = rechargeFragment.proceedButton.getText().toString();
                rechargeFragment.proceedButton.setText("");
                rechargeFragment.proceedButton.setEnabled(false);
                rechargeFragment.progressBar.setVisibility(View.VISIBLE);
                rechargeFragment.loaderLayout.setVisibility(View.VISIBLE);
                rechargeFragment.progressLabel.setText("Processing...");

                Handler handler = new Handler();
                // The request starts 200 ms later on the main thread, after the loader has been
                // shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MposWithdrawFragment fragment = rechargeFragment;

                        if (fragment.isCashWithdrawal) {
                            try {
                                SessionPreferences prefs = new SessionPreferences(fragment.context);
                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("Authorization", "Bearer " + prefs.getUserToken());
                                HashMap<String, String> params = new HashMap<>();

                                // The amount is parsed again as an int here, so an amount like
                                // "150.5" that passed the double check throws
                                // NumberFormatException. The catch below then restores the button
                                // and loader and shows the invalid amount dialog.
                                String postData = NetworkUtils.buildCashWithdrawalBody(
                                        Integer.parseInt(fragment.amountField.getText().toString().trim()),
                                        fragment.mobileField.getText().toString().trim(),
                                        fragment.remarkField.getText().toString().trim(),
                                        false
                                );
                                Log.e(MposWithdrawFragment.TAG, "makeRecharge Body: " + postData);

                                String url = ApiUrls.miniAtmInitiateUrl;
                                Log.e(MposWithdrawFragment.TAG, "mURL: " + url);

                                // Method code 1 with postData as the body, and the reply goes to
                                // ProceedResponseCallback2. Nothing here hides the loader or
                                // re-enables the button on this path; only the catch below
                                // restores them.
                                ApiClient.request(fragment.context, url, 1, postData, params, headers,
                                        new ProceedResponseCallback2(fragment));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                fragment.progressBar.setVisibility(View.GONE);
                                fragment.loaderLayout.setVisibility(View.GONE);
                                fragment.proceedButton.setText(proceedText);
                                fragment.proceedButton.setEnabled(true);
                                AppUtils.showStatusDialog(fragment.context, "Error", "Please enter valid amount", 0);
                            }
                        } else {
                            // Other types skip the request here and pass a new random UUID string,
                            // so each attempt gets a distinct identifier.
                            MposWithdrawFragment.makeTransaction(fragment, UUID.randomUUID().toString());
                        }
                    }
                }, 200);
            }
        }
    }
}
