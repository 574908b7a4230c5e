/*
 * The constructor opens the app's private preferences file and stores it, with an editor, in
 * static fields shared by every instance.
 */
package app.dmt.network;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public int counter = 0;
    public Context c;

    public PrefsHelper(Context context) {
        c = context;
        prefs = context.getSharedPreferences("biznext_dmt_preference", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Reads prefs, so an instance must be constructed first; returns an empty string when no token
     * is stored.
     */
    public static String getUserToken(){
        return prefs.getString("user_token", "");
    }
}
