/*
 * Opens the image picker for the tapped entry in RegistrationFragment's documents list. On devices
 * with runtime permissions it first makes sure the camera permissions are granted.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.ActivityCompat;

import app.common2.ItemClickSupport;
import app.common2.Permissions;

public class PermissionItemClickListener implements ItemClickSupport.OnItemClickListener {
    public final RegistrationFragment owner;

    public PermissionItemClickListener(RegistrationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Below runtime-permission support, permissions are granted at install, so the picker
        // opens directly.
        if (Permissions.isRuntimePermissionSupported()) {
            // When any camera permission is missing, the request is made with code 102 and the tap
            // ends there without opening the picker. The grant result goes to the activity's
            // permission callback.
            if (!Permissions.hasPermissions(owner.context, Permissions.cameraPermissions)) {
                ActivityCompat.requestPermissions(owner.getActivity(),
                        Permissions.cameraPermissions, 102);
                return;
            }
            // The toast shows the document's name and the picker receives its id, both taken from
            // the same list position.
            Toast.makeText(owner.context, owner.documents.get(position).name, Toast.LENGTH_LONG).show();
            owner.showImagePicker(owner.documents.get(position).id);
            return;
        }
        Toast.makeText(owner.context, owner.documents.get(position).name, Toast.LENGTH_LONG).show();
        owner.showImagePicker(owner.documents.get(position).id);
    }
}
