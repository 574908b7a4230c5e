package app.ui;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common2.AppUtils;
import app.common2.Permissions;
import app.common2.ValidationUtils;

import in.evletix.R;

import app.helpers.ViewUtils;

/**
 * The listener attached to the proceed button in the MPosSaleFragment.
 * This listener performs several actions when the proceed button is clicked by the user:
 *
 * 1. It validates the mobile number entered by the user using ValidationUtils.isValidMobile().
 *    If the mobile number is not valid, it displays an error message using AppUtils.showStatusDialog().
 *
 * 2. It checks if the amount field is empty. If it is empty, it displays an error message
 *    using AppUtils.showStatusDialog().
 *
 * 3. It parses the amount entered by the user and checks if it is greater than or equal to 100.
 *    If the amount is less than 100, it displays an error message using AppUtils.showStatusDialog().
 *
 * 4. If all the above validations pass, it checks the device permissions. If any required
 *    permission is not granted, it requests the permissions and displays a warning message.
 *
 * 5. If the device permissions are granted, it shows the progress views and, after a short
 *    delay, calls the makeRecharge() method in the MPosSaleFragment.
 */
public class PaymentClickListener implements View.OnClickListener {
    public final MPosSaleFragment fragment;

    public PaymentClickListener(MPosSaleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean isAuthorized;
        // The checks run in order and stop at the first failure, so the user only ever sees one
        // error dialog at a time.
        if (!ValidationUtils.isValidMobile(fragment.mobileInput.getText().toString().trim())) {
            AppUtils.showStatusDialog(fragment.context, "Error", "Please enter valid mobile", 0);
            isAuthorized = false;
        }else if (ViewUtils.isTextEmpty(fragment.amountInput)) {
            AppUtils.showStatusDialog(fragment.context, "Error", "Please enter valid amount", 0);
            isAuthorized = false;
        } else {
            // Non-numeric input such as "." is reported as an invalid amount.
            double amount;
            try {
                amount = Double.parseDouble(fragment.amountInput.getText().toString());
            } catch (NumberFormatException e) {
                AppUtils.showStatusDialog(fragment.context, "Error", "Please enter valid amount", 0);
                return;
            }
            // The value 100 itself passes, and 99.99 fails.
            if (amount < 100) {
                AppUtils.showStatusDialog(fragment.context, "Error", "Amount should be greater than or equal to 100", 0);
                isAuthorized = false;
            } else {
                isAuthorized = true;
            }
        }

        if (isAuthorized) {
            boolean isPermissionsGranted;
            if (Build.VERSION.SDK_INT >= 23) {
                // A result of 0 means the permission is granted; all seven must be granted before
                // the payment can proceed.
                isPermissionsGranted = ContextCompat.checkSelfPermission(fragment.context, "android.permission.READ_PHONE_STATE") == 0
                        && ContextCompat.checkSelfPermission(fragment.context, "android.permission.INTERNET") == 0
                        && ContextCompat.checkSelfPermission(fragment.context, "android.permission.ACCESS_COARSE_LOCATION") == 0
                        && ContextCompat.checkSelfPermission(fragment.context, "android.permission.ACCESS_FINE_LOCATION") == 0
                        && ContextCompat.checkSelfPermission(fragment.context, "android.permission.ACCESS_NETWORK_STATE") == 0
                        && ContextCompat.checkSelfPermission(fragment.context, "android.permission.BLUETOOTH") == 0
                        && ContextCompat.checkSelfPermission(fragment.context, "android.permission.BLUETOOTH_ADMIN") == 0;
                if (!isPermissionsGranted) {
                    // Request code 911 must match the code the fragment or activity checks when
                    // the permission result comes back.
                    ActivityCompat.requestPermissions(fragment.getActivity(), Permissions.devicePermissions, 911);
                    Toast.makeText(fragment.context, fragment.context.getString(R.string.pos_warning), Toast.LENGTH_LONG).show();
                }
            } else {
                // Below API 23 permissions are granted at install time.
                isPermissionsGranted = true;
            }
            if (isPermissionsGranted) {
                fragment.proceedButton.setText("");
                // Disabling the button blocks a second tap from starting a duplicate recharge
                // while the 200 ms delay is pending.
                fragment.proceedButton.setEnabled(false);
                fragment.progressBar.setVisibility(View.VISIBLE);
                fragment.loaderLayout.setVisibility(View.VISIBLE);
                fragment.progressText.setText("Processing...");
                // The 200 ms delay lets the loader views draw before makeRecharge starts its work.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MPosSaleFragment.makeRecharge(fragment);
                    }
                }, 200);
            }
        }
    }
}
