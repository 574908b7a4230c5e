/*
 * Handles the server reply to a request sent from DthRechargeFragment. Both callbacks first hide
 * the spinner and re-enable the Next button. A successful reply clears the form and shows the
 * server's heading and message. When that reply also carries a balance, it is written to the local
 * UserMaster table. An unsuccessful reply shows the parsed error text, if there is any.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.data.user.DatabaseHelper;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.AppUtils;

public class BalanceUpdateListener implements ResponseCallback {
    public final DthRechargeFragment balanceFragment;

    public BalanceUpdateListener(DthRechargeFragment fragment){
        this.balanceFragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        try {
            Log.e("onSuccessResponse: ", result);

            // The button is restored before parsing, so a malformed reply, which the catch only
            // prints, still leaves the form usable.
            balanceFragment.progressBar.setVisibility(View.GONE);
            balanceFragment.proceedButton.setText("Next");
            balanceFragment.proceedButton.setEnabled(true);

            if (ResponseParser.isSuccess(result)) {
                // The selection is static on DthRechargeFragment; the form fields are this
                // instance's.
                DthRechargeFragment.selectedOperator = null;
                balanceFragment.subscriberEdit.setText("");
                balanceFragment.operatorEdit.setText("");
                balanceFragment.circleEdit.setText("");
                balanceFragment.amountEdit.setText("");

                String heading = ResponseParser.getHeading(result);
                String msg = ResponseParser.getMessage(result);
                AppUtils.showStatusDialog(balanceFragment.context, heading, msg, 1);
                // The dialog is already on screen before the database write, so a write that
                // throws does not stop the user seeing it.
                final Double balance = ResponseParser.getBalance(result);
                final Context context = balanceFragment.context;
                if(balance != null){
                    // Store the new balance in the local user table
                    final SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
                    ContentValues values = new ContentValues();
                    values.put("Balance", balance);
                    SQLiteDatabase database = databaseHelper.getWritableDatabase();
                    // With no where clause and no arguments, every row of UserMaster gets the new
                    // Balance value.
                    database.update("UserMaster", values, null, null);
                    // The database is closed right after its single update.
                    database.close();
                }
            }
            else {
                String errorMsg = ResponseParser.getErrorMessage(result);
                // A failed reply with no error text that can be parsed shows no dialog at all.
                if(errorMsg != null){
                    AppUtils.showStatusDialog(balanceFragment.context, "Error", errorMsg, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String result) {
        ViewUtils.logErrorConcat("onErrorResponse: ", result, DthRechargeFragment.TAG);

        balanceFragment.progressBar.setVisibility(View.GONE);
        balanceFragment.proceedButton.setText("Next");
        balanceFragment.proceedButton.setEnabled(true);

        // A null error shows no dialog, but the button above has still been re-enabled.
        if(result != null){
            AppUtils.showStatusDialog(balanceFragment.context, "Error", result, 0);
        }
    }
}
