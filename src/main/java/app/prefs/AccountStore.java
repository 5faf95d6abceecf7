/*
 * Saves an account and password as one JSON string under yxgame_account in the preferences file
 * that ConfigStore manages.
 */
package app.prefs;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore extends ConfigStore {

    /**
     * Clears every key in the shared file, not just the saved account.
     */
    public static void clear(Context context) {
        ConfigStore.clear(context);
    }

    /**
     * Stores both values as a single JSON object; a JSON error is printed, and whatever was built
     * is still saved.
     */
    public static void saveAccount(Context context, String account, String pwd) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(context, "yxgame_account", jsonObject.toString());
    }

    /**
     * Returns the raw JSON text, or "" if nothing has been saved.
     */
    public static String getAccount(Context context) {
        String data = getString(context, "yxgame_account", "");
        return data;
    }
}
