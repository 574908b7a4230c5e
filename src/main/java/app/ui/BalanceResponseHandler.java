/*
 * Handles the reply to a wallet balance request for WalletAccountDetailsFragment. When the reply
 * is successful and parses to a valid user, the balance is stored in the fragment's chargeRate,
 * shown in its limit label, and written to the local UserMaster table. The proceed button is
 * revealed only when the fragment has a pending request. Any exception is printed and ignored,
 * leaving the screen as it was.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.B2BUser;
import app.data.user.DatabaseHelper;

public class BalanceResponseHandler implements ResponseCallback {

    public final WalletAccountDetailsFragment balanceFragment;

    public BalanceResponseHandler(WalletAccountDetailsFragment balanceFragment) {
        this.balanceFragment = balanceFragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                B2BUser user = ResponseParser.parseUser(response);
                // Nothing is applied when the answer holds no user.
                if (user != null && user.valid) {
                    balanceFragment.chargeRate = user.balance;
                    balanceFragment.limitText.setText(Double.toString(balanceFragment.chargeRate));
                    if (balanceFragment.pendingRequest != null) {
                        balanceFragment.proceedButton.setVisibility(View.VISIBLE);
                    }
                    // The update has a null where clause, so SQLite writes this balance into every
                    // row of UserMaster.
                    SQLiteOpenHelper databaseHelper = new DatabaseHelper(balanceFragment.context);
                    double balance = user.balance;
                    ContentValues values = new ContentValues();
                    values.put("Balance", Double.valueOf(balance));
                    SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
                    writableDatabase.update("UserMaster", values, null, null);
                    writableDatabase.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage) {
        ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, WalletAccountDetailsFragment.TAG);
    }
}
