/*
 * On click, opens RaiseComplaintScreen with complaint type "9" and isService true, using
 * AepsSupportFragment's static context and activity. The result returns under request code 100,
 * and the constructor ignores its fragment argument.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.activity.RaiseComplaintScreen;

public class ComplaintClickListener2 implements View.OnClickListener {
    public ComplaintClickListener2(AepsSupportFragment fragment) {
    }

    @Override
    public void onClick(View view) {
        String str = String.valueOf(9);
        Intent intent = new Intent(AepsSupportFragment.appContext, RaiseComplaintScreen.class);
        Bundle bundle = new Bundle();
        bundle.putString("complaintType", str);
        bundle.putBoolean("isService", true);
        intent.putExtras(bundle);
        AepsSupportFragment.activity.startActivityForResult(intent, 100);
    }
}
