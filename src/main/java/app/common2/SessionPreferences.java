/*
 * Reads and writes session strings and a flag in one private SharedPreferences file. The file and
 * its editor are static but are assigned only by the constructor, so an instance must be created
 * before any static method is called, and each new instance reassigns both. Each save uses commit,
 * which writes synchronously and blocks until done.
 */
package app.common2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the user's session values in shared preferences.
 */
public class SessionPreferences {

    public Context context;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public int PRIVATE_MODE = 0;



    public SessionPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("biznext_preference",PRIVATE_MODE);
        editor = prefs.edit();
    }

    public static void saveUserRandom(String user_random) {
        editor.putString("user_random", user_random);
        editor.commit();
    }

    public static void saveUserToken(String user_token) {
        editor.putString("user_token", user_token);
        editor.commit();
    }

    public void saveUserPinSaved(Boolean user_pin_saved) {
        editor.putBoolean("user_pin_saved", user_pin_saved);
        editor.commit();
    }

    public static String getUserToken() {
        return prefs.getString("user_token", "");
    }

    public static String getXDataCred(){
        return prefs.getString("x_data_cred","");
    }

    public static String getGatewayKey(){
        return prefs.getString("gateway_key","");
    }

}
