/*
 * Forwards game events to the AppsFlyer SDK. applicationOnCreate reads the af_dev_key meta-data,
 * initializes AppsFlyerLib and starts tracking. The event methods then parse their JSON args and
 * call trackEvent with AppsFlyer's standard event names and parameter keys. Every event call takes
 * its Context from FacebookSdk.getApplicationContext() rather than from the context parameter, so
 * these calls depend on the Facebook SDK's state. Each method that parses args catches its
 * failures, so a bad or incomplete args string drops that event instead of throwing.
 */
package com.mivivan.sdk.Datastatistic;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.mivivan.sdk.Util.SdkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyer implements IDataStatistic {

    @Override
    public void init(Context context) {
        // Only writes a log line; the SDK is set up in applicationOnCreate, not here.
        SdkUtil.LogInfo("AppsFlyerLib onInstallConversionDataLoaded  1");
    }

    @Override
    public void onCreate(Context startActivity) {
        SdkUtil.LogInfo("AppsFlyerLibon Create");
    }

    @Override
    public void onStart(Context startActivity) {
        SdkUtil.LogInfo("AppsFlyerLibon onStart");
    }

    @Override
    public void onResume(Context startActivity) {

    }

    @Override
    public void onPause(Context startActivity) {

    }

    @Override
    public void onStope(Context startActivity) {

    }

    @Override
    public void onDestroy(Context startActivity) {

    }

    @Override
    public void statistic(Context context, String args) {

    }

    @Override
    public void registRole(Context context, String args) {

    }

    @Override
    public void registAccount(Context context, String args) {
        Bundle data = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(args);
            // getString throws a JSONException when "platform" is missing; the catch prints it and
            // no registration event is sent.
            String platform = jsonObject.getString("platform");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_registration_method", platform);//LoginMethod
            AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_complete_registration", eventValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void enter(Context context, String args) {
        // No parameters are attached and args is not read.
        AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_login", null);
    }

    @Override
    public void exit(Context context, String args) {

    }

    @Override
    public void updateRoleInfo(Context context, String args) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String levelstr = jsonObject.getString("role_level");
            // The level sent is one above role_level: for role_level "19" this yields 20, which
            // also fires custom_level_achieved20 before af_level_achieved. A non-numeric value
            // throws NumberFormatException, which the empty catch swallows, so neither event is
            // sent.
            int level = Integer.valueOf(levelstr) + 1;
            if (level == 20) {
                levelAchieved20(context, level);
            }
            eventValue.put("af_level", level);
            eventValue.put("af_score", 0);
            AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_level_achieved", eventValue);
        } catch (Exception ex) {

        }
    }

    /**
     * Sends custom_level_achieved20 with the given level and a zero score; updateRoleInfo calls it
     * only when its computed level is exactly 20, and the context parameter is not used.
     */
    public void levelAchieved20(Context context, int level) {

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        eventValue.put("af_score", 0);
        AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "custom_level_achieved20", eventValue);
    }

    @Override
    public void costdiAmond(Context context, String args) {

    }

    @Override
    public void purchase(Context context, String args) {

        Map<String, Object> eventValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String purchaseAmoun = jsonObject.getString("purchaseAmount");
            // The amount arrives as a string, so "4.99" becomes 4.99f; revenue is always reported
            // in USD with quantity 1 and empty content, order and receipt ids.
            float purchaseamout = Float.valueOf(purchaseAmoun);
            eventValue.put("af_revenue", purchaseamout);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_quantity", 1);
            eventValue.put("af_content_id", "");
            eventValue.put("order_id", "");
            eventValue.put("af_receipt_id", "");
            AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_purchase", eventValue);
        } catch (Exception ex) {

        }
    }

    @Override
    public void logInitiateCheckoutEvent(Context context, String args) {

    }

    @Override
    public void achieve(Context context, String args) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(args);
            // A missing description throws and is printed, so no achievement event is sent.
            String description = jsonObject.getString("description");
            eventValue.put("af_description", description);
            AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_achievement_unlocked", eventValue);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void tutorialComplete(Context context, String args) {

        // Sends fixed values whatever args holds: success true, tutorial id "1" and a constant
        // content label.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", true);
        eventValue.put("af_tutorial_id", "1");
        eventValue.put("af_content", "新手引导");
        AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_tutorial_completion", eventValue);

    }

    @Override
    public void vipLevelChange(Context context, String args) {

    }

    @Override
    public DataType getType() {
        // Returns null rather than DataType.AppsFlyer.
        return null;
    }

    @Override
    public void applicationOnCreate(Application application) {
        // The listener only logs the conversion and attribution callbacks; no conversion data is
        // stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                SdkUtil.LogInfo("AppsFlyerLib onInstallConversionDataLoaded  1");
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                SdkUtil.LogInfo("AppsFlyerLib onInstallConversionFailure  22:"+errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                SdkUtil.LogInfo("AppsFlyerLib onAppOpenAttribution  333");
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                SdkUtil.LogInfo("AppsFlyerLib onAttributionFailure  4444");
            }
        };
        String devKey = (String) SdkUtil.readMetaDataFromApplication(application, "af_dev_key");
        // Without a non-empty af_dev_key, setup stops here, so later trackEvent calls reach an
        // AppsFlyerLib that this method never initialized.
        if (devKey == null || devKey.isEmpty()) {
            SdkUtil.LogInfo("AppsFlyer key  为空");
            return;
        }
        // init has to come before startTracking, which begins reporting for this application.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application);
        AppsFlyerLib.getInstance().startTracking(application);
    }
}
