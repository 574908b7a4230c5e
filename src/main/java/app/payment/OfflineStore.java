/*
 * Keeps the same offline transaction rows and key entries as ExternalOfflineStore, but opens every
 * DatabaseSession on a fixed directory under the external storage root. getDatabasePath recomputes
 * that directory on each call and creates it if missing. It also reads a user's queued
 * transactions back as a JSONArray and offers key helpers: the transport key comes from the
 * application object, the storage key from deriveTempKey, and keys sent by the host are decrypted
 * with the transport key. As in the external variant, generateRandomTemp must store "temp" before
 * any entry encrypted with the derived key is written.
 */
package app.payment;

import app.connectivity.NetworkUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.ViewUtils;

public class OfflineStore {

    public Context context;
    
    public OfflineStore(Context context) {
	this.context = context;
    }

    public long insertOfflineTransaction(String url, String username, String requestMessage, String deviceId,
	    String status, String userId, String txnCounter, String amount, String cardNumber, String dateTime,
	    String batchNumber, String billNumber, String transactionType, String cardType, String mid,
	    String tid, String cardCategory, String transactionData) {
	// getDatabasePath may return null if resolving the directory throws, and that value is passed
	// on to the session as it is.
	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	Logger.logDebug("REQUEST MSG received for offline storage");
	Logger.logDebug("REQUEST MSG received for offline storage");
	ContentValues values = new ContentValues();
	values.put("username", username);
	values.put("url", url);
	values.put("requestMessage", requestMessage);
	values.put("deviceId", deviceId);
	values.put("status", status);
	values.put("userId", userId);
	values.put("txnCounter", txnCounter);
	values.put("amount", amount);
	values.put("cardNumber", cardNumber);
	values.put("dateTime", dateTime);
	values.put("batchNumber", batchNumber);
	values.put("billNumber", billNumber);
	values.put("transactionType", transactionType);
	values.put("cardType", cardType);
	values.put("mid", mid);
	values.put("tid", tid);
	values.put("cardCategory", cardCategory);
	values.put("transactionData", transactionData);
	long insertedId = dbSession.database.insert("OFFLINEDataTable", null, values);
	Logger.logDebug("Insert Query for OFFLINE data ID: " + insertedId);

	Logger.logDebug("Inserted Data: deviceId: " + deviceId
		+ "\n-----------" + dbSession.dbHelper.getOfflineCount(dbSession.database));

	return insertedId;
    }

    /**
     * Encrypts with deriveTempKey before saving under "offlineKey". saveOfflineKey writes the same
     * entry unencrypted.
     */
    public void storeOfflineKey(String key) {
	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	String encryptedData = NetworkUtils.encrypt3Des(deriveTempKey(), key);
	dbSession.dbHelper.saveOfflineKey(dbSession.database, "offlineKey", encryptedData);

    }

