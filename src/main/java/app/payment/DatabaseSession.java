/*
 * Reads and stores key values through a process-wide ExternalDatabase instance that the first
 * session creates and later sessions reuse, with each session caching that helper and its database
 * handle.
 */
package app.payment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseSession {

    public ExternalDatabase dbHelper = null;
    public SQLiteDatabase database = null;

    /**
     * Errors while opening are printed, not thrown, leaving dbHelper and database null.
     */
    public DatabaseSession(Context context, String path) {
	try {
	    if (ExternalDatabase.instance == null) {
		ExternalDatabase.instance = new ExternalDatabase(context, path);
	    }
	    dbHelper = ExternalDatabase.instance ;
	    database = ExternalDatabase.database;
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Returns keyValue from the first row whose keyType matches, or null when no row matches.
     */
    public final String getKeyValue(String keyType) {
		String value = null;
		Cursor cursor = database.query("Keys_Table",
				new String[] { "keyValue" }, "keyType=?",
				new String[] { keyType }, null, null, null);
		if (cursor != null) {
	
			cursor.moveToFirst();
		}
	
		if (cursor.getCount() < 1) {
			cursor.close();
		} else {
			value = cursor.getString(0);
			cursor.close();
		}
	
		return value;
	}


    public final void storeKeyValue(String value, String type) {
	// Passes type before value, the reverse of this method's parameter order.
	dbHelper.saveKey(database, type, value);
    }

}
