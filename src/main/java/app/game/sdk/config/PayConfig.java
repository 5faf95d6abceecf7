package app.game.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay settings from the login reply: the pay ways the server allows (payIds, comma separated) and
 * what each order made in the pay chooser carries, as SdkWrapper.pay sets them: the user id, the
 * login token and the login time.
 */
public class PayConfig {
    public static PayConfig instance;
    public String payIds;
    public String payKeyOne;
    public String payKeyTwo;
    public Long payKeyThree;

    /**
     * The first call creates the shared instance that applyConfig fills; until then all its fields
     * are null.
     */
    public static PayConfig getInstance() {
        if (instance == null) {
            instance = new PayConfig();
        }
        return instance;
    }

    /**
     * A missing key throws JSONException after the earlier fields are already set, so a failed
     * apply leaves them partly updated.
     */
    public void applyConfig(JSONObject loginJson) throws JSONException {
        payIds = loginJson.getString("supportPay");
        payKeyOne = loginJson.getString("user_id");
        payKeyTwo = loginJson.getString("token");
        payKeyThree = loginJson.getLong("loginTime");
    }
}
