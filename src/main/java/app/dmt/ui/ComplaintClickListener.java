/*
 * Click handler that opens the complaint screen for a service complaint, using a fixed complaint
 * type of "17" and isService set to true.
 */
package app.dmt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

/**
 * OnClick listener that opens the complaint screen for a service complaint
 */
public class ComplaintClickListener implements View.OnClickListener {

    /**
     * The fragment argument is not stored; onClick uses the static appContext and activity held by
     * SupportReportsFragment instead.
     */
    public ComplaintClickListener(SupportReportsFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        String complaintType = 17 + "";
        Intent i = new Intent(SupportReportsFragment.appContext, RaiseComplaintScreen.class);
        Bundle bundle = new Bundle();
        bundle.putString("complaintType", complaintType);
        bundle.putBoolean("isService", true);
        i.putExtras(bundle);
        // Request code 100 identifies this launch when the result comes back to that activity.
        SupportReportsFragment.activity.startActivityForResult(i, 100);
    }
}
