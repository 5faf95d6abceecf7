/*
 * Singleton entry point that a game calls for SDK setup, login, payment, account deletion and
 * analytics reporting. Setup runs init(Application) to register trackers, then attachContext to
 * keep the Activity context and build the float window, then initSdk, which stores the callback
 * and keys and starts requestInit on the shared executor. requestInit fills
 * SdkConstants.pendingParams and sets initialized, which login and pay way 2 both require. Each
 * server call builds a sorted TreeMap, adds time and a sign computed from it with the app key, and
 * sends it on the executor; results return through ResultCallback codes and dispatchStatus.
 * Lifecycle and report methods pass each event to every registered Tracker.
 */
package com.mivivan.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.mivivan.sdk.Util.DownloadApkReceiver;
import com.mivivan.sdk.view.MainLoginActivity;

import app.core.ApiUrls;
import app.core.FloatLogoView;
import app.core.SdkConstants;
import app.callback2.ResultCallback;
import app.sdk.facebook.FacebookLogin;
import app.sdk.facebook.GoogleLogin;
import app.sdk.facebook.UserSession;
import app.user.GooglePayManager;
import app.user.UserInfo;
import gc1.zzg.ycz.analytics.Tracker;
import gc1.zzg.ycz.analytics.AnalyticsPlatform;
import app.sdk.core.AppUpdater;
import app.sdk.core.LoadingDialog;
import app.sdk.core.PolicyHelper;
import app.sdk.core.SdkConfig;
import app.sdk.core.SdkUtil;
import app.prefs.AccountStore;
import app.sdk.core.window.FloatWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GWSDK {
    public static final String TAG = "GWSDK";
    /**
     * Threads are named "AsyncTask #1", "AsyncTask #2" and so on. The counter is shared by every
     * thread this pool creates.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadCount = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };
    /**
     * Holds at most 32 waiting tasks. The pool runs 4 core threads first, then fills this queue,
     * then adds threads up to 64. With 64 running and 32 queued, execute throws
     * RejectedExecutionException under the default policy.
     */
    public static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(32);
    /**
     * Shared by every network request, the subscription order, init and the toast timer in this
     * class. Idle threads above the 4 core threads end after 30 seconds.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 64, 30,
            TimeUnit.SECONDS, workQueue, threadFactory);
    /**
     * Only a successful parse in requestInit sets this to true. While it is false, login returns
     * at once and pay way 2 reports an init failure.
     */
    public static boolean initialized = false;
    /**
     * isGooglePayAvailable reads this flag. This class only reads it and never writes it.
     */
    public static boolean googlePayAvailable = false;
    /**
     * Creates the instance lazily on the first call. The static fields are shared by every caller
     * whether or not an instance exists.
     */
    public static GWSDK getInstance() {
        if (instance == null) {
            instance = new GWSDK();
        }
        return instance;
    }

    public FloatWindow floatWindow;
    /**
     * Holds the view that showToast inflated most recently. Status 4 in dispatchStatus hides that
     * view, so it must not be null when status 4 runs.
     */
    public View toastView = null;
    public static GWSDK instance = null;
    public ResultCallback callback;
    public Context context = null;

    /**
     * logoStyle and floatBar are copied from the init response. A floatBar of "1" is the switch
     * that showPersonalCenter and hidePersonalCenter check.
     */
    public String logoStyle = null;
    public String floatBar = null;
    /**
     * When true, the next status 3 shows one welcome toast and sets this to false. Status 4 sets
     * it back to true.
     */
    public Boolean isComeback = true;
    /**
     * Seconds since the epoch of the last payment request that passed the throttle. Rejected
     * requests leave it unchanged.
     */
    public long lastRequestTime = 0;
    /**
     * One tracker per AnalyticsPlatform, so registering a platform again replaces the earlier one.
     * HashMap iteration gives no fixed order for the notify* calls.
     */
    public Map<AnalyticsPlatform, Tracker> listeners = new HashMap<>();
    /**
     * Set when showPersonalCenter shows the float window and cleared by hidePersonalCenter, so a
     * second show does nothing until a hide.
     */
    public boolean personalCenterOpened = false;
    /**
     * True while the pay loading dialog is up. startGooglePay does nothing while it is set, and
     * hidePayLoading clears it.
     */
    public boolean payLoading = false;
    //token 为 CpOrderId
    public void requestPay(Context context, UserInfo info, int payWay) {
        // This is the first of two guards. The second is the 2-second check below, which applies
        // only to payments that are not subscriptions.
        if (SdkUtil.isRapidRepeat()) {
            SdkUtil.logDebug(TAG, "reqeustPay 点的太快了");
            return;
        }
        // A product id (getMobile) containing the subscribe keyword goes to createSubOrder. That
        // path skips the second throttle, the payWay switch and checkOrderParams.
        if (info.getMobile().contains(GooglePayManager.subscribeKeyword)) {
            createSubOrder(info);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        // The check uses whole seconds. Example: lastRequestTime is 1000 and a call at 1001 gives
        // 1 < 2, so it is rejected with the too_fast toast and code 10006 sent through onSuccess.
        // A call at 1002 passes and stores 1002. Because both times are truncated, the real gap
        // can be just over one second.
        if (now - lastRequestTime < 2) {
            // Looks up the string resource by name through this.context, the stored Activity, not
            // the context argument.
            int toastId = this.context.getResources().getIdentifier("too_fast", "string", this.context.getPackageName());
            SdkUtil.showToast(this.context.getResources().getString(toastId));
            callback.onSuccess(10006, "Please take a break");
            return;
        }
        lastRequestTime = now;
        // The lock covers only choosing the way. The network work for way 2 runs later on the
        // executor, outside the lock.
        synchronized (this) {
            switch (payWay) {
                case 1:
                    // Way 1 goes straight to billing. It makes no server query and does not run
                    // checkOrderParams.
                    startGooglePay(info);
                    break;
                case 2:
                    
                    // Way 2 needs both the init response and a Context. Without a Context there
                    // is no string to look up, and dispatchStatus only logs.
                    if (this.context == null || !initialized) {
                        if (this.context == null) {
                            dispatchStatus(5, "Init failed.");
                            return;
                        }
                        int toastId = this.context.getResources().getIdentifier("sdk_init_fail", "string", this.context.getPackageName());
                        dispatchStatus(5, this.context.getResources().getString(toastId));
                        return;
                    }
                    // checkOrderParams has already shown a toast for each bad field, so the method
                    // only needs to return here.
                    if (!checkOrderParams(info)) return;
                    // TreeMap keeps the keys in sorted order, so signParams always walks them in
                    // the same order no matter the order of the put calls.
                    final TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("app_id", SdkConstants.requestParams.get(SdkConstants.appIdKey));
                    params.put("client", "Android");
                    params.put("version", SdkUtil.getVersionName(this.context));
                    params.put("session", SdkConstants.cachedParams.get(SdkConstants.sessionKey));
                    params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                    // The sign is put last, so the value it is computed from holds every entry
                    // above but not the sign itself. Any key added after this line is outside the
                    // signature.
                    params.put("sign", SdkUtil.signParams(
                            params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
                    // 官方支付
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String url = ApiUrls.payOfficialUrl();
                            String result = SdkUtil.sendSignedRequest(url, params, 3);
                            SdkUtil.logDebug("result--payWay:", result);
                            // A cheap substring check comes before parsing. Every failure path on
                            // this branch falls back to startGooglePay, so the player can still
                            // pay when the server call fails.
                            if (result == null || !result.contains("status") || !result.contains("data")) {
                                // 重试一波
                                SdkUtil.logDebug("payWay error (errorCode:1009)", result);
                                startGooglePay(info);
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(result);
                                if ((int) json.get("status") == 1) {
                                    JSONObject infoObj = json.getJSONObject("data");
                                    int payWay = infoObj.getInt("result");
                                    // Both branches make the same startPayment call, and only the
                                    // log differs. Unlike startGooglePay, this path neither checks
                                    // payLoading nor shows the loading dialog.
                                    if (payWay == 1 && isGooglePayAvailable()) {
                                        SdkUtil.logDebug("PayWay：google pay");
                                        GooglePayManager.getInstance().startPayment(
                                                callback, info, SdkConstants.requestParams.get(SdkConstants.appIdKey),
                                                SdkConstants.requestParams.get(SdkConstants.appKeyName));
                                    } else {
                                        // 结果为 0 或者 google 支付服务不可用
                                        SdkUtil.logDebug("PayWay：third pay. Change google pay.");
                                        GooglePayManager.getInstance().startPayment(
                                                callback, info, SdkConstants.requestParams.get(SdkConstants.appIdKey),
                                                SdkConstants.requestParams.get(SdkConstants.appKeyName));
                                    }
                                } else {
                                    SdkUtil.logDebug("payWay error (errorCode:1007)");
                                    startGooglePay(info);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SdkUtil.logDebug("payWay error (errorCode:1008)", result);
                                startGooglePay(info);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the caller's JSON to GooglePayManager.preloadProducts unchanged.
     */
    public void reportJsonEvent(JSONObject jsonObject) {
        GooglePayManager.getInstance().preloadProducts(jsonObject);
    }

    /**
     * Checks all three fields without stopping at the first failure, so one call can show up to
     * three toasts. Example: an empty token and a score of 0 give two toasts and return false. It
     * needs a non-null context for the resource lookups.
     */
    public final Boolean checkOrderParams(UserInfo info) {
        Boolean flag = true;
        if (TextUtils.isEmpty(info.getToken())) {
            flag = false;
            int toastId = context.getResources().getIdentifier("not_null", "string", context.getPackageName());
            dispatchStatus(5, "CpOrderId " + context.getResources().getString(toastId));
        }
        if (TextUtils.isEmpty(info.getMobile())) {
            flag = false;
            int toastId = context.getResources().getIdentifier("not_null", "string", context.getPackageName());
            dispatchStatus(5, "ProductId " + context.getResources().getString(toastId));
        }
        // The amount must be positive. Both 0 and negative values fail.
        if (info.getScore() <= 0) {
            flag = false;
            int toastId = context.getResources().getIdentifier("not_zero", "string", context.getPackageName());
            dispatchStatus(5, "Amount " + context.getResources().getString(toastId));
        }

        return flag;
    }

    public void showPayLoading() {
        // The flag means repeated calls show only one dialog until hidePayLoading clears it.
        if (!payLoading) {
            payLoading = true;
            int toastId = context.getResources().getIdentifier("sdk_pay_logging", "string", context.getPackageName());
            LoadingDialog.showOnUiThread(context,context.getResources().getString(toastId));
        }
    }

    /**
     * dispatchStatus(2) also calls this, so finishing the quick-login request clears payLoading as
     * well.
     */
    public void hidePayLoading() {
        payLoading = false;
        SdkUtil.logDebug("hidePayLoading");
        LoadingDialog.dismissDialog();
    }

    public static boolean isGooglePayAvailable() {
        return googlePayAvailable;
    }

    /**
     * Returns without any callback while a pay dialog is already showing. The app id and key come
     * from requestParams, which initSdkParams fills.
     */
    public final void startGooglePay(UserInfo info) {
        if (payLoading)
            return;
        showPayLoading();
        GooglePayManager.getInstance().startPayment(
                callback, info, SdkConstants.requestParams.get(SdkConstants.appIdKey),
                SdkConstants.requestParams.get(SdkConstants.appKeyName));
    }

    // 订阅商品：先创建订阅订单，再发起 Google 支付
    public final void createSubOrder(final UserInfo info) {
        // Needs no init flag and no throttle of its own. requestPay already ran isRapidRepeat
        // before routing here.
        SdkUtil.logDebug("createSubOrder ProductId :", info.getMobile());
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("app_id", SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put("user_id", UserSession.getUserId());
        // The UserInfo fields map to server keys as follows: level to server_id, sessionId to
        // role_id, nickname to role_name, mobile to product_id and token to cp_order_id.
        params.put("server_id", "" + info.getLevel());
        params.put("server_name", info.getServerName());
        params.put("role_id", info.getSessionId());
        params.put("role_name", info.getNickname());
        params.put("product_id", info.getMobile());
        params.put("cp_order_id", info.getToken());
        params.put("client", "Android");
        // "types" marks this order as a subscription, unlike the payOfficialUrl query that
        // requestPay sends.
        params.put("types", "subscribe");
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendSignedRequest(ApiUrls.createOrderUrl(), params, 3);
                if (result != null && result.contains("status") && result.contains("data")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if ((int) json.get("status") != 1) {
                            SdkUtil.logDebug("payWay error (errorCode:1007)");
                            return;
                        }
                        // optString gives "" when order_id is missing, and that empty value is
                        // still stored and the payment still starts.
                        String orderId = json.getJSONObject("data").optString("order_id");
                        // The server order id is carried in the realName field of the same
                        // UserInfo that startGooglePay hands to GooglePayManager.
                        info.setRealName(orderId);
                        startGooglePay(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkUtil.logDebug("payWay error (errorCode:1008)", result);
                    }
                } else {
                    // Every failure here is only logged. The game gets no callback and no payment
                    // starts.
                    SdkUtil.logDebug("payWay error (errorCode:1009)", result);
                }
            }
        });
    }

    /**
     * Each lifecycle method below only forwards the event to all registered trackers.
     */
    public void onPause() {
        notifyPause();
    }

    /**
     * Listeners are notified before the float window is hidden. loggedIn is cleared, so
     * showPersonalCenter will not show the window again until the next login success.
     */
    public void onDestroy() {
        // Trackers are notified first, while the float window still exists.
        notifyDestroy();
        if (floatWindow != null) {
            floatWindow.hide();
        }
        SdkConstants.loggedIn = false;
    }

    /**
     * Run this before attachContext, because the tracker map stays empty until
     * registerAllListeners fills it, and attachContext's notifyAppStart would then reach no
     * tracker.
     */
    public void init(Application application) {
        SdkConfig config = SdkConfig.getInstance();
        config.init(application);
        registerAllListeners();
        notifyApplicationCreate(application);
    }

    public void onResume() {
        notifyResume();
    }

    /**
     * Forwards the start event as Tracker.onStart through notifyWindowShow.
     */
    public void onStart() {
        notifyWindowShow();
    }

    /**
     * Passes the caller's context and text to logStageComplete on every tracker.
     */
    public void reportPassStage(Context context,String info) {
        notifyStageComplete(context,info);
    }

    public void onStop() {
        notifyStop();
    }

    /**
     * Clears the cached login data and shows the login screen. loginInProgress is left as it is.
     */
    public void onLogout() {
        SdkConstants.cachedParams.clear();
        SdkConstants.loggedIn = false;

        openLoginActivity();
    }

    /**
     * Its only effect is the app review request made through PolicyHelper.
     */
    public void attachActivity(Activity activity) {
        //请求应用评价
        PolicyHelper.requestAppReview(activity);

    }

    /**
     * The stored context must be an Activity, because dispatchStatus, showPersonalCenter,
     * hidePersonalCenter and showToast cast it. Call this before initSdk, which reads
     * this.context.
     */
    public void attachContext(Context context) {
        // The float window is built before trackers are initialized, and requestInit later relies
        // on floatWindow being non-null.
        this.context = context;
        initFloatWindow();
        notifyAppStart();
        GoogleLogin.getInstance().onCreate(this.context);
        FacebookLogin.getInstance().release(this.context);
    }

    /**
     * The debug argument sets SdkConstants.updateCheckEnabled, which decides whether login checks
     * for an app update.
     */
    public void initSdk(String accessId, String accessSecret, ResultCallback callback, boolean enabled, boolean debug) {

        // With a null callback the method logs and returns, and no keys or services are set up.
        if (callback == null) {
            SdkUtil.logDebug("initFailure: 初始化参数不能为空！");
            if (callback != null) {
                callback.onInfo(10004, "初始化参数不能为空！");
            }
            return;
        }

        this.callback = callback;
        SdkConstants.updateCheckEnabled = debug;
        SdkUtil.setContext(context);

        // Loads the cached user JSON before the init request starts, so SdkConstants.jsonParams is
        // never null afterwards.
        loadUserLoginInfo();
        // This must run before initSdkServices, because requestInit reads the app id, the key and
        // the promote value that this step stores.
        initSdkParams(context, accessId, accessSecret);
        //隐藏个人中心按钮
        notifyHideFloat(context,"");

        // Starts requestInit plus the login and billing helpers. The init result arrives later
        // through callback code 10005 or 10004.
        initSdkServices();
    }

    public final void initSdkParams(Context context, String accessId, String accessSecret) {
        // The access id and secret are stored under appIdKey and appKeyName. Every signed request
        // reads them back from here.
        SdkConstants.requestParams.put(SdkConstants.appIdKey, accessId);
        SdkConstants.requestParams.put(SdkConstants.appKeyName, accessSecret);
        SdkConstants.requestParams.put(SdkConstants.platformKey, "Android");
        SdkUtil.saveLanguage(context);
        // Reads the "promote" manifest meta-data value. A non-empty value goes into cachedString,
        // which login and requestInit send, and also into pendingParams.
        String promote = (String) SdkUtil.getMetaData(context, "promote");
        SdkUtil.logDebug("promote", "promote:"+promote );
        if (promote != null && promote.length() > 0) {
            SdkConstants.cachedString = promote;
            SdkConstants.pendingParams.put("promote", promote);
        }
    }



    /**
     * Each tracker class is created by reflection and needs a public no-argument constructor. A
     * platform that fails to construct is skipped, and the others still register.
     */
    public final void registerAllListeners() {
        // 一次性注册所有服务
        for (AnalyticsPlatform type : AnalyticsPlatform.values()) {
            // Each enum constant supplies its own tracker class, so adding a platform to
            // AnalyticsPlatform is enough to register it here.
            try {
                // Class.newInstance rethrows any exception from the constructor. The catch below
                // absorbs it.
                registerListener(type, type.getTrackerClass().newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Push Statistics

    //渠道上报
    public final void reportRemainDay(Context context,String info) {
        SdkUtil.logDebug("AppsFlyerLib dataStatisticRoleLoginAndKeep. info: " + info);
        // Uses each tracker's logRemainDay. reportRoleLogin calls this with the same JSON it sends
        // to notifyLogin.
        for (Tracker service : listeners.values()) {
            service.logRemainDay(context,info);
        }
    }

    //渠道上报 创建订单
    public void reportPurchase(Context context, String price, String goodsId, String roleId, Purchase purchase){
        // Builds a JSON string with price, product_id and role_id and passes it to every tracker's
        // logPurchase together with the billing Purchase.
        try {
            JSONObject httpParams = new JSONObject();
            httpParams.put("price", price);
            httpParams.put("product_id", goodsId);
            httpParams.put("role_id", roleId);
            notifyPurchase(context, httpParams.toString(), purchase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //渠道上报 角色注册
    public void reportRoleRegister(int serverId,String roleId,String roleName){

        // The server call and the tracker notice are independent. notifyRoleCreate runs at once on
        // the calling thread, without waiting for the request.
        final TreeMap<String, String> registerParams = new TreeMap<String, String>();
        registerParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        registerParams.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        // String.valueOf on a String returns it as is, or the text "null" when roleId is null.
        registerParams.put(SdkConstants.roleIdKey, String.valueOf(roleId));
        registerParams.put(SdkConstants.roleNameKey, roleName);
        registerParams.put(SdkConstants.serverIdKey, String.valueOf(serverId));

        registerParams.put("time", String.valueOf(System.currentTimeMillis() /1000));
        registerParams.put("sign", SdkUtil.signParams(registerParams, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String requestUrl = ApiUrls.roleRegisterUrl();
                SdkUtil.sendSignedRequest(requestUrl, registerParams, 3);
            }
        });
        // Trackers get this.context and a null info string for role creation.
        notifyRoleCreate(context,null);
    }

    //渠道上报 账号登录
    public void reportAccountLogin(){
        // Account login is reported to trackers only, with a null info string and no server
        // request.
        notifyAccountLogin(context,null);
    }

    //渠道上报 角色登录
    public void reportRoleLogin(int serverId,String roleId,String roleName,String roleLevel,String createTime){
        // Sends the signed role login to the server on the executor, then reports JSON to the
        // login trackers and to reportRemainDay.
        final TreeMap<String, String> loginParams = new TreeMap<String, String>();
        loginParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        loginParams.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        loginParams.put(SdkConstants.roleIdKey, String.valueOf(roleId));
        loginParams.put(SdkConstants.roleNameKey, roleName);
        loginParams.put(SdkConstants.serverIdKey, String.valueOf(serverId));

        // 签名
        loginParams.put("time", String.valueOf(System.currentTimeMillis() /1000));
        loginParams.put("sign", SdkUtil.signParams(loginParams, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String requestUrl = ApiUrls.roleLoginUrl();
                SdkUtil.sendSignedRequest(requestUrl, loginParams, 3);
            }
        });
        try {
            JSONObject httpParams = new JSONObject();
            httpParams.put(SdkConstants.roleIdKey, String.valueOf(roleId));
            httpParams.put(SdkConstants.roleNameKey, roleName);
            httpParams.put(SdkConstants.serverIdKey, serverId);
            httpParams.put(SdkConstants.roleLevelKey, roleLevel);
            // Appending "000" turns a time in seconds into milliseconds as text. Example: "1234"
            // becomes "1234000". A null createTime gives "null000".
            httpParams.put(SdkConstants.roleCreateTimeKey, createTime + "000");
            notifyLogin(context, httpParams.toString());
            reportRemainDay(context,httpParams.toString());
       } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //渠道上报 VIP 等级变化
    public void reportRoleVip(int serverId, String roleId, String roleName,String roleLevel,String createDate,String roleVip) {
        // VIP changes go only to the trackers. No server request is made.
        try {
            JSONObject httpParams = new JSONObject();
            httpParams.put(SdkConstants.roleIdKey, String.valueOf(roleId));
            httpParams.put(SdkConstants.roleNameKey, roleName);
            httpParams.put(SdkConstants.roleVipKey, roleVip);
            httpParams.put(SdkConstants.roleLevelKey, roleLevel);
            httpParams.put(SdkConstants.serverIdKey, serverId);
            httpParams.put(SdkConstants.roleCreateTimeKey, createDate + "000");
            notifyVipLevel(context,httpParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //渠道上报 升级
    public void reportRoleUpgrade(int serverId, String roleId, String roleName, String roleLevel, String createDate, String roleVip) {

        // Also sends roleVip and roleLevel, which the register and login requests do not include.
        // It posts to roleInfoUrl.
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put(SdkConstants.roleIdKey, String.valueOf(roleId));
        params.put(SdkConstants.roleNameKey, roleName);
        params.put(SdkConstants.roleVipKey, roleVip);
        params.put(SdkConstants.roleLevelKey, roleLevel);
        params.put(SdkConstants.serverIdKey, String.valueOf(serverId));
        params.put("time", String.valueOf(System.currentTimeMillis() /1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));


        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String requestUrl = ApiUrls.roleInfoUrl();
                SdkUtil.sendSignedRequest(requestUrl, params, 3);
            }
        });
        try {
            JSONObject httpParams = new JSONObject();
            httpParams.put(SdkConstants.roleIdKey, String.valueOf(roleId));
            httpParams.put(SdkConstants.roleNameKey, roleName);
            httpParams.put(SdkConstants.roleVipKey, roleVip);
            httpParams.put(SdkConstants.roleLevelKey, roleLevel);
            httpParams.put(SdkConstants.serverIdKey, serverId);
            httpParams.put(SdkConstants.roleCreateTimeKey, createDate + "000");
            // The tracker JSON mirrors the server fields, except that serverId stays a number
            // here.
            notifyRoleUpgrade(context, httpParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each notify method walks the HashMap values. The order across trackers is not fixed, and a
     * tracker that throws stops the rest.
     */
    public final void notifyDestroy() {
        for (Tracker service : listeners.values()) {
            service.onDestroy(context);
        }
    }

    public final void notifyResume() {
        for (Tracker service : listeners.values()) {
            service.onResume(context);
        }
    }

    public final void notifyPause() {
        for (Tracker service : listeners.values()) {
            service.onPause(context);
        }
    }

    /**
     * Called from attachContext and passes this.context to each tracker's initialize.
     */
    public final void notifyAppStart() {
        for (Tracker service : listeners.values()) {
            service.initialize(context);
        }
    }

    public final void notifyStop() {
        for (Tracker service : listeners.values()) {
            service.onStop(context);
        }
    }

    public final void notifyWindowShow() {
        for (Tracker service : listeners.values()) {
            service.onStart(context);
        }
    }

    public final void notifyRoleCreate(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.logRoleCreate(context,info);
        }
    }

    /**
     * Calls each tracker's onLowMemory with the given context. initSdk invokes it with an empty
     * info string.
     */
    public final void notifyHideFloat(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.onLowMemory(context);
        }
    }

    /**
     * Gives each tracker the Application through configure. init calls this right after
     * registering all trackers.
     */
    public final void notifyApplicationCreate(Application application) {
        for (Tracker service : listeners.values()) {
            service.configure(application);
        }
    }

    public final void notifyStageComplete(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.logStageComplete(context,info);

        }
    }

    public final void notifyRoleUpgrade(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.logLevel(context,info);
        }
    }

    public final void notifyAccountLogin(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.logAccountLogin(context,info);
        }
    }

    public final void notifyRegister(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.logRegister(context,info);
        }
    }

    public final void notifyVipLevel(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.logVipLevel(context,info);
        }
    }

    public void notifyLogin(Context context,String info) {
        for (Tracker service : listeners.values()) {
            service.logLogin(context,info);
        }
    }

    public final void notifyPurchase(Context context,String info,Purchase purchase) {
        for (Tracker service : listeners.values()) {
            service.logPurchase(context,info,purchase);
        }
    }

    /**
     * Registering the same platform twice keeps only the later tracker.
     */
    public final void registerListener(AnalyticsPlatform type, Tracker service) {
        listeners.put(type, service);
    }


    // Login
    @SuppressLint("WrongConstant")
    public void login() {
        // Returns before loginInProgress is set, so a login attempted before init finishes can be
        // retried later.
        if (!initialized) {//未初始化的错误提示
            SdkUtil.logDebug("还未初始化就登陆，请先初始化！");
            return;
        }
        // SdkConstants.loginInProgress is reset only in onLoginSuccess and onLogoutSuccess, so
        // other exits from login() leave it set.
        if (SdkConstants.loginInProgress) {
            SdkUtil.logDebug("isLogging.");
            return;
        } else {
            SdkConstants.loginInProgress = true;
        }

        // 版本更新检测，以及版本更新
        AppUpdater.setAppContext(context);

        // The update check runs only when initSdk got debug == true.
        if (SdkConstants.updateCheckEnabled) {
            // The version string comes from the init response that requestInit stored in
            // pendingParams.
            String versionUpdateStr = SdkConstants.pendingParams.get(SdkConstants.updateVersionKey);
            if (AppUpdater.isNewerVersion(context, versionUpdateStr)) {
                // 检测到有更新版本
                // 注册广播接收：检测完成
                DownloadApkReceiver apkReceiver = new DownloadApkReceiver();
                // The registerReceiver overload that takes an export flag exists from API 33, so
                // older devices use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    context.registerReceiver(apkReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"),Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(apkReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                }
                String updateTypeStr = SdkConstants.pendingParams.get(SdkConstants.urlTypeKey);
                // The update dialog appears only when the update type is non-empty. The type is
                // parsed with Integer.parseInt, so it must be decimal digits.
                if(updateTypeStr != null && !updateTypeStr.equals("")) {
                    // 检测版本更新
                    String updateUrl = SdkConstants.pendingParams.get(SdkConstants.updateUrlKey);
                    int urlType = Integer.parseInt(updateTypeStr);
                    AppUpdater.showUpdateDialog(updateUrl, urlType);
                    // Returning here skips quick login, and loginInProgress stays set.
                    return;
                }
            }
        }

        SdkConstants.loginStarted = true;
        // A saved session in the "sdkSession" preference allows quick login without the login
        // screen.
        final String sessionId = SdkUtil.getPrefValue("sdkSession");
        if (sessionId != null && sessionId.length() > 0) {
            SdkUtil.logDebug("quick login");//快速登录
            final TreeMap<String, String> quickParams = new TreeMap<String, String>();
            quickParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
            quickParams.put(SdkConstants.sessionKey, sessionId);
            quickParams.put("lang", SdkUtil.getLanguageCode(context));
            quickParams.put("regin", SdkUtil.getCountryCode(context));
            quickParams.put("time", String.valueOf(System.currentTimeMillis() /1000));
            if (SdkConstants.cachedString != null) {
                quickParams.put("promote", SdkConstants.cachedString);
            }
            quickParams.put("sign", SdkUtil.signParams(quickParams, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
            // Switch to login display screen
            dispatchStatus(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String requestUrl = ApiUrls.userInfoUrl();
                    final String result = SdkUtil.sendSignedRequest(requestUrl, quickParams, 3);
                    // Status 2 runs whether or not the request succeeded. It goes through
                    // hidePayLoading, which also clears payLoading.
                    dispatchStatus(2);
                    if (result != null && result.trim().length() > 0) {
                        try {
                            JSONObject sessionJson = new JSONObject(result);
                            // A status other than 1 means the saved session was rejected, so the
                            // full login screen opens.
                            if (sessionJson.getInt("status") != 1) {
                                openLoginActivity();
                                return;
                            }

                            final JSONObject dataObject = sessionJson.getJSONObject("data");
                            // Clears the map, then copies every data field as a string. The saved
                            // sessionId is put last, so it replaces any session field that came in
                            // the data.
                            SdkConstants.cachedParams.clear();
                            Iterator<String> keys = dataObject.keys();
                            String key = null;
                            while (keys.hasNext()) {
                                key = keys.next();
                                SdkConstants.cachedParams.put(key, dataObject.getString(key));
                            }
                            SdkConstants.cachedParams.put(SdkConstants.sessionKey, sessionId);

                            // optString returns null when the key is absent, so the extra value is
                            // written again only when the response has it.
                            String extra = dataObject.optString(SdkConstants.extraKey, null);
                            SdkUtil.logDebug("extra：" + extra);
                            if (extra != null) {
                                SdkConstants.cachedParams.put(SdkConstants.extraKey, extra);
                            }
                            // Logged in success.
                            onLoginSuccess();
                        } catch (JSONException e) {
                            // If you are not logged in, you need to go to the login landing page
                            e.printStackTrace();
                            openLoginActivity();
                        }
                    } else {
                        openLoginActivity();
                    }
                }
            });
        } else {
            //没有session或者本地session验证失败时需要登陆
            SdkUtil.logDebug("quick login session is null or length=0");
            // With no saved session, the login screen opens only when GoogleLogin.isLoggedIn()
            // returns non-null. Otherwise this method shows nothing.
            if (GoogleLogin.getInstance().isLoggedIn() != null) {
                openLoginActivity();
            }
        }
    }

    /**
     * Opens MainLoginActivity with "MainActivity" as the activityTypeEnum extra. The float window
     * click uses the same activity with "AccountInfoActivity".
     */
    public void openLoginActivity() {
        Intent intent=new Intent(context, MainLoginActivity.class);
        intent.putExtra("activityTypeEnum","MainActivity");
        context.startActivity(intent);
    }

    public void showMessageCenter() {
        // Hands off to GooglePayManager.openSubscriptionManagement.
        GooglePayManager.getInstance().openSubscriptionManagement();
    }

    public void deleteAccount() {
        SdkUtil.logDebug(TAG, "deleteAccount");
        if (SdkUtil.isRapidRepeat()) {
            SdkUtil.logDebug(TAG, "deleteAccount 点的太快了");
            return;
        }
        // Without a session there is nothing to delete, and no callback is sent.
        if (TextUtils.isEmpty(SdkConstants.cachedParams.get(SdkConstants.sessionKey))) {
            SdkUtil.logDebug(TAG, "session 为空，此账号已删除");
            return;
        }
        // The dialog is dismissed on the worker thread as soon as the response arrives, before it
        // is parsed.
        LoadingDialog.showOnUiThread(context, "Loading...");
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put(SdkConstants.platformKey, "Android");
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("time", String.valueOf(System.currentTimeMillis() /1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendSignedRequest(ApiUrls.cancelAccountUrl(), params, 3);
                LoadingDialog.dismissDialog();
                if (result != null && result.trim().length() > 0) {
                    try {
                        // Status 1 means deleted and is reported as 100017 through onError. Any
                        // other status, an empty body or unparseable JSON gives 100018.
                        if (new JSONObject(result).getInt("status") == 1) {
                            // 删除的是本地保存的账号时，同时清除本地记录
                            String savedInfo = AccountStore.getAccount(context);
                            if (savedInfo != null && !savedInfo.equals("")) {
                                try {
                                    String account = new JSONObject(savedInfo).optString("account");
                                    // Local records are removed only when the stored account
                                    // is the current one. Otherwise only the in-memory session is
                                    // cleared.
                                    if (account.equals(UserSession.getAccount())) {
                                        AccountStore.clear(context);
                                        // The full package name tells this AccountStore apart from
                                        // the imported app.prefs.AccountStore used on the line
                                        // above.
                                        app.sdk.core.AccountStore.removeAccount(context, account);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The session and logged-in flag are cleared even when the stored
                            // local account belongs to someone else.
                            SdkConstants.cachedParams.clear();
                            SdkConstants.loggedIn = false;
                            callback.onError(100017, "");
                        } else {
                            callback.onError(100018, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(100018, "");
                    }
                } else {
                    callback.onError(100018, "");
                }
            }
        });
    }

    /**
     * Shows only when the server float-bar switch is "1" and a login has succeeded (loggedIn). The
     * opened flag prevents a second show until hidePersonalCenter runs.
     */
    public void showPersonalCenter() {
        // The flag is read on the calling thread but set inside the posted Runnable, so two quick
        // calls can both post before either one sets it.
        if (personalCenterOpened) {
            return;
        }
        //开站时开关为开 && session有效时才显示个人中心按钮
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
            // All three conditions must hold: floatBar is not null, a login has succeeded and
            // floatBar is "1".
            if (floatBar != null && SdkConstants.loggedIn && floatBar.equals("1")) {
                    if (floatWindow != null  && !((Activity)context).isFinishing()) {
                        floatWindow.hide();//临时隐藏个人中心按钮
                    }
                    personalCenterOpened = true;
                floatWindow.show("打开个人中心");
            }
            }
        });

    }

    /**
     * Acts only when the float bar switch is "1". It then clears personalCenterOpened and hides
     * the window on the UI thread.
     */
    public void hidePersonalCenter() {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
            if (floatBar != null && floatBar.equals("1")) {
                personalCenterOpened = false;
                floatWindow.hide();
            }
        }
        });
    }

    /**
     * Dispatches the status with an empty message. 1 shows the login dialog, 2 hides the
     * loading dialog, 3 shows the welcome toast, 4 removes it, 5 shows a message toast.
     */
    public final void dispatchStatus(int status) {
        dispatchStatus(status,"");
    }


    /**
     * Clearing SdkConstants.loginInProgress lets the next login() call go ahead.
     */
    public void onLoginSuccess() {
        // loggedIn is set before status 3, so showPersonalCenter works right after the welcome
        // toast. The game gets 10003 through onWarning.
        SdkConstants.loggedIn = true;
        dispatchStatus(3);
        callback.onWarning(10003 , "登陆成功");
        SdkConstants.loginInProgress = false;
    }

    /**
     * Clears login state and the stored prefs, reports 100016 through onFailure, reopens the login
     * screen and finally clears loginInProgress.
     */
    public void onLogoutSuccess() {
        SdkConstants.loggedIn = false;
        SdkUtil.clearPrefs(context);
        callback.onFailure(100016 , "注销成功");
        openLoginActivity();
        SdkConstants.loginInProgress = false;
    }

    // Initialization parameter request
    public final void requestInit() {
        // 配置参数相关请求
        final TreeMap<String, String> formParams = new TreeMap<String, String>();
        // Only the app id, language, client, time and the optional promote value are signed here.
        // No session is sent.
        formParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        formParams.put("language", SdkConstants.pendingParams.get(SdkConstants.languageKey));
        formParams.put("client", "Android");
        formParams.put("time", String.valueOf(System.currentTimeMillis() /1000));
        if (SdkConstants.cachedString != null) formParams.put("promote", SdkConstants.cachedString);
        formParams.put("sign", SdkUtil.signParams(
                formParams, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Lost orders are resent before the init request, off the UI thread (network).
                SdkUtil.resendLostOrders(context);
                // This runs after resendLostOrders has already been given the same context.
                if (context == null || context.getFilesDir() == null) {
                    callback.onInfo(10004, "初始化失败(errorCode:1001)");
                    dispatchStatus(5, "Init failed.");
                    return;
                }
                String gameInitUrl = ApiUrls.gameInitUrl();
                final String result = SdkUtil.sendSignedRequest(gameInitUrl, formParams,3);
                // useSecondUrl is static, so only one fallback attempt happens per process. A
                // second null result falls through to error 1003.
                if (result == null && !SdkConfig.useSecondUrl) {
                    // 尝试备用域名再请求一次
                    SdkConfig.useSecondUrl = true;
                    SdkUtil.logDebug(TAG, "初始化接口请求失败，使用备用域名请求");
                    // The retry rebuilds the parameters, with a new time and sign, as a new
                    // executor task. The current task then ends.
                    requestInit();
                    return;
                }
                if (result != null && result.contains("status") && result.contains("data")) {
                    // 解析字符串成json
                    try {
                        JSONObject initInfo = new JSONObject(result);
                        // On a non-1 status the raw response text is shown as the toast message.
                        if (initInfo.getInt("status")!=1) {
                            callback.onInfo(10004, "初始化失败(errorCode:1001)");
                            dispatchStatus(5, result);
                            return;
                        }

                        // The old cache is cleared only after a valid status 1 response, so a
                        // failed init keeps the previous values.
                        clearCache();

                        JSONObject dataInfo = initInfo.getJSONObject("data");
                        Iterator<String> keys = dataInfo.keys();
                        String key = null;
                        String value = null;
                        while (keys.hasNext()) {
                            key = keys.next();
                            // Numbers and booleans in "data" are kept as their text.
                            value = dataInfo.getString(key);
                            SdkConstants.pendingParams.put(key, value);
                        }

                        // Stored under "baseURL" as the base from ApiUrls with "/api/v1" appended.
                        SdkConstants.pendingParams.put("baseURL",ApiUrls.getBaseUrl() + "/api/v1");

                        SdkConstants.pendingParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
                        SdkConstants.pendingParams.put(SdkConstants.appKeyName, SdkConstants.requestParams.get(SdkConstants.appKeyName));

                        // These three values are taken from data directly. The loop above also
                        // stored them in pendingParams.
                        SdkConstants.registerMode = dataInfo.optString("register_mode");
                        SdkConstants.loginFacebook = dataInfo.optString("login_facebook");
                        SdkConstants.loginGoogle = dataInfo.optString("login_google");

                        // Facebook callbacks are registered only when the server's Facebook login
                        // switch is "1". A failure there is logged and does not stop init.
                        if("1".equals(SdkConstants.pendingParams.get(SdkConstants.loginFacebookKey))){
                            try {
                                FacebookLogin.getInstance().registerCallbacks();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A floatBar of "0" or "" hides the window. Any other value applies the
                        // logo style unless logoStyle is "1". Example: floatBar "1" and logoStyle
                        // "2" style the logo on the UI thread. This needs floatWindow, which
                        // attachContext creates.
                        logoStyle = SdkConstants.pendingParams.get(SdkConstants.sdkLogoKey);
                        floatBar = SdkConstants.pendingParams.get(SdkConstants.floatBarKey);
                        if (floatBar != null) {
                            if (floatBar.equals("0") || floatBar.equals("")) {
                                floatWindow.hide();
                            } else if (!"1".equals(logoStyle)){
                                ((Activity)context).runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        new FloatLogoView(floatWindow.getView()).setLogoStyle(logoStyle);

                                    }
                                });
                            }
                        }
                        // initialized turns true only after all the values are stored, and the
                        // game then gets the raw JSON with code 10005.
                        initialized = true;
                        callback.onInfo(10005, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkUtil.logDebug("Exception:init request result not is json string");
                        // A response that is not JSON gives code 10004 with the text appended.
                        callback.onInfo(10004, "初始化失败(errorCode:-1002)" + result);
                    }
                } else {
                    callback.onInfo(10004, "初始化失败(errorCode:-1003)");
                    SdkUtil.logDebug("初始化失败(errorCode:1003)", result);
                }
            }
        });
    }

    /**
     * The init request runs in the background, so the login and billing helpers start before its
     * result arrives.
     */
    public final void initSdkServices() {
        // ① 初始化请求参数
        requestInit();

        // ② 帐号相关登陆服务
        GoogleLogin.getInstance().init(context, callback);
        FacebookLogin.getInstance().init(context, callback);
        GooglePayManager.getInstance().initGoogle(context);
    }

    /**
     * Any missing or corrupt cache becomes an empty JSONObject, so readers never see null.
     */
    public final void loadUserLoginInfo() {
        try {
            String userJsonStr = SdkUtil.getPrefValue("userLoginInfo");
            if (userJsonStr != null && userJsonStr.length() > 0) {
                //已注册缓存
                SdkConstants.jsonParams = new JSONObject(userJsonStr);
            } else {
                //无注册缓存
                SdkConstants.jsonParams = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //数据异常时加载空cache字段
            SdkConstants.jsonParams = new JSONObject();
        }
    }

    /**
     * Clicking the float button opens MainLoginActivity on the account info screen. Closing it
     * does nothing.
     */
    public final void initFloatWindow() {
        SdkUtil.logDebug("GWSDK", "!!!初始化悬浮窗");
        // App运行窗口上可显示的悬浮窗
        floatWindow = new FloatWindow(context, new FloatWindow.Callback() {
            @Override
            public void onClick() {
                //打开中心
                Intent intent=new Intent(context, MainLoginActivity.class);
                intent.putExtra("activityTypeEnum","AccountInfoActivity");
                context.startActivity(intent);
            }

            @Override
            public void onClose() {
            }
        });
    }

    /**
     * Delegates to SdkUtil.clearCache with the stored context. requestInit calls it before storing
     * new init values.
     */
    public final void clearCache() {
        SdkUtil.clearCache(context);
    }

    /**
     * Facebook is handled first. If it throws, the catch skips the Google handler for this result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
            GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            SdkUtil.logDebug("onActivityResult e = " + e.toString());

        }
    }

    /**
     * Only replaces the stored context. The permission results themselves are not read.
     */
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        this.context = context;
    }

    /**
     * UI changes are posted to the Activity's UI thread, so worker threads may call this. A null
     * context only logs, and no toast appears.
     */
    public final void dispatchStatus(final int status, final String message) {
        if(context == null){
            SdkUtil.logDebug("mContext 为空，请检查接入代码");
            return;
        }
        //切回主线程运行，更改界面逻辑
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 1:
                        int toastId = context.getResources().getIdentifier("sdk_logining", "string", context.getPackageName());
                        LoadingDialog.showOnUiThread(context,context.getResources().getString(toastId));
                        break;
                    case 2:
                        // Goes through getInstance, so it acts on the shared singleton, which is
                        // this same object once the SDK is set up.
                        getInstance().hidePayLoading();
                        break;
                    case 3:
                        // Status 3 shows the welcome toast with the user's nickname once per
                        // cycle. Later status 3 calls do nothing until status 4 resets isComeback.
                        if (isComeback) {
                            isComeback = false;
                            int toastId3 = context.getResources().getIdentifier("comeback", "string", context.getPackageName());
                            showToast(context.getResources().getString(toastId3) + " " + UserSession.getNickname());
                        }
                        break;
                    case 4:
                        isComeback = true;
                        // Only the latest toast view is hidden. An earlier toast view that was
                        // still showing stays visible.
                        toastView.setVisibility(View.GONE);
                        break;
                    case 5:
                        SdkUtil.showToast(message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Must run on the UI thread. Status 3 calls it from within runOnUiThread. Each call adds a new
     * view to the Activity content, and status 4 only sets it to GONE, so the views stay attached.
     */
    public final void showToast(String message) {
        int layoutId = context.getResources().getIdentifier("toast_gw", "layout", context.getPackageName());
        toastView = LayoutInflater.from(context).inflate(layoutId,null);
        int viewId = context.getResources().getIdentifier("toastMessage", "id", context.getPackageName());
        ((TextView)toastView.findViewById(viewId)).setText(message);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((Activity) context).addContentView(toastView,params);
        // A pool thread sleeps 2000 ms and then posts status 4. An interrupt ends the wait early,
        // but the toast is still hidden.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dispatchStatus(4);
            }
        });
    }


}
