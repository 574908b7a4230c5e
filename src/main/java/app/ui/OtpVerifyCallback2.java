/*
 * Handles the reply to a request started from WalletAccountDetailsFragment. Both outcomes hide the
 * progress bar and re-enable the proceed button. On success it clears the amount and shows a
 * success dialog. When the reply carries a balance, it also writes that balance to the local
 * UserMaster table and displays it. A failure shows an error dialog.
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

public class OtpVerifyCallback2 implements ResponseCallback {

    public final WalletAccountDetailsFragment mFragment;

    public OtpVerifyCallback2(WalletAccountDetailsFragment mFragment) {
        this.mFragment = mFragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // This runs before the reply is checked, so the button becomes usable again whatever
            // the reply holds.
            mFragment.progressBar.setVisibility(View.GONE);
            mFragment.proceedButton.setText("Proceed");
            mFragment.proceedButton.setEnabled(true);
            if(ResponseParser.isSuccess(response)) {
                mFragment.amountInput.setText("");
                AppUtils.showStatusDialog(mFragment.context, "Success", ResponseParser.getMessage(response), 1);
                Double balance = ResponseParser.getBalance(response);
                // When getBalance returns null, the stored and displayed balance stay as they
                // were.
                if(balance != null){
                    Context context = mFragment.context;
                    SQLiteOpenHelper db = new DatabaseHelper(context);
                    double balanceValue = balance;
                    ContentValues values = new ContentValues();
                    values.put("Balance", Double.valueOf(balanceValue));
                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                    // The where clause is null, so Balance is set on every row of UserMaster.
                    writableDatabase.update("UserMaster", values, null, null);
                    writableDatabase.close();
                    mFragment.limitText.setText(Double.toString(balance));
                    // chargeRate receives the same value that limitText now shows.
                    mFragment.chargeRate = balance;
                }
            } else {
                String errMsg = ResponseParser.getErrorMessage(response);
                // No dialog is shown when the reply has no error message.
                if(errMsg != null){
                    AppUtils.showStatusDialog(mFragment.context,"Error",errMsg,0);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, WalletAccountDetailsFragment.TAG);
        mFragment.progressBar.setVisibility(View.GONE);
        mFragment.proceedButton.setText("Proceed");
        mFragment.proceedButton.setEnabled(true);
        // A null error is logged and the button is restored, but no dialog is shown.
        if(error != null){
            AppUtils.showStatusDialog(mFragment.context,"Error",error,0);
        }
    }
}
