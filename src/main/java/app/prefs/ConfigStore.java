/*
 * Static string get, put and clear helpers over one private SharedPreferences file, yxgame_config,
 * which AccountStore also uses.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("yxgame_config", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("yxgame_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Removes every key in the file in one edit.
     */
    public static void clear(Context context) {
        context.getSharedPreferences("yxgame_config", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
