/*
 * Reads string values from one private preferences file. Fixed getters cover the user token and
 * random value, and a general lookup takes any key; each returns an empty or supplied default when
 * the key is absent.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AepsPreferences {

    public Context context;
    public int counter = 0;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    // Name of the shared preferences file
    private static final String AEPS_ID = "biznext_aeps_preference";

    private static final String USER_TOKEN = "user_token";
    private static final String USER_RANDOM = "user_random";

    /**
     * Each construction replaces the static prefs and editor shared by all instances, so every
     * instance reads the same file.
     */
    public AepsPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(AEPS_ID, context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getUserToken() {
        return prefs.getString(USER_TOKEN, "");
    }

    public String getUserRandom() {
        return prefs.getString(USER_RANDOM, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

}
