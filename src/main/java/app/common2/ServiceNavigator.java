/*
 * Opens the screen for a chosen service and passes session values as Intent extras. AEPS, SALE and
 * WITHDRAW check runtime permissions first. If a checked permission is missing, the method
 * requests permissions with request code 911 and shows a warning toast instead of navigating, so
 * the user must pick the service again after granting. BBPS and DMT start their screens directly.
 */
package app.common2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import app.data.model.B2BUser;
import app.data.user.UserDao;
import in.evletix.R;
import in.evletix.app.bbps.activity.BBPSDashboard;
import in.evletix.app.aeps.activity.AepsActivity;
import in.evletix.app.dmt.activity.DMTDashboard;
import in.evletix.activity.MatmSaleDashboard;
import in.evletix.activity.MatmWithdrawDashboard;

public class ServiceNavigator {

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * The token and enc_cred are forwarded under "Token" and "x-data-enc-cred" for AEPS, BBPS and
     * DMT; SALE and WITHDRAW pass no extras. AEPS and BBPS read fields of the stored user, so
     * getUser must return a user for those two.
     */
    public static void openService(Activity activity, ServiceType service, String token, String enc_cred) {

        UserDao dao = new UserDao(activity);
        B2BUser user = dao.getUser();

        TelephonyManager telephonyManager;
        String imeiNo = "";

        switch (service) {

            case AEPS:

                telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                    // Only READ_PHONE_STATE is requested here. The result arrives in the calling
                    // Activity's onRequestPermissionsResult with code 911.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 911);
                    Toast.makeText(activity, activity.getString(R.string.aeps_imei_warning), Toast.LENGTH_LONG).show();
                } else {
                    // The value sent under "IMEINo" is the Firebase instance id, not a hardware
                    // IMEI.
                    imeiNo = FirebaseInstanceId.getInstance().getId();
                    Intent intent = new Intent(activity, AepsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Token", token);
                    bundle.putString("x-data-enc-cred", enc_cred);
                    bundle.putString("IMEINo", imeiNo);
                    bundle.putString("latitude", user.latitude);
                    bundle.putString("longitude", user.longitude);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }

                break;

            case BBPS:

                Intent bbps_intent = new Intent(activity, BBPSDashboard.class);
                Bundle bbps_bundle = new Bundle();
                bbps_bundle.putString("Token", token);
                bbps_bundle.putString("x-data-enc-cred", enc_cred);
                // BBPS also receives the user's state id.
                bbps_bundle.putString("StateId", (user.stateId));

                bbps_intent.putExtras(bbps_bundle);
                activity.startActivity(bbps_intent);
                break;

            case DMT:
                Intent dmt_intent = new Intent(activity, DMTDashboard.class);
                Bundle dmt_bundle = new Bundle();
                dmt_bundle.putString("Token", token);
                dmt_bundle.putString("x-data-enc-cred", enc_cred);
                dmt_intent.putExtras(dmt_bundle);
                activity.startActivity(dmt_intent);
                break;

            case SALE:

                // Seven permissions are checked, but the request sends
                // Permissions.devicePermissions. INTERNET and ACCESS_NETWORK_STATE are normal
                // permissions granted at install time, so they pass this check without being asked
                // for.
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN)) {
                    ActivityCompat.requestPermissions(activity, Permissions.devicePermissions, 911);
                    Toast.makeText(activity, activity.getString(R.string.pos_warning), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(activity, MatmSaleDashboard.class);
                    activity.startActivity(intent);
                }


                break;

            case WITHDRAW:

                // Same permission check as SALE, but it leads to the withdrawal screen.
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) ||
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN)) {
                    ActivityCompat.requestPermissions(activity, Permissions.devicePermissions, 911);
                    Toast.makeText(activity, activity.getString(R.string.pos_warning), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(activity, MatmWithdrawDashboard.class);
                    activity.startActivity(intent);
                }

                break;

        }

    }

    /**
     * Each value has its own case in openService's switch.
     */
    public enum ServiceType {
        AEPS, BBPS, DMT, SALE, WITHDRAW
    }

}
