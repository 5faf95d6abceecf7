/*
 * Bridges the game to the GWSDK platform: it forwards Activity lifecycle events, starts SDK
 * initialization, turns SDK login into a verified game session and turns payment requests into
 * platform purchases. Login flows from the SDK's loginResult callback to loginVerify, which posts
 * the SDK uid and session to the login server and stores the returned game uid, token and login
 * time in the singleton's fields. pay reads those fields, so it depends on a successful
 * verification having happened first. Payment then posts an order request to get an order id, and
 * requestPay maps the product to a configured platform product id before calling the SDK. Outcomes
 * reach the game through the ISDKWrapListener given to initSDK.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.fzmlolgoogle.gw.R;
import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.Listener.ISDKListener;
import com.mivivan.sdk.SDKPayInfo;
import com.mivivan.sdk.UserInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkWrap {
    /**
     * Created lazily by getInstance; the private constructor means callers can only reach the
     * state below through this one object.
     */
    private static SdkWrap instance;
    private Activity mActivity = null;
    private ISDKWrapListener mSDKWrapListener = null;
    public String loginCallback = null;
    public String payCallback = null;

    public static boolean loginSuccess;
    /**
     * Filled from the SDK's UserInfo when the SDK reports login code 10003, then sent to the login
     * server by loginVerify.
     */
    public String mUserId;
    public String mSession;
    /**
     * Set only by a successful loginVerify response; pay and requestCpid copy these into every
     * order, so paying before verification sends null uid and token and a login time of 0.
     */
    public String mGameUserId;
    public String mGameToken;
    public long mLoginTime;
    public int mNeedDot;
    public static String loginResult;

    private SdkWrap(){

    }

    public static SdkWrap getInstance(){
        if(null == instance){
            instance = new SdkWrap();
        }
        return instance;
    }

    /**
     * The listener must be stored before SDKInit, because every SDK callback below dereferences
     * mSDKWrapListener.
     */
    protected void initSDK(Activity activity, ISDKWrapListener listener) {
        this.mActivity = activity;
        this.mSDKWrapListener = listener;
        SDKInit();
    }


    //调用GWSDK的生命周期
    protected void onCreate(Activity activity) {
        // Each lifecycle method forwards to the SDK singleton; the host Activity has to call them
        // for the SDK to follow its state.
        GWSDK.getInstance().onCreate(activity);
    }

    protected void onRestart() {

    }

    protected void onStart() {
        GWSDK.getInstance().onStart();
    }

    protected void onPause() {
        GWSDK.getInstance().onPause();
    }

    protected void onResume() {
        GWSDK.getInstance().onResume();
    }

    protected void onStop() {
        GWSDK.getInstance().onStop();
    }

    protected void onDestroy() {
        GWSDK.getInstance().onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        /**  调用权限申请回调  **/
        GWSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ///横竖屏切换回调
    }


    //支付
    public void pay(String callback, String payInfoJson) {
        // The lock covers only building the request; the network call runs later on a pool thread,
        // so two quick pay calls can both have orders in flight.
        synchronized (this) {
            this.payCallback = callback;


            new TreeMap<String, String>();

            PayInfo payInfo;
            try {
                JSONObject json = new JSONObject(payInfoJson);

                payInfo = new PayInfo();
                payInfo.setUserId(mGameUserId);
                // The amount is an integer in cents, for example 499; requestPay later turns it
                // into 4.99 for the SDK.
                payInfo.setAmount(json.getInt("money"));    //单位分
                payInfo.setModuleType(json.getInt("type"));
                payInfo.setProductId(json.getString("productId"));
                payInfo.setProductName(json.getString("productName"));
                // This text becomes the productDesc field of the order request.
                payInfo.setProductInfo("购买" + json.getString("productName"));
                payInfo.setServerId(json.getInt("server_id"));
                payInfo.setServerName(json.getString("server_name"));
                payInfo.setRoleName(json.getString("role_name"));
                payInfo.setRoleLevel(json.getInt("role_level"));
                payInfo.setRoleId(json.getString("role_id"));
                payInfo.setGameToken(mGameToken);
                payInfo.setLoginTime(mLoginTime + "");

                // A JSONException from any missing or mistyped key skips this call, so no order is
                // requested and the caller gets no signal.
                requestCpid(payInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    //获取cpid，并走支付方法
    private void requestCpid(final PayInfo payInfo) {

        // TreeMap keeps the parameters sorted by key, in the same way loginVerify builds its login
        // request.
        final Map<String, String> data = new TreeMap<String, String>();

        data.put("uid", payInfo.getUserId());
        data.put("packageId", Gloable.appinfo.get("packageId"));
        data.put("serverId", String.valueOf(payInfo.getServerId()));
        data.put("productId", payInfo.getProductId());
        data.put("currency", "USD");
        data.put("money", String.valueOf(payInfo.getAmount()));
        data.put("productName", payInfo.getProductName());
        data.put("productDesc", payInfo.getProductInfo());
        data.put("roleId", payInfo.getRoleId());
        data.put("token", payInfo.getGameToken());
        data.put("type", String.valueOf(payInfo.getModuleType()));
        data.put("loginTime", payInfo.getLoginTime());

        // doInBackground runs on the thread pool, while onPostExecute runs on the main thread, so
        // the toast and requestPay below run on the UI thread.
        new AsyncTask<Object, Object, String>() {
            int count = 3;
            @Override
            protected String doInBackground(Object... params) {
                return GameUtils.sendPost("https://game-login.example/login-server/order", data, count, "form");
            }

            @Override
            protected void onPostExecute(String result) {
                GameUtils.log("result--get cpid:" , result);
                if (result != null && result.length() > 0) {
                    String cpid = "";
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getInt("code") == 0) {
                            // cpid stays "" when code is not 0 or the JSON is malformed; then
                            // no payment starts and the order error is shown instead.
                            cpid = String.valueOf(jsonObj.getInt("orderID"));
                        }
                    } catch (JSONException e) {
                        GameUtils.log("获取订单号时JSON解析异常");
                        e.printStackTrace();
                    }
                    // The order id is the integer orderID turned into text, for example 12345
                    // becomes "12345", and it is used as both the order id and the ext info in
                    // requestPay.
                    if (cpid.length() > 0) {
                        requestPay(payInfo,cpid);
                    } else {
                        GameUtils.printToast(mActivity, mActivity.getResources().getString(R.string.get_cpid_error)+result);
                    }
                } else {
                    // A null or empty response shows the toast too. Here result can be null, so
                    // the appended text may read "null".
                    GameUtils.printToast(mActivity, mActivity.getResources().getString(R.string.get_cpid_error)+result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    //SDK初始化
    protected void SDKInit() {
        // Debug mode is on only when the config value is exactly "true"; anything else, including
        // a missing key, means false.
        String app_id = Gloable.appinfo.get(Gloable.APP_ID);
        String app_key = Gloable.appinfo.get(Gloable.APP_KEY);
        boolean isDebug = "true".equals(Gloable.appinfo.get("debug"));
        GWSDK.getInstance().initialize(app_id, app_key, new ISDKListener() {
            /**
             * code:10005  获取资源 初始化成功
             */
            @Override
            public void initResult(int code, String msg) {
                // The SDK code is reduced to two values for the game: 10005 maps to 16 and any
                // other code maps to 17.
                if (code == 10005) {
                    mSDKWrapListener.onInitResult(16);
                } else {
                    mSDKWrapListener.onInitResult(17);
                }
            }

            @Override
            public void payResult(int code, String msg) {


            }

            /**
             * code：10003      三方登陆成功，其他情况2秒后重新登陆
             */
            @Override
            public void loginResult(final int status, final String msg) {
                // The work runs on a new thread, so loginVerify and the later listener callbacks
                // run off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 10003) {
                            mUserId = UserInfo.getUID();
                            mSession = UserInfo.getSession();
                            GameUtils.log("!!!!!mUserId" + mUserId);
                            loginVerify();
                        } else {
                            try {
                                Thread.sleep(2000);
                                // After a 2-second sleep, login is posted back to the main looper;
                                // any status other than 10003 starts this retry again, with no
                                // limit on attempts.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        login();
                                    }
                                });

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }).start();

            }

            @Override
            public void logoutResult(int code, String msg) {
                // Only code 100016 reaches the game, as onSwitchAccount; every other logout code
                // is ignored.
                if (code == 100016) {
                    mSDKWrapListener.onSwitchAccount();
                }

            }

        }, isDebug, true);

    }

    public void login() {
        GWSDK.getInstance().login();
    }

    public void loginVerify() {
        synchronized (this) {
            GameUtils.log("[loginVerify]");


            // The SDK session and uid set in loginResult, the device id and two config values form
            // the verification request.
            final Map<String, String> data = new TreeMap<String, String>();
            data.put("session", mSession);
            data.put("uid", mUserId);
            data.put("device", GameUtils.getDeviceID(mActivity));
            data.put("auditState", Gloable.appinfo.get("auditState"));
            data.put("packageId", Gloable.appinfo.get("packageId"));


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This call blocks, which is why it runs on its own thread rather than on the
                    // caller's.
                    String result = GameUtils.sendPost("https://game-login.example/login-server/login", data, 3, "json");

                    GameUtils.log("result loginVerify:", result);
                    if (result != null && result.length() > 0) {
                        JSONObject jsonResult;
                        try {
                            jsonResult = new JSONObject(result);
                            // On code 0, all four keys must be present; if any is missing, the
                            // JSONException path reports 19, although fields read before that key
                            // stay set.
                            if (jsonResult.getInt("code") == 0) {
                                JSONObject userInfo = new JSONObject();
                                mGameUserId = jsonResult.getString("uid");
                                mGameToken = jsonResult.getString("token");
                                mLoginTime = jsonResult.getLong("loginTime");
                                mNeedDot = jsonResult.getInt("needDot");

                                userInfo.put("user_id",mGameUserId);
                                userInfo.put("token",mGameToken);
                                userInfo.put("loginTime",mLoginTime);
                                userInfo.put("needDot",mNeedDot);

                                // The game gets 18 with a JSON string holding user_id, token,
                                // loginTime and needDot; every failure path reports 19 with an
                                // empty string.
                                mSDKWrapListener.onLoginResult(18, userInfo.toString());
                            } else {
                                GameUtils.log("登陆验证失败," + result);
                                mSDKWrapListener.onLoginResult(19, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GameUtils.log("登录结果Json解析异常," + result);
                            mSDKWrapListener.onLoginResult(19, "");
                        }

                    } else {
                        GameUtils.log("请求结果异常," + result);
                        mSDKWrapListener.onLoginResult(19, "");
                    }
                }
            }).start();
        }


    }


    //登出接口
    public void switchAccount() {
        GWSDK.getInstance().switchAccount();
    }



    //角色信息接口
    public void roleInfo(String jsonStr) {
        // Null or empty input returns silently.
        if (null == jsonStr || jsonStr.isEmpty())
            return;

        try {
            JSONObject json = new JSONObject(jsonStr);
            int type = json.getInt("state");

            // Every key is read before the switch, so a missing key, even one the chosen state's
            // call doesn't use, throws JSONException and skips all SDK calls.
            int server_id = json.getInt("server_id");
            int sex = json.getInt("role_sex");
            int level = json.getInt("role_level");
            int vip = json.getInt("role_vip");
            String server_name = json.getString("server_name");
            String role_id = json.getString("role_id");
            String role_name = json.getString("role_name");
            // Only states 1, 2 and 3 reach the SDK; other values are parsed and then ignored.
            switch (type) {
                //新创建角色
                case 1:
                    GWSDK.getInstance().onRoleRegister(server_id, role_id, role_name);

                    break;
                //登录角色
                case 2:
                    GWSDK.getInstance().onRoleLogin(server_id,role_id,role_name);

                    break;
                //角色等级更新
                case 3:
                    // Level and vip go to the SDK as strings, for example 12 becomes "12".
                    GWSDK.getInstance().onUpdateRoleInfo(server_id,
                            role_id, role_name, String.valueOf(level),String.valueOf(vip));

                    break;
            }


        } catch (JSONException e) {
            GameUtils.log("roleInfo JSONException" + e);
            e.printStackTrace();
        }

    }


    //打点
    public void analysisLogEvent(String event) {


        if (null == event || event.isEmpty())
            return;

        try {
            JSONObject json = new JSONObject(event);
            // paramName and paramValue are required for every event type, including type 10, which
            // uses neither.
            int evenType = json.getInt("evenType");
            String paramName = json.getString("paramName");
            String paramValue = json.getString("paramValue");

            // Only types 4, 5, 9 and 10 reach the SDK; other types are ignored.
            switch (evenType) {
                case 4://消耗钻石
                    // For this type a fixed label is passed in place of paramName.
                    GWSDK.getInstance().costdiAmond(mActivity,"钻石",paramValue);
                    break;
                case 5: //成就事件
                    GWSDK.getInstance().achieve(mActivity,paramName, paramValue);
                    break;
                case 9://vip等级改变
                    GWSDK.getInstance().vipLevelChange(mActivity,paramName, paramValue);
                    break;
                case 10: //新手教程结束
                    GWSDK.getInstance().tutorialComplete(mActivity);
                    break;

            }

        } catch (JSONException e) {
            GameUtils.log("roleInfo JSONException" + e);
            e.printStackTrace();
        }
    }


    public void applicationOnCreate(Application application) {
        //Application初始化调用
        GWSDK.getInstance().applicationOnCreate(application);
    }


    /**
     * 调用支付
     *
     * @param payInfo 支付的游戏服务器订单信息
     */
    private void requestPay(PayInfo payInfo,String cpid) {

        // The productId string from the pay JSON must be numeric here.
        int productId = Integer.valueOf(payInfo.getProductId());
        int moduleType = payInfo.getModuleType();
        //返回给客户的商品信息
        SDKPayInfo info = new SDKPayInfo();
        //渠道配置商品价格

        int price = payInfo.getAmount();

        // For module types from 5000001 to 6000000 the product id is chosen by price: a price of
        // 1499 cents with type 5000500 gives 903. A price not in the table keeps the id from the
        // JSON, and types outside the range always keep it.
        if (moduleType >= 5000001 && moduleType <= 6000000){
            switch (price) {
                case 99:
                    productId = 101;
                    break;
                case 199:
                    productId = 1103;
                    break;
                case 299:
                    productId = 1104;
                    break;
                case 499:
                    productId = 1001;
                    break;
                case 999:
                    productId = 1002;
                    break;
                case 1499:
                    productId = 903;
                    break;
                case 1999:
                    productId = 1003;
                    break;
                case 2999:
                    productId = 1007;
                    break;
                case 4999:
                    productId = 1008;
                    break;
                case 6999:
                    productId = 1105;
                    break;
                case 9999:
                    productId = 106;
                    break;
            }
        }

        String pid = null;
        try{
            // Gloable.orders maps the id as a string key to the platform product id; a missing key
            // throws JSONException, which leaves pid null.
            pid = Gloable.orders.getString(String.valueOf(productId));
        }catch (JSONException e){
            GameUtils.log(">>>反转商品id获取异常，或未配置反转商品id"+e);
        }

        // With no mapped product the purchase stops here after logging, and the player sees no
        // message.
        if (pid==null){
            GameUtils.log("商品id不能为空！");
            return;
        }

        // Locale.US keeps the decimal separator a dot, so Float.valueOf below can parse the
        // formatted text in any device locale.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        GameUtils.log("productId::" + pid);
        //返回客户商品价格 单位元
        float price_ = Float.valueOf(df.format((float)price / 100));

        info.setProductId(pid);
        info.setCpOrderId(cpid);
        info.setSession(mSession);
        info.setProductName(payInfo.getProductName());
        info.setRoleId(payInfo.getRoleId());
        info.setRoleName(payInfo.getRoleName());
        info.setAmount(price_);//单位元
        //给自己服务器返回的拓展参数，可用于根据订单号获取自己服务器的订单参数，渠道会传入自己服务器
        info.setExtInfo(cpid);

        //GWSDK请求支付
        GWSDK.getInstance().reqeustPay(mActivity, info);

    }


}
