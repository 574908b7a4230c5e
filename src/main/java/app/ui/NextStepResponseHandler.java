/*
 * Handles the reply to a recharge request from MobileRechargeFragment, working directly on that
 * fragment's public views and static selections. Both callbacks first hide the progress bar and
 * restore an enabled "Next" button, so the form is usable again whatever the outcome. A successful
 * reply clears the form and selections, shows the server's title and message, and writes any
 * returned balance into the local UserMaster table. A failed reply or transport error shows an
 * "Error" dialog instead.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.user.DatabaseHelper;

public class NextStepResponseHandler implements ResponseCallback {

    public final MobileRechargeFragment registerFragment;

    public NextStepResponseHandler(MobileRechargeFragment fragment) {
        this.registerFragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            registerFragment.progressBar.setVisibility(View.GONE);
            registerFragment.btnRecharge.setText("Next");
            registerFragment.btnRecharge.setEnabled(true);

            if (ResponseParser.isSuccess(response)) {
                // Reset the form
                MobileRechargeFragment.selectedOperator = null;
                MobileRechargeFragment.selectedCircle = null;
                registerFragment.etMobile.setText("");
                registerFragment.etOperator.setText("");
                registerFragment.etCircle.setText("");
                registerFragment.etAmount.setText("");

                String title = ResponseParser.getTitle(response);
                String message = ResponseParser.getMessage(response);
                // Success dialogs pass 1 as the last argument and error dialogs pass 0.
                AppUtils.showStatusDialog(registerFragment.context,title, message, 1);

                //Update Balance
                Double newBalance = ResponseParser.getBalance(response);
                // The null check matters because assigning newBalance to a double unboxes it,
                // which would throw on null; a reply with no balance leaves the table alone.
                if (newBalance != null) {
                    Context context = registerFragment.context;
                    SQLiteOpenHelper helper = new DatabaseHelper(context);
                    double balance = newBalance;
                    ContentValues values = new ContentValues();
                    values.put("Balance", balance);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // A null where clause updates every row, so a balance of 250.0 sets Balance to
                    // 250.0 in each UserMaster row.
                    db.update("UserMaster", values, null, null);
                    // The database is closed right after the single update, and each successful
                    // reply creates a new helper.
                    db.close();
                }

            } else {
                String errorDesc = ResponseParser.getErrorMessage(response);
                if (errorDesc != null) {
                    AppUtils.showStatusDialog(registerFragment.context,"Error", errorDesc, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response) {
        ViewUtils.logErrorConcat("onErrorResponse: ", response, MobileRechargeFragment.TAG);
        registerFragment.progressBar.setVisibility(View.GONE);
        registerFragment.btnRecharge.setText("Next");
        registerFragment.btnRecharge.setEnabled(true);
        // A null error body still restores the button but shows no dialog.
        if (response != null) {
            AppUtils.showStatusDialog(registerFragment.context,"Error", response, 0);
        }
    }
}
