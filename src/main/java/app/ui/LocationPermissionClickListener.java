/*
 * Opens ChooseLocationScreen for a result under the fragment's locationRequestCode when clicked.
 * Where runtime permissions are supported and hasPermissions reports the location permissions
 * missing, it requests them instead and does not open the screen on that click.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.common2.Permissions;

import in.evletix.activity.ChooseLocationScreen;

public class LocationPermissionClickListener implements View.OnClickListener {
    public final PincodeFormFragment fragment;

    public LocationPermissionClickListener(PincodeFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (Permissions.isRuntimePermissionSupported()) {
            if (!Permissions.hasPermissions(fragment.activity, Permissions.locationPermissions)) {
                // requestPermissions is called on the activity, so the result for request code 104
                // is delivered to the activity's onRequestPermissionsResult.
                int LOCATION_PERMISSION_REQUEST = 104;
                ActivityCompat.requestPermissions(fragment.activity, Permissions.locationPermissions, LOCATION_PERMISSION_REQUEST);
            } else {
                Intent intent = new Intent(fragment.context, ChooseLocationScreen.class);
                fragment.startActivityForResult(intent, fragment.locationRequestCode);
            }
        } else {
            Intent intent = new Intent(fragment.context, ChooseLocationScreen.class);
            fragment.startActivityForResult(intent, fragment.locationRequestCode);
        }
    }
}
