/*
 * Holds permission sets and checks whether every permission in a set is granted. hasPermissions
 * returns true below API 23, where permissions are granted at install time, and also when the
 * context is null. Otherwise it returns false at the first permission not granted, and true for an
 * empty list.
 */
package app.common2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class Permissions {

    /**
     * This is the set ServiceNavigator requests for the SALE and WITHDRAW services.
     */
    public static final String[] devicePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
    };

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };

    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static boolean hasPermissions(Context context, String... permissions) {
        if (isRuntimePermissionSupported() && context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * API 23 (M) is where runtime permission requests begin.
     */
    public static final Boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
