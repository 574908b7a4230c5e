/*
 * Refreshes the dashboard balance. On a successful response with a valid user, it shows the
 * balance as text and writes it to the Balance column of the local UserMaster table. Request
 * errors are only logged.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.B2BUser;
import app.data.user.DatabaseHelper;

public class BalanceResponseListener implements ResponseCallback {
    public final DashboardFragment owner;

    public BalanceResponseListener(DashboardFragment dashboard) {
        owner = dashboard;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);

            // Check if the response is success or not
            // If the response is success then get the user object and update balance
            if (ResponseParser.isSuccess(s)) {
                B2BUser user = ResponseParser.parseUser(s);
                if (user != null && user.valid) {
                    // Double.toString gives the raw double form, so a balance of 1500 shows as
                    // "1500.0".
                    owner.balanceText.setText(Double.toString(user.balance));
                    Context context = owner.context;
                    SQLiteOpenHelper dbh = new DatabaseHelper(context);
                    double balance = user.balance;
                    ContentValues values = new ContentValues();
                    values.put("Balance", Double.valueOf(balance));
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    // With a null where clause and null arguments, this update sets the new
                    // balance on every row of UserMaster.
                    db.update("UserMaster", values, null, null);
                    db.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        Log.e(owner.tag, "onErrorResponse: " + s);
    }
}
