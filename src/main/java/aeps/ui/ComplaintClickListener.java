/*
 * Click listener that opens the complaint-raising screen. It passes complaintType "7" and
 * isService true as extras and starts the screen from the support fragment's static activity with
 * request code 100, so the result comes back to that activity.
 */
package aeps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.app.aeps.activity.RaiseComplaintActivity;

public class ComplaintClickListener implements View.OnClickListener {
    /**
     * The fragment argument is not stored; onClick uses only the fragment class's static
     * appContext and activity.
     */
    public ComplaintClickListener(AepsSupportFragment mainLayoutRetailerAdminFragment) {

    }

    @Override
    public void onClick(View view) {
        String complaintType = String.valueOf(7);
        Intent i = new Intent(AepsSupportFragment.appContext, RaiseComplaintActivity.class);
        Bundle b = new Bundle();
        b.putString("complaintType", complaintType);
        b.putBoolean("isService", true);
        i.putExtras(b);
        AepsSupportFragment.activity.startActivityForResult(i, 100);
    }
}
