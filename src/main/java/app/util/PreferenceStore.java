/*
 * Reads app preferences from one private SharedPreferences file. The instance and editor are
 * static, so getUserToken works only after a PreferenceStore has been constructed. It returns an
 * empty string when no token is stored.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public Context context;
    public static SharedPreferences prefs;
    public int mode = Context.MODE_PRIVATE;
    public static SharedPreferences.Editor prefsEditor;

    private static final String prefName = "biznext_bbps_preference";


    public PreferenceStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(prefName, mode);
        this.prefsEditor = prefs.edit();
    }

    public static String getUserToken() {
        return prefs.getString("user_token", "");
    }


}
