/*
 * Opens a local SQLite database at schema version 1 and defines its one table, UserMaster, which
 * holds a user's identity, contact details, balance, KYC flag, type, state, coordinates and logo.
 * On a version change either up or down, the table is dropped and recreated with the same schema,
 * so all stored rows are lost.
 */
package app.data.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // A null factory selects the default cursor factory. SQLiteOpenHelper compares version 1
        // against the stored version to choose between onCreate, onUpgrade and onDowngrade.
        super(context, "biznext.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. UserID declared as integer primary
        // key becomes an alias for SQLite's rowid.
        db.execSQL("create table UserMaster(UserID integer primary key," +
                "FirstName text," +
                "LastName text," +
                "Email text," +
                "Mobile text," +
                "CompCode text," +
                "Balance real," +
                "Coins integer," +
                "UserTypeId integer," +
                "IsKycComplete integer," +
                "RatingId integer," +
                "UserType text," +
                "StateId text," +
                "Longitude real," +
                "Latitude real," +
                "Logo text);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws when the stored version is higher; here
        // the table is dropped and rebuilt empty instead.
        db.execSQL("DROP TABLE IF EXISTS UserMaster");
        db.execSQL("create table UserMaster(UserID integer primary key," +
                "FirstName text," +
                "LastName text," +
                "Email text," +
                "Mobile text," +
                "CompCode text," +
                "Balance real," +
                "Coins integer," +
                "UserTypeId integer," +
                "IsKycComplete integer," +
                "RatingId integer," +
                "UserType text," +
                "StateId text," +
                "Longitude real," +
                "Latitude real," +
                "Logo text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Performs the same drop and rebuild as onDowngrade, so existing rows are discarded rather
        // than migrated.
        db.execSQL("DROP TABLE IF EXISTS UserMaster");
        db.execSQL("create table UserMaster(UserID integer primary key," +
                "FirstName text," +
                "LastName text," +
                "Email text," +
                "Mobile text," +
                "CompCode text," +
                "Balance real," +
                "Coins integer," +
                "UserTypeId integer," +
                "IsKycComplete integer," +
                "RatingId integer," +
                "UserType text," +
                "StateId text," +
                "Longitude real," +
                "Latitude real," +
                "Logo text);");
    }
}
