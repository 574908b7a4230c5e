/*
 * Opens RaiseComplaintScreen for a service complaint. It reads the context and activity from
 * DthSupportFragment's static fields, not from the constructor argument.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.activity.RaiseComplaintScreen;

public class ComplaintClickListener implements View.OnClickListener {
    public ComplaintClickListener(DthSupportFragment fragment) {

    }

    @Override
    public void onClick(View v) {

        // The type goes as the string "11" under the complaintType key, alongside isService set to
        // true.
        String complaintType = String.valueOf(11);
        Intent intent = new Intent(DthSupportFragment.context, RaiseComplaintScreen.class);
        Bundle bundle = new Bundle();
        bundle.putString("complaintType", complaintType);
        bundle.putBoolean("isService", true);
        intent.putExtras(bundle);
        // Started for a result with request code 100, so the outcome arrives in that activity's
        // onActivityResult under that code.
        DthSupportFragment.activity.startActivityForResult(intent, 100);
    }
}
