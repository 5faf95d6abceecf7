/*
 * Sends game and account events to Firebase Analytics, mixing standard Firebase events such as
 * sign-up, login and purchase with custom gw_ events. initialize must run before any log method,
 * since it obtains the FirebaseAnalytics instance they all use, and there is no disabled flag
 * guarding them. Event details arrive as JSON strings and become Bundle parameters. Login, account
 * login and retention events are throttled, and first purchases recorded per role, through
 * SharedPreferences files separate from the Facebook tracker's.
 */
package gc1.zzg.ycz.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.SdkConstants;
import app.sdk.core.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseTracker implements Tracker {

    /**
     * Set only by initialize.
     */
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onLowMemory(Context context) {

    }

    /**
     * No application-level setup; everything happens in initialize.
     */
    @Override
    public void configure(Application app) {

    }

    @Override
    public void initialize(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logLevel(Context context, String data) {
        try {
            // For level "12" under SdkConstants.roleLevelKey, logs gw_level_12 with Param.LEVEL
            // 12; a non-numeric level throws and is caught.
            JSONObject j = new JSONObject(data);
            String level = j.getString(SdkConstants.roleLevelKey);
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.LEVEL, Long.valueOf(level));
            firebaseAnalytics.logEvent("gw_level_" + level, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends gw_first_purchase only while the role has no entry in gwgg_firstPurchase; the price is
     * stored under the role id first, so each later call for that role does nothing.
     */
    public final void recordFirstPurchase(Context context, String roleId, String priceValue) {
        //只统计首次充值
        SharedPreferences settingFile = context.getSharedPreferences("gwgg_firstPurchase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settingFile.edit();
        String firstPurchaseRecord = settingFile.getString(roleId, "");
        if (firstPurchaseRecord == null || firstPurchaseRecord.isEmpty()) {
            prefsEditor.putString(roleId, priceValue);
            prefsEditor.apply();
            prefsEditor.commit();
            Bundle firstPayment = new Bundle();
            firstPayment.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            firstPayment.putString(FirebaseAnalytics.Param.CONTENT, "FirstPurchase");
            firstPayment.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(priceValue));
            firebaseAnalytics.logEvent("gw_first_purchase", firstPayment);
        }
    }

    @Override
    public void logRegister(Context context, String data) {
        try {
            JSONObject j = new JSONObject(data);
            // The platform field is sent as the content parameter of the standard SIGN_UP event.
            String account_origin = j.getString("platform");
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT, account_origin);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logLogin(Context context, String data) {
        try {
            JSONObject j = new JSONObject(data);
            String roleId = j.getString(SdkConstants.roleIdKey);

            SharedPreferences loginSharedPrefs = context.getSharedPreferences("gwgg_firstLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = loginSharedPrefs.edit();
            String firstLoginRecord = loginSharedPrefs.getString(roleId, "");

            // Per-role throttle: log when no timestamp is stored or SdkUtil.daysSince on it
            // exceeds 1, refreshing the timestamp; a result of 1 sends nothing, while 2 lets the
            // event through.
            if ((firstLoginRecord != null) && !firstLoginRecord.isEmpty()) {
                if (SdkUtil.daysSince(firstLoginRecord) > 1) {
                    prefsEditor.putString(roleId, "" + System.currentTimeMillis());
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    return;
                }
            } else {
                prefsEditor.putString(roleId, "" + System.currentTimeMillis());
                prefsEditor.apply();
                prefsEditor.commit();
            }
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT, "RoleLogin");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logRoleCreate(Context context, String data) {
        // data is ignored; the fixed gw_role_create event is sent each time.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT, "RoleCreate");
        firebaseAnalytics.logEvent("gw_role_create", params);
    }

    @Override
    public void logPurchase(Context context, String data, Purchase purchase) {
        try {
            JSONObject j = new JSONObject(data);
            // Keys are literal here; price must parse as a double, e.g. "4.99" gives VALUE 4.99 in
            // USD.
            String price = j.getString("price");
            String productId = j.getString("product_id");
            String roleId = j.getString("role_id");

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            // The order id becomes TRANSACTION_ID, so a null purchase throws inside the try and
            // neither this event nor the first-purchase check runs.
            params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.getOrderId());
            params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(price));
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);

            recordFirstPurchase(context, roleId, price);
        } catch (Exception e) {
        }
    }

    @Override
    public void logRemainDay(Context context, String data) {
        try {
            JSONObject j = new JSONObject(data);
            String roleCreateTime = j.getString(SdkConstants.roleCreateTimeKey);
            String roleId = j.getString(SdkConstants.roleIdKey);

            // Below 1 day since role creation nothing happens; otherwise the throttle runs before
            // the milestone test, so its timestamp is refreshed on non-milestone days too.
            int remainDay = SdkUtil.daysSince(roleCreateTime);
            if (remainDay < 1) {
                return;
            }
            SharedPreferences settingFile = context.getSharedPreferences("gwgg_remainLoginDay", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = settingFile.edit();
            String remainLoginDayRecord = settingFile.getString(roleId, "");

            if ((remainLoginDayRecord != null) && !remainLoginDayRecord.isEmpty()) {
                if (SdkUtil.daysSince(remainLoginDayRecord) > 1) {
                    prefsEditor.putString(roleId, "" + System.currentTimeMillis());
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    return;
                }
            } else {
                prefsEditor.putString(roleId, "" + System.currentTimeMillis());
                prefsEditor.apply();
                prefsEditor.commit();
            }

            // Days 1, 3 and 7 give gw_login_keep_1, gw_login_keep_3 and gw_login_keep_7; only
            // JSONException is caught in this method.
            if (remainDay == 1 || remainDay == 3 || remainDay == 7) {
                Bundle param = new Bundle();
                param.putString(FirebaseAnalytics.Param.CONTENT, "LoginKeep");
                firebaseAnalytics.logEvent("gw_login_keep_" + remainDay, param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logStageComplete(Context context, String data) {
        Bundle param = new Bundle();
        param.putString(FirebaseAnalytics.Param.CONTENT, data);
        // data is a raw stage id, so "5" yields gw_complete_stage_5.
        firebaseAnalytics.logEvent("gw_complete_stage_" + data, param);
    }

    @Override
    public void logAccountLogin(Context context, String data) {
        // One timestamp per install under a fixed key, with the same more-than-one-day rule as
        // logLogin, so repeated account logins inside that window send nothing.
        SharedPreferences loginSharedPrefs = context.getSharedPreferences("gwgg_sdkAccountLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = loginSharedPrefs.edit();

        String accountLoginRecord = loginSharedPrefs.getString("gwgg_accountLogin", "");

        if ((accountLoginRecord != null) && !accountLoginRecord.isEmpty()) {
            if (SdkUtil.daysSince(accountLoginRecord) > 1) {
                prefsEditor.putString("gwgg_accountLogin", "" + System.currentTimeMillis());
                prefsEditor.apply();
                prefsEditor.commit();
            } else {
                return;
            }
        } else {
            prefsEditor.putString("gwgg_accountLogin", "" + System.currentTimeMillis());
            prefsEditor.apply();
            prefsEditor.commit();
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT, "AccountLogin");
        firebaseAnalytics.logEvent("gw_account_login", params);
    }

    @Override
    public void logVipLevel(Context context, String data) {
        try {
            JSONObject j = new JSONObject(data);
            // For "3" under SdkConstants.roleVipKey, logs gw_viplevel_3 with Param.LEVEL 3; any
            // error is swallowed.
            String level = j.getString(SdkConstants.roleVipKey);
            Bundle params = new Bundle();
            params.putLong(FirebaseAnalytics.Param.LEVEL, Long.valueOf(level));
            firebaseAnalytics.logEvent("gw_viplevel_" + level, params);
        } catch (Exception e) {
        }
    }
}
