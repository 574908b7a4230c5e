/*
 * Starts RaiseComplaintScreen with complaintType "6" and isService true, using request code 100.
 */
package app.bbps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

public class RaiseComplaintClickListener implements View.OnClickListener {

    /**
     * The fragment argument is not stored. onClick relies on AepsSupportFragment's static
     * appContext and activity, so both must be set before a click.
     */
    public RaiseComplaintClickListener(AepsSupportFragment fragment) {

    }

    @Override
    public void onClick(View v) {


        String serviceType = String.valueOf(6);

        Intent intent = new Intent(AepsSupportFragment.appContext, RaiseComplaintScreen.class);
        Bundle bundle = new Bundle();
        bundle.putString("complaintType", serviceType);
        bundle.putBoolean("isService", true);
        intent.putExtras(bundle);
        // Request code 100 identifies this result in the activity's onActivityResult.
        AepsSupportFragment.activity.startActivityForResult(intent, 100);
    }
}
