/*
 * Keeps a version-9 copy of the payment schema in a database file under a caller-supplied
 * directory, the path being built from fileUrl in the constructor. Opening the database writable
 * there creates or upgrades its tables at once, and the handle goes in the static database field.
 * The key and offline-count methods act on a db passed by the caller. OfflineKEYTable has no
 * unique constraint here, so one row per key name holds only while writes go through
 * saveOfflineKey. Upgrades drop and recreate the same three tables as the app-storage database.
 */
package app.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import org.json.JSONObject;

public class SdCardDatabase extends SQLiteOpenHelper {

    public static SdCardDatabase instance = null;
    public static SQLiteDatabase database;
    public JSONObject jsonData;

    /**
     * With fileUrl /base, the name becomes /base//dir//file.db. SQLiteOpenHelper opens a full path
     * like this in place of its default database folder.
     */
    public SdCardDatabase(Context context, String fileUrl) {
        super(context, fileUrl + File.separator + "/MosambeeDatabaseSDCard/" + File.separator + "mosambeeSDCardStorage.db", null, 9);
        database = getWritableDatabase();
        Logger.logDebug("SD Card Database Path" + database.getPath());
    }

    /**
     * Update-then-insert: the insert runs only when no row with this keyDataType was updated.
     */
    public void saveOfflineKey(SQLiteDatabase db, String KeyData, String KeyDataValue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("keyDataType", KeyData);
        contentValues.put("keyDataValue", KeyDataValue);

        int update = db.update("OfflineKEYTable", contentValues, "keyDataType=?", new String[]{KeyData});
        if (update == 0) {
            db.insert("OfflineKEYTable", null, contentValues);
        }
        Logger.logDebug("Key inserted::::::" + "Key: " + KeyData);
    }

    /**
     * The unique keyType column makes CONFLICT_REPLACE swap out an existing key's row.
     */
    public void saveKey(SQLiteDatabase db, String key, String keyVal) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("keyType", key);
        contentValues.put("keyValue", keyVal);
        db.insertWithOnConflict("Keys_Table", null,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The count is the cursor size over all rows whose status is exactly OFFLINE.
     */
    public int getOfflineCount(SQLiteDatabase db) {
        String countQuery = "SELECT  * FROM OFFLINEDataTable WHERE status = 'OFFLINE';";
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        Logger.logDebug("Offline ROW Count" + cnt);
        cursor.close();
        return cnt;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String Createsql = "CREATE TABLE IF NOT EXISTS Keys_Table (_id INTEGER PRIMARY KEY autoincrement, keyType VARCHAR unique, keyValue VARCHAR);";
        db.execSQL(Createsql);

        String table = "CREATE TABLE IF NOT EXISTS Modular_JSON_Table (_id INTEGER PRIMARY KEY autoincrement, responseMessage VARCHAR);";
        db.execSQL(table);

        String updateTable = "CREATE TABLE IF NOT EXISTS UpdateTcDataTable (_id INTEGER PRIMARY KEY autoincrement, url VARCHAR, requestMessage VARCHAR, deviceId VARCHAR, image VARCHAR);";
        db.execSQL(updateTable);

        String offlineTable = "CREATE TABLE IF NOT EXISTS OFFLINEDataTable (_id INTEGER PRIMARY KEY autoincrement, username VARCHAR, url VARCHAR, requestMessage VARCHAR, deviceId VARCHAR, status VARCHAR,userId VARCHAR,txnCounter VARCHAR,amount VARCHAR,cardNumber VARCHAR,dateTime VARCHAR,batchNumber VARCHAR,billNumber VARCHAR,transactionType VARCHAR,cardType VARCHAR,mid VARCHAR,tid VARCHAR,cardCategory VARCHAR,transactionData VARCHAR);";
        db.execSQL(offlineTable);

        String qrcode_table = "CREATE TABLE IF NOT EXISTS BharatQRTable (_id INTEGER PRIMARY KEY autoincrement, amount VARCHAR, description VARCHAR, date VARCHAR, reqType VARCHAR, billNo VARCHAR);";
        db.execSQL(qrcode_table);

        // keyDataType has no unique constraint in this schema.
        String offlineKEYTable = "CREATE TABLE IF NOT EXISTS OfflineKEYTable (_id INTEGER PRIMARY KEY autoincrement, keyDataType VARCHAR, keyDataValue VARCHAR);";
        db.execSQL(offlineKEYTable);
    }

    /**
     * The three dropped tables come back empty. Keys_Table, OFFLINEDataTable and OfflineKEYTable
     * keep their data and their original columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS UpdateTcDataTable");
        db.execSQL("DROP TABLE IF EXISTS BharatQRTable");
        db.execSQL("DROP TABLE IF EXISTS Modular_JSON_Table");
        onCreate(db);
    }
}
