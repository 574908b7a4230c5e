package in.evletix.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.data.user.DatabaseHelper;

/**
 * Start of every run after the intro: an agent stored in UserMaster goes on to the PIN step, and
 * without one the login screen opens.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getReadableDatabase();
        // Any row counts as a stored agent; the table's contents are not read.
        long count = DatabaseUtils.queryNumEntries(db, "UserMaster");
        // The screen shows no layout: it closes the database, opens the next screen and finishes.
        db.close();
        startActivity(new Intent(this, count > 0 ? SetPinScreen.class : LoginScreen.class));
        finish();
    }
}
