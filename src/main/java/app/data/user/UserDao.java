/*
 * Stores and loads a B2BUser record in the UserMaster table through DatabaseHelper. insertUser
 * maps the user's getters onto column names, getUser reads every row into a new B2BUser and
 * returns the last one, and deleteAllUsers empties the table. Each method opens the database
 * itself, and insertUser and getUser close it before returning.
 */
package app.data.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.B2BUser;

public class UserDao {

    /**
     * Reassigned from helper by each method rather than opened once in the constructor.
     */
    public DatabaseHelper helper;
    public SQLiteDatabase database;

    /**
     * This is the projection getUser queries with. The names must match the CREATE TABLE in
     * DatabaseHelper, otherwise getColumnIndex returns -1.
     */
    public String columns[]={"UserID","FirstName","LastName","Email","Mobile","CompCode","Balance","Coins","UserTypeId","IsKycComplete","RatingId","UserType","StateId","Longitude","Latitude","Logo"};

    public UserDao(Context context){
        helper=new DatabaseHelper(context);
    }

    public long insertUser(B2BUser user){
        ContentValues values=new ContentValues();
        // UserID is the integer primary key, so inserting an id that is already stored is rejected
        // and insert returns -1 instead of throwing.
        values.put("UserID",user.getUserId());
        values.put("FirstName",user.getFirstName());
        values.put("LastName",user.getLastName());
        values.put("Email",user.getEmail());
        values.put("Mobile",user.getMobile());
        values.put("CompCode",user.getCompCode());
        values.put("Balance",user.getBalance());
        values.put("Coins",user.getCoins());
        values.put("UserTypeId",user.getUserTypeId());
        // The boolean is stored as integer 1 or 0, and getUser turns only 1 back into true.
        values.put("IsKycComplete",user.isKycComplete());
        values.put("RatingId",user.getRatingId());
        values.put("UserType",user.getUserType());
        values.put("Longitude",user.getLongitude());
        values.put("Latitude",user.getLatitude());
        values.put("Logo",user.getLogo());
        values.put("StateId",user.getStateId());

        database=helper.getWritableDatabase();
        // Returns the new row id, which equals UserID here because UserID is the rowid, or -1 on
        // failure.
        long id=database.insert("UserMaster",null,values);
        database.close();
        return id;
    }

    public B2BUser getUser(){
        B2BUser user=new B2BUser();
        database=helper.getWritableDatabase();
        // The query has no selection and no ordering, so every row is read in whatever order
        // SQLite returns.
        Cursor cursor=database.query("UserMaster",columns,null,null,null,null,null);
        if(cursor!=null) {
            // Each row overwrites user, so with several rows only the last one survives. With no
            // rows, the empty B2BUser created above is returned.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                user=new B2BUser();
                user.setUserId(cursor.getInt(cursor.getColumnIndex("UserID")));
                user.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                user.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                user.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                user.setCompCode(cursor.getString(cursor.getColumnIndex("CompCode")));
                user.setBalance(cursor.getDouble(cursor.getColumnIndex("Balance")));
                user.setCoins(cursor.getInt(cursor.getColumnIndex("Coins")));
                user.setUserTypeId(cursor.getInt(cursor.getColumnIndex("UserTypeId")));
                user.setKycComplete(cursor.getInt(cursor.getColumnIndex("IsKycComplete"))==1?true:false);
                user.setRatingId(cursor.getInt(cursor.getColumnIndex("RatingId")));
                user.setUserType(cursor.getString(cursor.getColumnIndex("UserType")));
                // Longitude and Latitude are read as strings even though their columns are
                // declared real.
                user.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
                user.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                user.setLogo(cursor.getString(cursor.getColumnIndex("Logo")));
                user.setStateId(cursor.getString(cursor.getColumnIndex("StateId")));
            }
        }
        cursor.close();
        database.close();
        return user;

    }

    public void deleteAllUsers(){
        database=helper.getWritableDatabase();
        database.delete("UserMaster",null,null);
    }
}
