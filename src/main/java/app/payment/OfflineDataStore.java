/*
 * Keeps the terminal's keys and its queued offline transactions in SQLite through UpdateTcStore.
 * Every call opens a fresh UpdateTcStore from the shared Context. Several keys are 3DES-encrypted
 * under the working key that deriveTempKey rebuilds from the stored temp key, or from the offline
 * temp key when the temp key is empty. The matching getters decrypt with the same derived key, so
 * the temp key must not change between storing a value and reading it. resetKeys recreates
 * Keys_Table, stores a new temp value and regenerates the RSA parts. Offline transactions are
 * inserted row by row, read back per username as JSON ordered by txnCounter, and deleted by
 * txnCounter.
 */
package app.payment;

import app.connectivity.NetworkUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class OfflineDataStore {
  /**
   * The only state. Each method builds its own UpdateTcStore from it, so no database handle is
   * kept between calls.
   */
  public Context context;

  public OfflineDataStore(Context context)
  {
    this.context =context;
  }

  /**
   * Saves three RsaKeyPair values, each encrypted under deriveTempKey(): the private exponent as
   * "private", the public exponent as "public" and the modulus under the name "exponent". If
   * either checked exception is thrown, the trace is printed and the remaining parts are not
   * saved.
   */
  public void  storeRsaKeys()
  {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);

    RsaKeyPair keyPair = null;
    try {
      keyPair = RsaKeyPair.getInstance();
      Logger.logDebug("E::" + keyPair.publicExponent + "\nN::" + keyPair.modulus);

      // deriveTempKey repeats its full 37 rounds for each part. The three calls give the same key
      // as long as the temp key is unchanged in between.
      String encryptedD = NetworkUtils.encrypt3Des(deriveTempKey(), keyPair.privateExponent.toString());
      // we need to store key in sqlite database
      updateTcStore.dbHelper.saveKey(updateTcStore.database, "private", encryptedD);
      String encryptedE = NetworkUtils.encrypt3Des(deriveTempKey(), keyPair.publicExponent.toString());
      // we need to store key in sqlite database
      updateTcStore.dbHelper.saveKey(updateTcStore.database, "public", encryptedE);
      String encryptedN = NetworkUtils.encrypt3Des(deriveTempKey(), keyPair.modulus.toString());
      // we need to store key in sqlite database
      updateTcStore.dbHelper.saveKey(updateTcStore.database, "exponent", encryptedN);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    }
  }

  public void insertMainKey(String key) {
    Logger.logDebug("MAIN KEY INSERTED");
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    // Stored under "des", the same name that updateMainKey later overwrites.
    String encryptedKey = NetworkUtils.encrypt3Des(deriveTempKey(), key);
    updateTcStore.dbHelper.saveKey(updateTcStore.database, "des", encryptedKey);
  }

  public void storeOfflineKey(String key) {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    // Unlike the other key stores, this one encrypts with the offline temp key itself rather than
    // the derived key. getOfflineKey returns the resulting ciphertext unchanged.
    String encryptedKey = NetworkUtils.encrypt3Des(new UpdateTcStore(context).getOfflineTempKey(), key);
    updateTcStore.dbHelper.saveOfflineKey(updateTcStore.database, "offlineKey", encryptedKey);
  }

  public void updateMainKey(String publicKey) {
    Logger.logDebug("MAIN KEY UPDATED");
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    // One ciphertext is written to both "des" and "OfflineDes", keeping the two copies equal.
    // updateOfflineKey changes only "OfflineDes".
    String encryptedKey = NetworkUtils.encrypt3Des(deriveTempKey(), publicKey);
    updateTcStore.dbHelper.updateKey(updateTcStore.database, "des", encryptedKey);
    updateTcStore.dbHelper.updateOfflineKey(updateTcStore.database, "OfflineDes", encryptedKey);
  }

  public void updateOfflineKey(String offline_desNew) {
    Logger.logDebug("MAIN KEY UPDATED");
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    String encryptedKey = NetworkUtils.encrypt3Des(deriveTempKey(), offline_desNew);
    updateTcStore.dbHelper.updateOfflineKey(updateTcStore.database, "OfflineDes", encryptedKey);
  }

  public int getKeyCount() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    return updateTcStore.dbHelper.getKeyCount(updateTcStore.database);
  }

  public int getKeysTableCount() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    // Counts by fetching every row, so an empty table gives 0.
    Cursor cursor = updateTcStore.database.rawQuery("SELECT  * FROM Keys_Table", null);
    int count = cursor.getCount();
    cursor.close();
    return count;
  }

  /**
   * Deletes every row whose txnCounter matches, so duplicate rows are all removed. Nothing is
   * deleted when the table is empty. Any exception, such as a missing table, is logged and
   * swallowed, so a caller cannot tell a failure from a miss.
   */
  public void deleteUpdatedTransaction(String txnCounter) {

    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    try {
      String fetchQuery = "SELECT  * FROM OFFLINEDataTable";
      SQLiteDatabase db = updateTcStore.database;
      Cursor cursor = db.rawQuery(fetchQuery, null);
      DatabaseUtils.queryNumEntries(db, "OFFLINEDataTable");

      String table = "OFFLINEDataTable";
      String whereClause = "txnCounter = ?";
      if (cursor.getCount() > 0) {
        int i = db.delete(table, whereClause, new String[]{String.valueOf(txnCounter)});
        Logger.logDebug("txnCounter:"+txnCounter+" deleteUpdateTcRecord: " + i);
      }
      cursor.close();
    } catch (Exception e) {
      Logger.logDebug("Exception Message: " + e.getMessage());
    }
  }



  /**
   * Each argument goes to the column of the same name. txnCounter is the value
   * deleteUpdatedTransaction later matches on. Returns the new row id, or -1 when SQLite rejects
   * the insert.
   */
  public long insertOfflineTransaction(String url, String username, String requestMessage, String deviceId, String status, String userId, String txnCounter, String amount, String cardNumber, String dateTime, String batchNumber, String billNumber, String transactionType, String cardType, String mid, String tid, String cardCategory, String transactionData) {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    Logger.logInfo("REQUEST MSG received for offline storage");

    SQLiteDatabase db = updateTcStore.database;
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

    // Inserting Row
    long insertedId = db.insert("OFFLINEDataTable", null, values);
    Logger.logDebug("Insert Query for OFFLINE data ID: " + insertedId);
    Logger.logDebug("Inserted Data: deviceId: " + deviceId + "\n-----------" + updateTcStore.dbHelper.getKeyCount(db));
    return insertedId;
  }

  /**
   * Column positions 7 to 18 depend on the column order of OFFLINEDataTable. Adding or reordering
   * columns shifts every field. A null in any of these columns is left out of the object.
   */
  public JSONArray getOfflineTransactions(String aIds) {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    Logger.logDebug("LoggendIn User::::::::" + aIds);

    JSONArray jsa = new JSONArray();
    SQLiteDatabase db = updateTcStore.database;
    // Only rows whose username equals aIds are returned, in ascending txnCounter order.
    String OfflineQuery = "SELECT * FROM OFFLINEDataTable WHERE username = ? ORDER BY txnCounter ASC;";

    Logger.logDebug("Select Query " + OfflineQuery);

    Cursor cursor = db.rawQuery(OfflineQuery, new String[]{String.valueOf(aIds)});
    Logger.logDebug("Cursur Count" + cursor.getCount());

    // Each pass builds a new JSONObject in the shared dbHelper.jsonData and appends it. Three
    // matching rows, for example, give an array of three objects.
    for (int i = 0; i < cursor.getCount(); i++) {
      if (cursor.moveToNext()) {
        try {
          Logger.logDebug("0::"+cursor.getString(0)+"\n1::"+cursor.getString(1)+"2:::"+cursor.getString(2)+"3:::"+cursor.getString(3)+"4:::"+cursor.getString(4));
          updateTcStore.dbHelper.jsonData = new JSONObject();
          updateTcStore.dbHelper.jsonData.put("UniqueRefId", cursor.getString(7));
          updateTcStore.dbHelper.jsonData.put("amount", cursor.getString(8));
          updateTcStore.dbHelper.jsonData.put("cardNumber", cursor.getString(9));
          updateTcStore.dbHelper.jsonData.put("dateTime", cursor.getString(10));
          updateTcStore.dbHelper.jsonData.put("batchNumber", cursor.getString(11));
          updateTcStore.dbHelper.jsonData.put("billNumber", cursor.getString(12));
          updateTcStore.dbHelper.jsonData.put("transactionType", cursor.getString(13));
          updateTcStore.dbHelper.jsonData.put("cardType", cursor.getString(14));
          updateTcStore.dbHelper.jsonData.put("mid", cursor.getString(15));
          updateTcStore.dbHelper.jsonData.put("tid", cursor.getString(16));
          updateTcStore.dbHelper.jsonData.put("cardCategory", cursor.getString(17));
          updateTcStore.dbHelper.jsonData.put("transactionData", cursor.getString(18));

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // Appended even after a JSONException, so a row can appear with only the fields that were
      // put before the exception.
      jsa.put(updateTcStore.dbHelper.jsonData);
    }

    cursor.close();
    Logger.logDebug("REquest Array::" + jsa);
    return jsa;
  }

  /**
   * synchronized keeps two resets on this instance from interleaving. Calls made through other
   * instances are not excluded.
   */
  public synchronized void resetKeys() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    updateTcStore.database.execSQL("DROP TABLE IF EXISTS Keys_Table");
    // onCreate rebuilds the dropped table. A new UpdateTcStore is opened afterwards, before the
    // temp value is written.
    updateTcStore.dbHelper.onCreate(updateTcStore.database);
    updateTcStore = new UpdateTcStore(context);
    Logger.logDebug("CURRENT TEMP KEY " + updateTcStore.generateRandomHex());
    // The new temp value is stored before storeRsaKeys, which encrypts the regenerated RSA parts
    // with deriveTempKey().
    updateTcStore.storeValue(updateTcStore.generateRandomHex(), "temp");
    storeRsaKeys();
  }

  public String getOfflineDes() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    return updateTcStore.dbHelper.getOfflineKey(updateTcStore.database, "OfflineDes");
  }

  public String getDesKey() {
    // Falls back to the "OfflineDes" row when UpdateTcStore returns null or an empty string.
    // UpdateTcStore.getDesKey may be called up to three times.
    if (new UpdateTcStore(context).getDesKey() == null || new UpdateTcStore(context).getDesKey().equals("")) {
      UpdateTcStore updateTcStore = new UpdateTcStore(context);
      return updateTcStore.dbHelper.getOfflineKey(updateTcStore.database, "OfflineDes");
    } else {
      return new UpdateTcStore(context).getDesKey();
    }

  }

  public void storeOfflineTempKey() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    Logger.logDebug("inserted offline Temp Key");
    // Saves the value getTempKey returns as "offlineKeyTemp", without encrypting it.
    updateTcStore.dbHelper.saveOfflineKey(updateTcStore.database, "offlineKeyTemp", updateTcStore.getTempKey());
  }

  public String getOfflineKey() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    return updateTcStore.dbHelper.getOfflineKey(updateTcStore.database, "offlineKey");
  }

  public String getOfflineTempKey() {
    return new UpdateTcStore(context).getOfflineTempKey();
  }

  public void storePinSha1(String pinSha1) {
    try {
      UpdateTcStore updateTcStore = new UpdateTcStore(context);
      // The argument is hashed again by digestPin before it is saved as "pinsha1". Any exception
      // is printed and nothing is stored.
      String hashedPin = NetworkUtils.digestPin(pinSha1);
      updateTcStore.dbHelper.saveKey(updateTcStore.database, "pinsha1", hashedPin);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public String getEncryptedPrivateKey() {
    // Returns the "private" row decrypted with deriveTempKey(), which is the private exponent that
    // storeRsaKeys saved.
    return NetworkUtils.decryptValue(deriveTempKey(), getPrivateKey());
  }

  public String getEncryptedExponent() {
    Logger.logDebug("EncryptedExponent::: ****");
    // Decrypts the "exponent" row, which storeRsaKeys filled with the modulus.
    return NetworkUtils.decryptValue(deriveTempKey(), getExponent());
  }

  public final String signWithRsa(String s) {
    RsaKeyPair keyPair;
    try {
      keyPair = RsaKeyPair.getInstance();
      Logger.logDebug("RSA :: ****");
      // Passes the text, two fixed numeric strings, the decrypted private exponent and the
      // decrypted "exponent" row to RsaKeyPair.sign. Either checked exception gives null after its
      // trace is printed.
      return keyPair.sign(s, "113174398256696115215705041153748956255184933170579486170965046548570942985701","12817433142964288262962052746139636040380091255018719699646920466350241036072033932140195830593133711147118275079619971558994851384294783664190517041992677", getEncryptedPrivateKey(), getEncryptedExponent());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    }
    return null;
  }

  public String getEncryptedDes() {
    try {
      // If this first decryption throws, the offline temp key is stored as the "temp" value and
      // decryption is tried once more. An exception from that retry reaches the caller.
      return NetworkUtils.decryptValue(deriveTempKey(), getDesKey());
    } catch (Exception e) {
      Logger.logException(e);
      UpdateTcStore updateTcStore = new UpdateTcStore(context);
      Logger.logDebug("CURRENT TEMP KEY " + updateTcStore.generateRandomHex());
      updateTcStore.storeValue(updateTcStore.getOfflineTempKey(), "temp");
      return NetworkUtils.decryptValue(deriveTempKey(), getDesKey());
    }
  }

  public String getDeviceId() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    return updateTcStore.dbHelper.getKey(updateTcStore.database, "deviceId");
  }

  public String getOfflineDeviceId() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    return updateTcStore.dbHelper.getOfflineKey(updateTcStore.database, "OfflineDeviceId");
  }

  public String getLastOfflineTxnCounter() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    String offlineTxnCount = updateTcStore.dbHelper.getKey(updateTcStore.database, "last_OFFLINEtransCount");
    String OfflineTxnCountLastId = updateTcStore.dbHelper.getOfflineKey(updateTcStore.database, "Offline_last_transId");
    try {
      // Compares the two counters as integers and returns the larger string, so "12" beats "9". A
      // tie returns the offline one. A null or non-numeric value on either side makes the result
      // "0".
      if (Integer.parseInt(offlineTxnCount) > Integer.parseInt(OfflineTxnCountLastId)) {
        return offlineTxnCount;
      } else {
        return OfflineTxnCountLastId;
      }
    } catch (Exception ex) {
      return "0";
    }
  }

  // Builds the working key in 37 rounds, each picking key bytes at the offsets read from the previous round
  public String deriveTempKey() {

    String key = new UpdateTcStore(context).getTempKey();
    String keyFingerprint;

    // A null or empty temp key switches to the offline temp key. Both branches then run the same
    // rounds.
    if (key == null || key.equals("")) {
      Logger.logDebug("USING OFFLINE TEM KEY");

      key = new UpdateTcStore(context).getOfflineTempKey();
      // The key must be an uppercase hex string of at least 279 characters. Characters 231-278
      // form the 48-character starting fingerprint, and a pair can decode to 255, which reads
      // characters up to 256. A null offline temp key throws NullPointerException here.
      keyFingerprint = key.substring(231, 279);

      for (int j = 0; j < 37; ++j) {
        String hashedKey = "";

        for (int i = 0; i < keyFingerprint.length(); i += 2) {
          // decode the next hex byte as an offset into the key
          int asciiCode = (int) (keyFingerprint.charAt(i) >= 65 ? keyFingerprint.charAt(i) - 55 : keyFingerprint.charAt(i) - 48) << 4;
          asciiCode += (int) keyFingerprint.charAt(i + 1) >= 65 ? keyFingerprint.charAt(i + 1) - 55 : keyFingerprint.charAt(i + 1) - 48;

          // For the pair "1B", ('1' - 48) << 4 is 16 and 'B' - 55 is 11, so the offset is 27 and
          // key characters 27-28 are appended. Offsets count characters, not bytes, so an odd
          // offset takes the low digit of one byte and the high digit of the next.
          hashedKey += key.substring(asciiCode, asciiCode + 2);
        }

        // Each round appends 24 pairs, so the fingerprint stays 48 hex characters and that is the
        // length returned.
        keyFingerprint = hashedKey;
      }
    } else {
      Logger.logDebug("USING NORMAL TEM KEY");
      // Runs the same rounds as the offline branch, here on the normal temp key.
      keyFingerprint = key.substring(231, 279);

      for (int j = 0; j < 37; ++j) {
        String hashedKey = "";

        for (int i = 0; i < keyFingerprint.length(); i += 2) {
          // decode the next hex byte as an offset into the key
          int asciiCode = (int) (keyFingerprint.charAt(i) >= 65 ? keyFingerprint.charAt(i) - 55 : keyFingerprint.charAt(i) - 48) << 4;
          asciiCode += (int) keyFingerprint.charAt(i + 1) >= 65 ? keyFingerprint.charAt(i + 1) - 55 : keyFingerprint.charAt(i + 1) - 48;

          hashedKey += key.substring(asciiCode, asciiCode + 2);
        }

        keyFingerprint = hashedKey;
      }
    }

    return keyFingerprint;
  }

  private String getPrivateKey() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    return updateTcStore.dbHelper.getKey(updateTcStore.database, "private");
  }

  private String getExponent() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    return updateTcStore.dbHelper.getKey(updateTcStore.database, "exponent");
  }

  /** The host's session (main) key: the DES key that login stored. */
  public String getMainKey() {
    // Unlike getEncryptedDes, a decryption failure here is not retried.
    return NetworkUtils.decryptValue(deriveTempKey(), getDesKey());
  }

  public String getSessionKey() {
    // Gives the same decrypted DES key as getMainKey.
    return getMainKey();
  }

  /** The key stored as "initial", the main key wrapped under the transport key. */
  public String getInitialKey() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    // Returned exactly as stored, with no decryption.
    return updateTcStore.dbHelper.getKey(updateTcStore.database, "initial");
  }

  /** The key that wraps keys sent by the host: the protocol's fixed default key. */
  public String getTransportKey() {
    // Built on each call by the application held in PosApp.holder. Nothing is read from the
    // database.
    return PosApp.holder.application.buildDefaultKey();
  }

  public String getStorageKey() {
    // getStorageKey and getStoreKey both return the current deriveTempKey() result.
    return deriveTempKey();
  }

  public String getStoreKey() {
    return deriveTempKey();
  }

  public int getOfflineTransactionCount() {
    UpdateTcStore updateTcStore = new UpdateTcStore(context);
    // Counts rows for all users, unlike getOfflineTransactions, which filters by username. The
    // long count is narrowed to int.
    return (int) android.database.DatabaseUtils.queryNumEntries(updateTcStore.database, "OFFLINEDataTable");
  }
}
