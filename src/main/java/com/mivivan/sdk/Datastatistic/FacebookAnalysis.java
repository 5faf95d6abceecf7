/*
 * Sends game events to Facebook App Events through one AppEventsLogger, which init creates and the
 * event methods then share. The event methods read the keys they need from the JSON args and put
 * them into a Bundle under Facebook's standard parameter names. They then call logEvent or
 * logPurchase. Each method that parses args wraps its work in a catch, so a missing key, an
 * unparsable number or a logger still null because init never ran drops that event without an
 * error. Only logInitiateCheckoutEvent prints the stack trace. The lifecycle hooks and the
 * application hook do nothing.
 */
package com.mivivan.sdk.Datastatistic;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;

public class FacebookAnalysis implements IDataStatistic {
    /**
     * Null until init runs; tutorialComplete checks for this explicitly, while the other event
     * methods rely on their catch.
     */
    AppEventsLogger logger = null;

    @Override
    public void init(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void onCreate(Context startActivity) {

    }

    @Override
    public void onStart(Context startActivity) {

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
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String platform = jsonObject.getString("platform");
            bundle.putString("fb_registration_method", platform);
            // 1.0 is passed as the event's numeric value, next to the registration method read
            // from "platform".
            logger.logEvent("fb_mobile_complete_registration", 1.0, bundle);
        } catch (Exception ex) {
        }
    }

    @Override
    public void enter(Context context, String args) {
        Bundle data = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String role_id = jsonObject.getString("role_id"); //角色ID
            // Both role_id and server_id are required; if either is missing, getString throws and
            // EnterGame is not logged.
            String server_id = jsonObject.getString("server_id"); //区服
            data.putString("role_id", role_id);
            data.putString("server_id", server_id);
            logger.logEvent("EnterGame", data);
        } catch (Exception ex) {
        }
    }

    @Override
    public void exit(Context context, String args) {

    }

    @Override
    public void updateRoleInfo(Context context, String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String levelstr = jsonObject.getString("role_level");

            Bundle data = new Bundle();
            // The level is passed on as the raw string, while AppsFlyer.updateRoleInfo adds one:
            // role_level "19" is logged here as "19" but sent there as 20.
            data.putString("fb_level", levelstr);
            logger.logEvent("fb_mobile_level_achieved", data);
        } catch (Exception ex) {
        }
    }

    @Override
    public void costdiAmond(Context context, String args) {
        Bundle data = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String purchaseAmoun = jsonObject.getString("purchaseAmount");
            String virtualCurrencyName = jsonObject.getString("virtualCurrencyName");
            // The spent amount becomes the event's value, so "50" gives 50.0, and the currency
            // name is reported as the content type.
            double purchaseamout = Double.valueOf(purchaseAmoun);
            data.putString("fb_content", "");
            data.putString("fb_content_id", "");
            data.putString("fb_content_type", virtualCurrencyName);
            logger.logEvent("fb_mobile_spent_credits", purchaseamout, data);
        } catch (Exception ex) {
        }
    }

    @Override
    public void purchase(Context context, String args) {

        Bundle data = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String purchaseAmoun = jsonObject.getString("purchaseAmount");
            String virtualCurrencyName = jsonObject.getString("virtualCurrencyName");
            if (virtualCurrencyName != null) {
                data.putString("productName", virtualCurrencyName);
            }
            // BigDecimal.valueOf works from Double.toString, so "4.99" becomes exactly 4.99;
            // Locale.US gives USD as the currency.
            BigDecimal amount = BigDecimal.valueOf(Double.valueOf(purchaseAmoun));
            logger.logPurchase(amount, Currency.getInstance(Locale.US), data);
        } catch (Exception ex) {
        }
    }

    @Override
    public void logInitiateCheckoutEvent(Context context, String args) {
        Bundle data = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String productid = jsonObject.getString("product_id"); //商品ID
            String productName = jsonObject.getString("product_name"); //商品名称
            String payAmount = jsonObject.getString("pay_amount"); //商品支付金额
            data.putString("fb_content", productName);
            data.putString("fb_content_id", productid);
            data.putString("fb_content_type", ""); //商品类型
            data.putInt("fb_num_items", 0);//商品数量
            data.putInt("fb_payment_info_available", 1);
            data.putString("fb_currency", "USD"); // 对应金额的货币类型
            // pay_amount is parsed as a double for the event value; a non-numeric amount throws
            // NumberFormatException, which is printed, and no checkout event is sent.
            logger.logEvent("fb_mobile_initiated_checkout", Double.valueOf(payAmount), data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void achieve(Context context, String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // A missing description throws and the event is dropped.
            String description = jsonObject.getString("description");
            Bundle data = new Bundle();
            data.putString("fb_description", description);
            logger.logEvent("fb_mobile_achievement_unlocked", data);
        } catch (Exception ex) {
        }
    }

    @Override
    public void tutorialComplete(Context context, String args) {
        // args is not read; the event always reports success with empty content fields.
        Bundle data = new Bundle();
        data.putString("fb_content", "");  // id对应项
        data.putString("fb_content_id", "");  // id名称
        data.putInt("fb_success", 1);   //完成成功=1，（失败为0）
        // This method has no try block, so it checks logger directly to avoid a
        // NullPointerException when init has not run.
        if (logger != null) {
            logger.logEvent("fb_mobile_tutorial_completion", data);
        }

    }

    @Override
    public void vipLevelChange(Context context, String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // Reads the key "level", not "role_level" as updateRoleInfo does.
            String levelstr = jsonObject.getString("level");
            Bundle data = new Bundle();
            data.putString("level", levelstr);
            logger.logEvent("VipLevelChange", data);
        } catch (Exception ex) {
        }
    }


    @Override
    public DataType getType() {
        // Returns null rather than DataType.FacebookAnalysis.
        return null;
    }

    /**
     * Nothing is set up at application start; the logger exists only after init.
     */
    @Override
    public void applicationOnCreate(Application application) {

    }
}
