/*
 * Forwards game and account events to the Facebook App Events SDK. configure turns on SDK debug
 * logging. initialize makes sure the SDK is running and then creates the logger that every event
 * method uses; if the SDK is still not initialized, the disabled flag makes each event method
 * return at once. Event details arrive as JSON strings and become Bundle parameters on named
 * events, and several events are throttled or recorded once per role through private
 * SharedPreferences files.
 */
package gc1.zzg.ycz.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import app.core.SdkConstants;
import app.sdk.core.SdkUtil;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTracker implements Tracker {

    public static final String TAG = "ycz";
    /**
     * Assigned in initialize only when the SDK came up, so initialize must be called before any
     * log method.
     */
    public AppEventsLogger facebookLogger;
    /**
     * Set in initialize and tested first in each event method, so a failed SDK start never reaches
     * the unset logger.
     */
    public boolean disabled;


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


    @Override
    public void configure(Application app) {
        // Debug mode and App Events logging are switched on only when the SDK-wide debug constant
        // is set; otherwise the SDK defaults stay.
        boolean debugEnabled = SdkConstants.debugEnabled;
        if (debugEnabled) {
            FacebookSdk.setIsDebugEnabled(debugEnabled);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    @Override
    public void initialize(Context context) {

        // Read from the application metadata; a null or empty id means no manual initialization is
        // attempted.
        String facebookAppId = (String) SdkUtil.getMetaData(context, SdkConstants.facebookAppIdKey);
        SdkUtil.logDebug("init fackBooKAppId: " + facebookAppId);

        //防止SDK自动初始化失败
        if (!FacebookSdk.isInitialized() && !TextUtils.isEmpty(facebookAppId)) {
            SdkUtil.logDebug("fb自动初始化失败，主动再初始化");
            // On this path the context must be an Activity, since it is cast to reach the
            // Application passed to sdkInitialize.
            FacebookSdk.setApplicationId(facebookAppId);
            FacebookSdk.sdkInitialize(((Activity) context).getApplication());
        }

        // Checked again after the manual attempt, so with no app id and no automatic start the
        // tracker stays disabled for good.
        disabled = !FacebookSdk.isInitialized();
        SdkUtil.logDebug("fb初始化结果： " + FacebookSdk.isInitialized());

        if (disabled) {
            return;
        }

        facebookLogger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void logLevel(Context context, String data) {

        if (disabled) {
            return;
        }
        try {
            // Expects the level under SdkConstants.roleLevelKey as a numeric string: "12" gives
            // event gw_level_12 with a level parameter of 12, while a missing key or non-numeric
            // value throws and is caught, so nothing is sent.
            JSONObject j = new JSONObject(data);
            String level = j.getString(SdkConstants.roleLevelKey);
            Bundle params = new Bundle();
            params.putLong(AppEventsConstants.EVENT_PARAM_LEVEL, Long.valueOf(level));
            facebookLogger.logEvent("gw_level_" + level, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends gw_first_purchase only while the role has no entry in gwfb_firstPurchase; the price is
     * stored under the role id before the event is built, so later calls for the same role do
     * nothing.
     */
    public final void recordFirstPurchase(Context context, String productId, String roleId, String priceValue) {
        if (disabled) {
            return;
        }
        SharedPreferences settingFile = context.getSharedPreferences("gwfb_firstPurchase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settingFile.edit();
        String firstPurchaseRecord = settingFile.getString(roleId, "");
        if (firstPurchaseRecord == null || firstPurchaseRecord.isEmpty()) {
            prefsEditor.putString(roleId, priceValue);
            prefsEditor.apply();
            prefsEditor.commit();
            try {
                // Product id and price go into a JSON string for the content parameter, and VALUE
                // holds the parsed price, so "4.99" gives 4.99 in USD.
                JSONObject contents = new JSONObject();
                contents.put("product_id", productId);
                contents.put("price", priceValue);
                Bundle firstPayment = new Bundle();
                firstPayment.putString("fb_currency", "USD");
                firstPayment.putString("fb_content_type", "purchase");
                firstPayment.putString("fb_content", contents.toString());
                firstPayment.putDouble("VALUE", Double.valueOf(priceValue));
                facebookLogger.logEvent("gw_first_purchase", firstPayment);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void logRegister(Context context, String data) {
        if (disabled) {
            return;
        }

        SdkUtil.logDebug(TAG, "accountRegister ");
        try {
            // The platform field becomes the registration method on the standard
            // completed-registration event; a missing field throws and nothing is logged.
            JSONObject j = new JSONObject(data);
            String account_origin = j.getString("platform");
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, account_origin);
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logLogin(Context context, String data) {
        if (disabled) {
            return;
        }
        SdkUtil.logDebug(TAG, "login ");
        try {
            JSONObject j = new JSONObject(data);
            String roleId = j.getString(SdkConstants.roleIdKey);

            SharedPreferences settingFile = context.getSharedPreferences("gwfb_firstLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = settingFile.edit();
            String firstLoginRecord = settingFile.getString(roleId, "");

            // Per-role throttle: the event is sent when no timestamp is stored or when
            // SdkUtil.daysSince on it returns more than 1, refreshing the timestamp either way; a
            // result of 0 or 1 returns without logging.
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
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "role_login");
            facebookLogger.logEvent("gw_role_login", params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logRoleCreate(Context context, String data) {
        if (disabled) {
            return;
        }
        // data is not read; the same fixed event is sent on each call.
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "role_create");
        facebookLogger.logEvent("gw_role_create", params);
    }

    @Override
    public void logPurchase(Context context, String data, Purchase purchase) {
        if (disabled) {
            return;
        }
        try {
            // Uses literal keys rather than SdkConstants, and the purchase argument is not read.
            // Price "4.99" becomes a BigDecimal purchase amount of 4.99 USD with the same number
            // in VALUE.
            JSONObject j = new JSONObject(data);
            String price = j.getString("price");
            String productId = j.getString("product_id");
            String roleId = j.getString("role_id");

            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "purchase");
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            params.putDouble("VALUE", Double.valueOf(price));
            facebookLogger.logPurchase(BigDecimal.valueOf(Double.valueOf(price)), Currency.getInstance("USD"), params);

            // Reached only if the purchase event was logged without an exception.
            recordFirstPurchase(context, productId, roleId, price);
        } catch (Exception e) {
        }
    }

    @Override
    public void logRemainDay(Context context, String data) {
        if (disabled) {
            return;
        }
        try {
            JSONObject j = new JSONObject(data);
            // When the day count since role creation is below 1, nothing is stored or logged.
            String roleCreateTime = j.getString(SdkConstants.roleCreateTimeKey);
            String roleId = j.getString(SdkConstants.roleIdKey);

            int remainDay = SdkUtil.daysSince(roleCreateTime);
            if (remainDay < 1) {
                return;
            }

            SharedPreferences settingFile = context.getSharedPreferences("gwfb_remainLoginDay", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = settingFile.edit();
            String remainLoginDayRecord = settingFile.getString(roleId, "");

            // Same throttle as logLogin but in its own file, so timestamps are not shared; the
            // timestamp is refreshed even when remainDay is not a milestone.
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

            // Only days 1, 3 and 7 produce an event, named by appending the number, e.g.
            // gw_remain_day3.
            if (remainDay == 1 || remainDay == 3 || remainDay == 7) {
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "login_remain");
                facebookLogger.logEvent("gw_remain_day" + remainDay, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logStageComplete(Context context, String data) {
        if (disabled) {
            return;
        }
        // data is the stage id itself, not JSON, and feeds both the parameter and the event name:
        // "5" gives gw_complete_stage_5.
        Bundle param = new Bundle();
        param.putString(AppEventsConstants.EVENT_PARAM_CONTENT, data);
        facebookLogger.logEvent("gw_complete_stage_" + data, param);
    }

    @Override
    public void logAccountLogin(Context context, String data) {
        if (disabled) {
            return;
        }
        SdkUtil.logDebug(TAG, "accountLogin ");
        // Throttled per install rather than per role: one fixed key holds the last logged time,
        // under the same more-than-one-day rule as logLogin.
        SharedPreferences settingFile = context.getSharedPreferences("gwfb_sdkAccountLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settingFile.edit();
        String accountLoginRecord = settingFile.getString("gwfb_accountLogin", "");

        if ((accountLoginRecord != null) && !accountLoginRecord.isEmpty()) {
            if (SdkUtil.daysSince(accountLoginRecord) > 1) {
                prefsEditor.putString("gwfb_accountLogin", "" + System.currentTimeMillis());
                prefsEditor.apply();
                prefsEditor.commit();
            } else {
                return;
            }
        } else {
            prefsEditor.putString("gwfb_accountLogin", "" + System.currentTimeMillis());
            prefsEditor.apply();
            prefsEditor.commit();
        }

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "account_login");
        facebookLogger.logEvent("gw_account_login", params);
    }

    @Override
    public void logVipLevel(Context context, String data) {
        if (disabled) {
            return;
        }
        try {
            JSONObject j = new JSONObject(data);
            // Same shape as logLevel but reads SdkConstants.roleVipKey and sends gw_viplevel_ plus
            // the level; parse errors are caught silently.
            String level = j.getString(SdkConstants.roleVipKey);
            Bundle params = new Bundle();
            params.putLong(AppEventsConstants.EVENT_PARAM_LEVEL, Long.valueOf(level));
            facebookLogger.logEvent("gw_viplevel_" + level, params);
        } catch (Exception e) {
        }
    }
}