    /**
     * Exceptions, including any raised while opening the session, are printed and swallowed, so
     * the caller cannot tell whether "pinsha1" was written.
     */
    public void savePinSha1(String key) {
	try {
	    DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());

	    String digest = NetworkUtils.digestPin(key);
	    dbSession.dbHelper.saveKey(dbSession.database, "pinsha1", digest);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Removes every row matching txnCounter through a bound parameter. The cursor over the whole
     * table only checks that rows exist before deleting, and failures are logged, not rethrown.
     */
    public void deleteTransactionByCounter(String txnCounter) {

	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	try {
	    String selectQuery = "SELECT  * FROM OFFLINEDataTable";
	    Cursor cursor = dbSession.database.rawQuery(selectQuery, null);
	    DatabaseUtils.queryNumEntries(dbSession.database, "OFFLINEDataTable");
	    if (cursor.getCount() > 0) {
		Logger.logDebug("txnCounter:" + txnCounter + " deleteUpdateTcRecord: "
			+ dbSession.database.delete("OFFLINEDataTable", "txnCounter = ?",
				new String[] { String.valueOf(txnCounter) }));
	    }

	    cursor.close();
	} catch (Exception exception) {
	    ViewUtils.logException(exception, new StringBuilder("Exception Message: "));

	}
    }

    // Getting All Data and TransactionId
    public JSONArray getOfflineTransactions(String username) {

	// Returns one JSON object per row for the given user, ordered by txnCounter. The fields are
	// read by column position 7 through 18, so they depend on the column order the helper defines
	// for OFFLINEDataTable. Column 7 is published as "UniqueRefId".
	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	Logger.logDebug("LoggendIn User::::::::" + username);
	JSONArray jsonArray = new JSONArray();
	String selectquery = "SELECT * FROM OFFLINEDataTable WHERE username = ? ORDER BY txnCounter ASC;";

	Logger.logDebug("Select Query " + selectquery);
	Cursor cursor = dbSession.database.rawQuery(selectquery, new String[] { username });
	ViewUtils.logCursorCount(cursor, new StringBuilder("Cursur Count"));
	for (int i = 0; i < cursor.getCount(); i++) {

	    if (cursor.moveToNext()) {
		try {
		    Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
			    + "3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));

		    // creating new JSON Object and adding data to it
		    (dbSession.dbHelper.jsonData = new JSONObject()).put("UniqueRefId", cursor.getString(7).toString());
		    dbSession.dbHelper.jsonData.put("amount", cursor.getString(8).toString());
		    dbSession.dbHelper.jsonData.put("cardNumber", cursor.getString(9).toString());
		    dbSession.dbHelper.jsonData.put("dateTime", cursor.getString(10).toString());
		    dbSession.dbHelper.jsonData.put("batchNumber", cursor.getString(11).toString());
		    dbSession.dbHelper.jsonData.put("billNumber", cursor.getString(12).toString());
		    dbSession.dbHelper.jsonData.put("transactionType", cursor.getString(13).toString());
		    dbSession.dbHelper.jsonData.put("cardType", cursor.getString(14).toString());
		    dbSession.dbHelper.jsonData.put("mid", cursor.getString(15).toString());
		    dbSession.dbHelper.jsonData.put("tid", cursor.getString(16).toString());
		    dbSession.dbHelper.jsonData.put("cardCategory", cursor.getString(17).toString());
		    dbSession.dbHelper.jsonData.put("transactionData", cursor.getString(18).toString());

		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    // This put runs outside the try. A row whose read throws part-way is still appended with
	    // the fields filled before the failure. Each object is held in the helper's shared
	    // jsonData field until it is replaced on the next row.
	    jsonArray.put(dbSession.dbHelper.jsonData);
	}

	ViewUtils.closeCursorAndLog(cursor, "REquest Array::", jsonArray);

	return jsonArray;

    }

    public void saveDes(String value) {

	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	dbSession.dbHelper.saveKey(dbSession.database, "des", value);

    }

    public void saveOfflineKey(String offlineKey) {
	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	dbSession.dbHelper.saveOfflineKey(dbSession.database, "offlineKey", offlineKey);

    }

    /**
     * Returns whatever the helper's getOfflineCount reports for this database.
     */
    public int getOfflineKeyCount() {

	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	return dbSession.dbHelper.getOfflineCount(dbSession.database);

    }

    /**
     * Produces 300 to 499 uppercase hex digits in the range 1..F and stores them under "temp".
     * That length covers every substring deriveTempKey takes.
     */
    public void generateRandomTemp() {

	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());

	SecureRandom random = new SecureRandom();
	int n = random.nextInt(200) + 300;
	StringBuffer digit = new StringBuffer();
	for (int j = 0; j < n; j++) {
	    digit.append(String.format("%X", random.nextInt(15) + 1));
	}
	dbSession.storeKeyValue(digit.toString(), "temp");
    }

    /**
     * The drop and recreate of Keys_Table happen only when the database directory exists. A new
     * temp string and key pair are generated either way, with temp stored first because
     * storeKeyPair encrypts through deriveTempKey.
     */
    public synchronized void resetKeys() {
	File keyDb = new File(Environment.getExternalStorageDirectory(),"/.PayOfflineExternal/PayExternalDB");
	if (keyDb.exists()) {
	    DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	    dbSession.database.execSQL("DROP TABLE IF EXISTS Keys_Table");
	    dbSession.dbHelper.onCreate(dbSession.database);
	}
	generateRandomTemp();
	storeKeyPair();

    }

    /**
     * Derives the temp key again for each of the three values and saves them as "private",
     * "public" and "exponent", the last holding the modulus. A generation failure is printed and
     * nothing is saved.
     */
    public void storeKeyPair() {

	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	try {
	    RsaKeyPair keyPair = RsaKeyPair.generate();
	    Logger.logDebug("E::" + keyPair.publicKey + "\nN::" + keyPair.modulus);
	    String encPrivateKey = NetworkUtils.encrypt3Des(deriveTempKey(), keyPair.privateKey.toString());
	    dbSession.dbHelper.saveKey(dbSession.database, "private", encPrivateKey);
	    String encPublicKey = NetworkUtils.encrypt3Des(deriveTempKey(), keyPair.publicKey.toString());
	    dbSession.dbHelper.saveKey(dbSession.database, "public", encPublicKey);
	    String encModulus = NetworkUtils.encrypt3Des(deriveTempKey(), keyPair.modulus.toString());
	    dbSession.dbHelper.saveKey(dbSession.database, "exponent", encModulus);
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	} catch (InvalidKeySpecException e) {
	    e.printStackTrace();
	}

    }

    /**
     * Empty stored temp gives an empty key. Otherwise 37 rounds each map 24 hex pairs from the
     * previous 48-character string to two-character slices of temp, so the key stays 48 characters
     * long. Example: the pair "F0" cannot occur because temp has no '0', while "1F" gives index
     * 1*16+15 = 31 and appends temp.substring(31, 33).
     */
    public String deriveTempKey() {
	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	String temp = dbSession.getKeyValue("temp");
	String derivedKey = "";
	if (!temp.equals("")) {
	    // Each pass reads hex digit pairs as indexes into the stored temp string
	    String partA = temp.substring(231, 279);
	    for (int i = 0; i < 37; i++) {
		derivedKey = "";
		for (int j = 0; j < partA.length(); j = j + 2) {
		    int a = partA.charAt(j) >= 'A' ? partA.charAt(j) - 'A' + 10 : partA.charAt(j) - '0';
		    int b;
		    b = partA.charAt(j + 1) >= 'A' ? partA.charAt(j + 1) - 'A' + 10 : partA.charAt(j + 1) - '0';
		    int index = a << 4;
		    index += b;
		    derivedKey += temp.substring(index, index + 2);
		}
		partA = derivedKey;
	    }
	}
	return derivedKey;
    }

    /**
     * Counts Keys_Table rows by the size of a cursor over the full table.
     */
    public int getKeysTableCount() {
	DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
	String countQuery = "SELECT  * FROM Keys_Table";
	Cursor cursor = dbSession.database.rawQuery(countQuery, null);
	int count = cursor.getCount();
	cursor.close();
	return count;
    }

  //Check Last Transaction Id In Offline table
  	public String getLastTransCount() {

		// Parses the stored "last_OFFLINEtransCount" value and the OfflineKEYTable
		// Offline_last_transId value as ints and returns the stored value only if it is strictly
		// greater, otherwise the table value. Example: "7" against "10" returns "10". A missing or
		// non-numeric value on either side returns "0".
		DatabaseSession dbSession = new DatabaseSession(context,getDatabasePath());
  		String selectPrefs = dbSession.getKeyValue("last_OFFLINEtransCount");
  		
  		String selectQuery = "";
  		String transCount = "";
  		String transCountNumber =  "";
  		
  		try
  		{
  			selectQuery = "SELECT keyDataValue FROM OfflineKEYTable WHERE keyDataType = 'Offline_last_transId';";
  		
  			Logger.logDebug("Get Offline Key Query "+selectQuery);
  			Cursor cursor = dbSession.database.rawQuery(selectQuery, null);
  			if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToNext()) {
  				cursor.close();
  				Logger.logDebug("Offline Table key ");
  			}
  			else
  			{
	  	  		transCount = cursor.getString(0).toString();
	
	  	  		if(transCount != null || !transCount.equals(""))
	  	  		{
	  	  			transCountNumber = transCount;
	  	  		}
  			}
  		}
  		catch (Exception e) 
  		{
  			ViewUtils.logException(e, new StringBuilder("GET Offline Key Exception Message: "));
  			transCountNumber = transCount;
  		}
  		
  		try
  		{
  	  		int priferences = Integer.parseInt(selectPrefs);
  	  		int numberOfTransCount = Integer.parseInt(transCountNumber);
  	  		
  	  		if(priferences > numberOfTransCount)
  	  		{
  	  			return selectPrefs;
  	  		}
  	  		else
  	  		{
  	  			return transCountNumber;
  	  		}
  		}
  		catch (Exception e) 
  		{
  			return "0";
  		}
  	}	
	/**
	 * Joins the external storage root with the fixed relative path and creates that path as a
	 * directory when it is absent. Any exception makes the result null.
	 */
	public String getDatabasePath(){
		String dbPath = null;

		try {

			File keyDb = new File(Environment.getExternalStorageDirectory(),"/.PayOfflineExternal/PayExternalDB");
			 if(!keyDb.exists()){
        		keyDb.mkdirs();
			}
			dbPath = keyDb.getAbsolutePath();
		}
		catch (Exception ex){
			dbPath = null;
		}	
		return dbPath;
	}

    /**
     * Comes from the application object's buildDefaultKey, not from this database.
     */
    public String getTransportKey() {
	return PosApp.holder.application.buildDefaultKey();
    }

    public String getStorageKey() {
	// The same value deriveTempKey computes from the stored "temp" entry, so it is empty until
	// generateRandomTemp has run.
	return deriveTempKey();
    }

    /** A key sent by the host, unwrapped with the transport key. */
    public String decryptKey(String encrypted) {
	// Decrypts with the transport key through NetworkUtils.decryptValue.
	return NetworkUtils.decryptValue(getTransportKey(), encrypted);
    }

    public void saveMainKey(String key) {
	// Written through a separate OfflineDataStore rather than this class's sessions.
	new OfflineDataStore(context).insertMainKey(key);
    }

    public void saveSessionKey(String key) {
	// Stored as the "des" entry via saveDes, unencrypted.
	saveDes(key);
    }

    public String getLastOfflineTransId() {
	// Gives the same result as getLastTransCount.
	return getLastTransCount();
    }
}
