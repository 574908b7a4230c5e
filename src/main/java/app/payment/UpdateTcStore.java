/*
 * Accesses the app's database through a shared AppDatabase instance, which the first store creates
 * and later stores reuse. It reads stored keys, saves values, and reads, counts and deletes rows
 * of UpdateTcDataTable. A read of the table copies its first row into the helper's updateTcData
 * map, and each read replaces that map, so all callers share the latest one. It also builds random
 * hex strings.
 */
package app.payment;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.security.SecureRandom;
import java.util.HashMap;

import app.helpers.ViewUtils;

public class UpdateTcStore {

    public AppDatabase dbHelper = null;
    public SQLiteDatabase database = null;

    
    /**
     * Errors while opening are printed, not thrown, leaving dbHelper and database null.
     */
    public UpdateTcStore(Context context) {
	try {
	    if (AppDatabase.instance == null) {
		AppDatabase.instance = new AppDatabase(context);
	    }
	    dbHelper = AppDatabase.instance ;
	    database = AppDatabase.database;
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public String getTempKey() {
	return dbHelper.getKey(database, "temp");
    }

    
    /**
     * Builds 300 to 499 hex digits, each from 1 to F, because nextInt(15)+1 never yields 0, so the
     * digit 0 never appears.
     */
    public final String generateRandomHex() {
	SecureRandom random = new SecureRandom();
	int n = random.nextInt(200) + 300;
	StringBuffer digit = new StringBuffer();
	for (int j = 0; j < n; j++) {
	    digit.append(String.format("%X", random.nextInt(15) + 1));
	}
	return digit.toString();
    }

    public HashMap<String,String> getUpdateTcRecord() {
	dbHelper.updateTcData = new HashMap<>();
	Cursor cursor = database.query("UpdateTcDataTable", new String[] { "*" }, null, null, null, null, null);
	// Only the first row is read, by column position, so an empty table leaves the map empty.
	if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	    dbHelper.updateTcData.put("id", cursor.getString(0));
	    dbHelper.updateTcData.put("url", cursor.getString(1));
	    dbHelper.updateTcData.put("requestMessage", cursor.getString(2));
	    dbHelper.updateTcData.put("deviceId", cursor.getString(3));
	    dbHelper.updateTcData.put("image", cursor.getString(4));
	}
	Logger.logDebug("Reterived data: deviceId: "+dbHelper.updateTcData.get("deviceId"));
	return dbHelper.updateTcData;

    }

    public String getDesKey() {

	return dbHelper.getKey(database, "des");
    }

    public int getUpdateTcCount() {

	// The count loads every row, so its cost grows with the size of the table.
	String countQuery = "SELECT  * FROM UpdateTcDataTable";
	Cursor cursor = database.rawQuery(countQuery, null);
	int count = cursor.getCount();
	cursor.close();
	return count;
    }

    public String getOfflineTempKey() {
	return dbHelper.getOfflineKey(database, "offlineKeyTemp");
    }

    /**
     * Deletes the row with the given _id only when the table has rows, and any exception is logged
     * rather than thrown.
     */
    public void deleteUpdateTcRecord(int row_id) {
	    try {

    		String selectQuery = "SELECT  * FROM UpdateTcDataTable";
    		Cursor cursor = database.rawQuery(selectQuery, null);
    		DatabaseUtils.queryNumEntries(database, "UpdateTcDataTable");
    		if (cursor.getCount() > 0) {
    		    Logger.logDebug("_id:"+row_id+" deleteUpdateTcRecord: "+database.delete("UpdateTcDataTable", "_id=" + row_id, null));
    		}

    		cursor.close();
    	    } catch (Exception exception) {
    		ViewUtils.logException(exception, new StringBuilder("Exception Message: "));

    	    }
    }

    public final void storeValue(String value, String type) {
	// Passes type before value, the reverse of this method's parameter order.
	dbHelper.saveKey(database, type, value);

    }

}
