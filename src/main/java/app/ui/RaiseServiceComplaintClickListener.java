/*
 * Opens RaiseComplaintScreen for a service complaint with type 19, sent as the string "19" with
 * isService set to true. It starts through SupportReportFragment's static activity with request
 * code 100. Both the context and the activity come from static fields rather than the fragment
 * given to the constructor.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.activity.RaiseComplaintScreen;

/**
 * ClickListener for the Raise Service Complaint button in SupportReportFragment.
 * Launches RaiseComplaintScreen for service complaint (type ID 19).
 */
public class RaiseServiceComplaintClickListener implements View.OnClickListener {

    public RaiseServiceComplaintClickListener(SupportReportFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        int complaintType = 19;
        Intent intent = new Intent(SupportReportFragment.context, RaiseComplaintScreen.class);
        Bundle bundle = new Bundle();
        bundle.putString("complaintType", String.valueOf(complaintType));
        bundle.putBoolean("isService", true);
        intent.putExtras(bundle);
        SupportReportFragment.activity.startActivityForResult(intent, 100);
    }
}
