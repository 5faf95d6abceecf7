/*
 * Connects the game host to GWSDK through one shared instance that forwards Android lifecycle
 * events, login, payment, account and event calls to the SDK and passes results to an SdkListener.
 * init(context, listener) has to run first: its initSdk callback gathers device data into params
 * and, on warning code 10003, reads the user session and starts verifyLogin. verifyLogin posts a
 * signed request on a background thread, retries empty responses after a delay, stores the
 * returned user id, token and login time, and reports result 18 or 19 to the listener. pay later
 * reuses userId, token and loginTime to build an order and hands the resulting UserInfo to the
 * SDK. The params and extraParams maps carry deep-link data that is reported again once the login
 * is accepted.
 */
package app.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mivivan.sdk.GWSDK;

import app.sdk.facebook.UserSession;
import app.user.UserInfo;
import app.deeplink.DeepLinkManager;
import app.game.sdk.util.ExitDialog;
import app.prefs.ConfigStore;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 统一封装
 * */
public class SdkWrapper extends StubSdkCallbacks {
    /**
     * Set by getInstance on first use; being public and static, any code can also read or replace
     * it.
     */
    public static SdkWrapper instance;
    public Context context = null;
    /**
     * Set only by init(context, listener); onBackPressed is the one method that checks it for
     * null.
     */
    private SdkListener listener = null;
    /**
     * Set to true only when verifyLogin gets code 0 from the server, and clearSession leaves it
     * unchanged.
     */
    public boolean loginSuccess = false;
    /**
     * uid and session are read from UserSession on initSdk code 10003 and sent in the verification
     * request.
     */
    public String uid, session;
    /**
     * userId, token, idNo and supportPay come from the verification response; pay uses userId and
     * token in every order.
     */
    public String userId, token,idNo,supportPay;
    /**
     * Retry state for verifyLogin, shared by its background threads; retryCount goes back to 0 on
     * a response with code 0.
     */
    public int retryCount = 0, retryDelay = 0;
    /**
     * Login time from the server, sent with each payment as its extra info.
     */
    public long loginTime;
    public int needDot, needRealNameAuth;

    /**
     * Raw JSON string from UserSession; it goes to the listener, can switch verifyLogin to the kr_
     * parameters, and is embedded in the login result.
     */
    private String extra;

    /**
     * Starts at 0, so the first back press always takes the JavaScript path in onBackPressed.
     */
    public long lastBackPressTime;

  /**
   * Device data from the initSdk data callback; after login the user ids are added and it is
   * reported again.
   */
  private TreeMap<String, String> params = new TreeMap();
    /**
     * Deep-link parameters, used after login only when params is empty.
     */
    private TreeMap<String, String> extraParams = new TreeMap();

    /**
     * Creates the instance on the first call and returns that same one afterwards, unless the
     * public field is reassigned.
     */
    public static SdkWrapper getInstance() {
        if (instance == null) {
            instance = new SdkWrapper();
        }
        return instance;
    }

    @Override
    public void onStart() {
        GWSDK.getInstance().onStart();
    }
     /**
      * Init starts at once, so the listener has to be set before any SDK callback fires. All of
      * the login callbacks dereference the listener without a null check.
      */
     public void init(Context context, SdkListener listenerSdk) {
        this.context = context;
        this.listener = listenerSdk;
        // The context is attached before init() so the SDK already holds it when initSdk runs.
        GWSDK.getInstance().attachContext(context);
        init();
     }
  public void preloadProducts() {
    // gameConfigJson must be loaded first; without it the call only logs and returns.
    if (GameConfig.gameConfigJson == null){
      GameHelper.log("--preLoadProduct failed. Please initialize first. ");
      return;
    }
    GameHelper.log("--preLoadProduct,  productIDs: " + GameConfig.gameConfigJson);
    // The whole config object is sent as one event; pay later looks up product strings in the same
    // object.
    GWSDK.getInstance().reportJsonEvent(GameConfig.gameConfigJson);
  }
  /**
   * The post runs on a new thread. A non-empty response that fails to parse as JSON is only
   * printed; nothing is passed back to the caller.
   */
  public void reportGoogleDdl(TreeMap params) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Log.e("GWYxdSDK", "googleDdlReport treeMap==" + params);
        String response = GameHelper.postRequest(ServerUrls.googleDdlUrl, params, 3, "json");
        if (response != null && !response.isEmpty()) {
          try {
            JSONObject jsonObject = new JSONObject(response);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }).start();
  }

    @Override
    public void onApplicationCreate(Application application) {
        // A null application is skipped and the SDK is not initialized; the log records only the
        // context's toString.
        if (application != null) {
            GWSDK.getInstance().init(application);
            String appId = application.getApplicationContext().toString();
            Log.d("csjs_yxdapp_google", " before, SdkWrap, applicationOnCreate check, application: " + appId);
        }
    }

    @Override
    public void onStop() {
        GWSDK.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        // A restart is forwarded to the SDK as onStart.
        GWSDK.getInstance().onStart();
    }

    /**
     * Reads the app id and key entries from GameConfig.urlMap; a missing entry is passed to
     * initSdk as null. The callbacks below map each SDK result code to a listener call.
     */
    public void init() {
        final String appId = GameConfig.urlMap.get(GameConfig.appIdName);
        final String key = GameConfig.urlMap.get(GameConfig.appKeyName);
        GWSDK.getInstance().initSdk(appId, key, new app.callback2.ResultCallback() {
          @Override
          public void onSuccess(int code, String msg) {
            // Every success code is forwarded as it is through onErrorCode.
            listener.onErrorCode(code);
          }

          @Override
          public void onFailure(int code, String msg) {
            // Only code 100016 reaches the listener; other failure codes are dropped.
            if (code == 100016) {
              listener.onCancel();
            }
          }

          @Override
          public void onError(int code, String msg) {
            // Code 100017 reports progress 1; any other error code reports 0.
            if (code == 100017) {
              listener.onProgress(1);
            } else {
              listener.onProgress(0);
            }
          }

          @Override
          public void onData(TreeMap prepareParams) {
            // Adds package, device and IP data to the SDK's own map, keeps that map as params, and
            // reports it at once.
            String packageId = GameConfig.urlMap.get("packageId");
            prepareParams.put("package_id", packageId);
            String deviceId = GameHelper.getDeviceId(SdkWrapper.this.context);
            prepareParams.put("device_id", deviceId);
            String ipAddr = GameHelper.getIpAddress(SdkWrapper.this.context);
            prepareParams.put("ip", ipAddr);
            setParams(prepareParams);
            reportFacebookDdl(getParams());
          }

          @Override
          public void onWarning(int code, String msg) {
            // Code 10003 is the login path: session data is read, sdkEnabled is set and the
            // personal center shown, extra is forwarded, then server verification starts. Any
            // other code ends with login result 19.
            if (code == 10003) {
              uid = UserSession.getUserId();
              session = UserSession.getSession();
              extra = UserSession.getExtra();
              sdkEnabled = true;
              GWSDK.getInstance().showPersonalCenter();
              GameHelper.log("extra： " + extra);
              if (extra != null) {
                listener.onMessage(extra);
              }
              // verifyLogin reads uid, session and extra, so they must be set just above before it
              // is called.
              verifyLogin();
              GWSDK.getInstance().reportAccountLogin();
            } else {
              GameHelper.log("yxd sdk login failed");
              listener.onLoginResult(19, "");
            }
          }

          @Override
          public void onInfo(int code, String msg) {
            // Code 10005 passes msg with result 16; any other code sends 17 with an empty string.
            if (code == 10005) {
              listener.onResult(16, msg);
            }else {
              listener.onResult(17,"");
            }
          }
        }, false, true);
    }

    public void login() {
        GWSDK.getInstance().login();
    }

    @Override
    public void onResume() {
        GWSDK.getInstance().onResume();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEnterForeground() {
        GWSDK.getInstance().onResume();
        // Shows the personal center only when it has not been hidden and the server has accepted
        // the login.
        if (sdkEnabled && loginSuccess) {
            GWSDK.getInstance().showPersonalCenter();
        }
    }

    @Override
    public void onBackground() {
        GWSDK.getInstance().onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This is fire and forget on its own thread. Parse errors are only printed.
     */
    private void reportFacebookDdl(final TreeMap params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
              String response = GameHelper.postRequest(ServerUrls.facebookDdlUrl, params, 1, "json");
              if (response != null && !response.isEmpty()) {
                try {
                  JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Forwards with the stored context, which init or setContext must have set.
    GWSDK.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
  }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Static flag that starts as true; hidePersonalCenter clears it and a 10003 login sets it
     * again.
     */
    public static Boolean sdkEnabled = true;

    public void hidePersonalCenter() {
        // Cleared first so that onEnterForeground does not bring the personal center back.
        sdkEnabled = false;
        GWSDK.getInstance().hidePersonalCenter();
    }
    public void onDestroy() {
        GWSDK.getInstance().onDestroy();
    }
  public void showScoreUi(Activity activity) {
      GameHelper.log("SkdWrap showPlayStoreScoreUi");
      // Only logs and attaches the activity to the SDK.
      GWSDK.getInstance().attachActivity(activity);
  }
  public void clearSession() {
              GWSDK.getInstance().onLogoutSuccess();
    // With both maps empty, the next accepted login skips reportFacebookDdl and falls back to
    // DeepLinkManager's params.
    params.clear();
    extraParams.clear();
  }

  public void deleteAccount() {
    GWSDK.getInstance().deleteAccount();
  }

  public void showMessageCenter() {
    GWSDK.getInstance().showMessageCenter();
  }
  /**
   * Builds an order from jsonStr plus the login state, asks OrderRequester for it, then turns the
   * returned order into a UserInfo for the SDK payment call. A missing or mistyped field makes
   * getInt or getString throw; that is only printed and no order is requested.
   */
  public void pay(String payWay,String jsonStr) {
    // Locks on the wrapper, so two pay calls build their requests one after the other.
    synchronized (this) {
      try{
        JSONObject json = new JSONObject(jsonStr);
        PaymentInfo paymentInfo = new PaymentInfo();
        // userId and token come from verifyLogin, so both are null here until a login has been
        // accepted.
        paymentInfo.setCallbackUrl(this.userId);
        paymentInfo.setMoney(json.getInt("money"));
        paymentInfo.setMoneyType(json.getString("moneyType"));
        paymentInfo.setType(json.getInt("type"));
        paymentInfo.setProductId(json.getString("productId"));
        paymentInfo.setProductDisplayName(json.getString("productName"));
        paymentInfo.setProductName(json.getString("productName"));
        paymentInfo.setServerId(json.getInt("server_id"));
        paymentInfo.setServerName(json.getString("server_name"));
        paymentInfo.setRoleName(json.getString("role_name"));
        paymentInfo.setRoleLevel(json.getInt("role_level"));
        paymentInfo.setRoleId(json.getString("role_id"));
        paymentInfo.setSign(token);
        paymentInfo.setExtraInfo(this.loginTime + "");
        // payWay travels in sourceJson and is read back as an int in the order callback.
        String payWayJson = json.getString("payWay");
        JSONObject sourceJson = new JSONObject();
        sourceJson.put("payWay", payWayJson);
        paymentInfo.setSourceJson(sourceJson);
        new OrderRequester().requestCpid(paymentInfo, new ResultCallback() {
          @Override
          public void onPaymentInfo(final PaymentInfo paymentInfo) {
            int money = paymentInfo.getMoney();
            UserInfo userInfo = new UserInfo();
            try {
              // Money is divided by 100 as a decimal and stored as a float, e.g. 499 becomes 4.99.
              userInfo.setScore(new BigDecimal(String.valueOf(money)).divide(new BigDecimal("100")).floatValue());
              String productId = paymentInfo.getProductId();
              // The product id is a key into gameConfigJson; a missing key or a non-numeric payWay
              // throws, which is only printed, so no payment is requested.
              userInfo.setMobile(GameConfig.gameConfigJson.getString(productId));
              userInfo.setToken(paymentInfo.getChannel());
              userInfo.setRemark(session);
              userInfo.setHint(paymentInfo.getProductDisplayName());
              userInfo.setSessionId(paymentInfo.getRoleId());
              userInfo.setNickname(paymentInfo.getRoleName());
              userInfo.setEmail(paymentInfo.getChannel());
              userInfo.setLevel(paymentInfo.getServerId());
              GWSDK.getInstance().requestPay(context, userInfo, Integer.parseInt(paymentInfo.getSourceJson().getString("payWay")));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onOrderFailed(final String errorInfo) {
            // The failure text is dispatched with this order callback as its source.
            CallbackDispatcher.dispatch(this, errorInfo);
          }
        });
      }catch (JSONException e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Reports role events to the SDK from a JSON string; null or empty input returns at once.
   * Missing fields default to 0 or null, and a field of the wrong type throws, which is logged and
   * ends the call.
   */
  public void analyseLogEvent(String strJson){
    if (strJson == null || strJson.isEmpty()) {
      return;
    }
    try {
      JSONObject json = new JSONObject(strJson);
      // The key is spelled evenType; values with no case below do nothing.
      int eventType = json.has("evenType") ? json.getInt("evenType") : 0;
      int serverId = json.has("server_id") ? json.getInt("server_id") : 0;
      int role_vip = json.has("role_vip") ? (json.getInt("role_vip")) : 0;
      String role_viplv_change = json.has("viplv_change") ? json.getString("viplv_change") : null;
      String role_level = json.has("role_level") ? json.getString("role_level") : null;
      String role_id = json.has("role_id") ? json.getString("role_id") : null;
      String roleName = json.has("role_name") ? json.getString("role_name") : null;
      String createTime = json.has("createTime") ? json.getString("createTime") : null;

      // AppsFlyerLib 事件追踪
      switch (eventType) {
        case 7: // onRoleLogin
          Log.i("GWSDK", "AppsFlyerLib analysisLogEvent. onRoleLogin");
          GWSDK.getInstance().reportRoleLogin(serverId, role_id,roleName,role_level,createTime);

          break;
        case 6: // onRoleRegister
          Log.i("GWSDK", "AppsFlyerLib analysisLogEvent. onRoleRegister");
          GWSDK.getInstance().reportRoleRegister(serverId, role_id,roleName);
          break;
        case 9: // onRoleVip
          String[] role_vip_arr = new String[]{"1", "3", "5", "7", "9", "11", "13", "15"};
          // Only the listed VIP changes are reported, by exact string match: "3" is sent, "4" is
          // skipped.
          if (Arrays.asList(role_vip_arr).contains(role_viplv_change)) {
            GWSDK.getInstance().reportRoleVip(serverId, role_id,roleName,role_level,createTime,String.valueOf(role_viplv_change));

          }
          break;
        case 2: // onRoleLevelUpgrade
          String[] role_level_arr = new String[]{"1", "5", "10", "20", "30", "65", "100"};
          // Level is compared as a string, so "10" matches, while "010" or a missing level does
          // not.
          if (Arrays.asList(role_level_arr).contains(role_level)) {
            GWSDK.getInstance().reportRoleUpgrade(serverId, role_id,roleName,role_level,createTime,String.valueOf(role_vip));

          }
          break;
        case 11: // onPassStage
          String[] pass_stage_arr = new String[]{"10005", "20003", "20025", "30015", "50005", "50035", "60015", "60030", "60039", "70009"};
          // The presence check runs on the raw text before the field is read; only the listed
          // stage ids are reported.
          if (strJson.contains("pass_stage")) {
            String pass_stage = json.getString("pass_stage");
            if (Arrays.asList(pass_stage_arr).contains(pass_stage)) {
              GWSDK.getInstance().reportPassStage(context,pass_stage);
            }
          }
          break;
      }
    } catch (JSONException e) {
      Log.e("GWSDK", "AppsFlyerLib analysisLogEvent failed. error: " + e);
      e.printStackTrace();
    }
  }

    @Override
    public void onLeave() {
        GWSDK.getInstance().onPause();
        // Hides the personal center under the same condition onEnterForeground uses to show it,
        // without clearing sdkEnabled.
        if (sdkEnabled && loginSuccess) {
            GWSDK.getInstance().hidePersonalCenter();
        }
    }
    @Override
    public void onBackPressed() {
        // A second press within 500 ms opens the exit dialog, otherwise the game gets a back
        // event. E.g. presses at 1000 and 1300 ms show the dialog, and a press at 1600 ms is a new
        // back event, because only the JavaScript path updates the time.
        if (System.currentTimeMillis() - lastBackPressTime > 500) {
            if (listener == null) {
                // With no listener the press is dropped and lastBackPressTime is left as it was.
                return;
            }
            lastBackPressTime = System.currentTimeMillis();
            listener.onSuccess("javascript:backButtonEvent()");
        } else {
            Log.e("FNSDK", "---->FUNC_showPlatformExitDialog");
            // context must be an Activity here, or the cast throws.
            ExitDialog.show((Activity)context);
        }
    }
    /**
     * Builds a signed login request from session, uid and device data and posts it on a new
     * thread. Code 0 stores the user data and reports 18 with a JSON summary; other codes or bad
     * JSON report 19; a null or empty response is retried after a delay. Each retry calls
     * verifyLogin again, so time and signature are rebuilt.
     */
    public void verifyLogin() {

        String currLang = GameConfig.urlMap.get("curLang");
        String moneyType = "USD";
        // moneyType stays USD unless langMoneyJson has the current language; a missing language
        // key throws, which is only printed.
        if (!TextUtils.isEmpty(currLang) && (GameConfig.langMoneyJson != null)) {
            try {
                moneyType = GameConfig.langMoneyJson.getString(currLang);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final TreeMap<String, String> params = new TreeMap<>();
        // The lock covers building the map and starting the thread; the request itself runs
        // outside it.
        synchronized (this) {
            params.put("session", session);
            params.put("uid", uid);
            if (this.extra != null) {
                try {
                    JSONObject extraJson = new JSONObject(this.extra);
              int krInterflowFlag = extraJson.optInt("kr_interflow_flag", 0);
              // A flag of 1 replaces uid with kr_uid and adds channel, email and the raw extra;
              // extra that is not valid JSON throws a RuntimeException out of verifyLogin.
              if (krInterflowFlag == 1) {
                GameHelper.log(" 韩国包，封装韩国包请求参数");
                //获取kr_email的值，如果不存在，返回空字符串
                String krEmailValue = extraJson.optString("kr_email", "");
                //获取kr_uid的值，如果不存在，返回空字符串
                String krUidValue = extraJson.optString("kr_uid", "");
                params.put("uid", krUidValue);
                //固定值 传递Google
                params.put("channel", "Google");
                //韩国的email
                params.put("email", krEmailValue);
                //传递kr_email和kr_uid
                params.put("extra", extra);
              }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
            }
            String deviceId = GameHelper.getDeviceId(this.context);
            params.put("device", deviceId);
            params.put("auditState", GameConfig.urlMap.get("auditState"));
            params.put("packageId",GameConfig.urlMap.get("packageId"));
            params.put("subPkgId",GameConfig.urlMap.get("subPkgId"));
            params.put("moneyType",moneyType);
            params.put(GameConfig.platformName, "android");
            if (GameConfig.messageToken != null) {
              params.put(GameConfig.messageTokenName,GameConfig.messageToken);
            }
            // time is in seconds and must be in the map before sign is called.
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            String secret = GameConfig.urlMap.get("gwSecret");
            String sign = GameHelper.sign(params, secret);
            // gwsign is added only after sign() has received the map, so the map passed in does
            // not contain it.
            params.put("gwsign", sign);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = ServerUrls.loginUrl + GameConfig.urlMap.get("packageId");
                    String result = GameHelper.postRequest(url, params, 3, "json");
                    // the response carries the login token, so its body is not logged
                    GameHelper.log("loginVerify result: " + (result == null ? null : "length " + result.length()));
                    if (result != null && !result.isEmpty()) {
                        try {
                            JSONObject jresp = new JSONObject(result);
                            // Only code 0 is accepted; any other code reports 19.
                            if (jresp.getInt("code") == 0) {
                                retryCount = 0;
                                loginSuccess = true;
                                JSONObject oresp = new JSONObject();
                                userId = jresp.getString("uid");
                                token = jresp.getString("token");
                                loginTime = jresp.getLong("loginTime");
                                needDot = jresp.getInt("needDot");
                                supportPay = jresp.getString("supportPay");
                                // Optional fields are found by searching the raw response text
                                // before they are read.
                                if (result.contains("needRealNameAuth")) {
                                    needRealNameAuth = jresp.getInt("needRealNameAuth");
                                    oresp.put("needRealNameAuth", needRealNameAuth);
                                }
                                if (result.contains("idNo")) {
                                    idNo = jresp.getString("idNo");
                                    oresp.put("idNo", idNo);
                                }
                                if (result.contains("moneyType")){
                                    String rmoneyType = jresp.getString("moneyType");
                                    // A moneyType from the server overwrites the urlMap entry that
                                    // oresp reads below; without one, urlMap keeps its earlier
                                    // value.
                                    GameConfig.urlMap.put("moneyType",rmoneyType);
                                    oresp.put("moneyType", rmoneyType);
                                }

                                oresp.put("user_id", userId);
                                oresp.put("token", token);
                                oresp.put("loginTime", loginTime);
                                oresp.put("needDot", needDot);
                                oresp.put("moneyType",GameConfig.urlMap.get("moneyType"));
                                oresp.put("supportPay", supportPay);
                                oresp.put("auditState", GameConfig.urlMap.get("auditState"));
                                if (extra != null){
                                  oresp.put("extra",new JSONObject(extra));
                                }
                                ConfigStore.putString(context, "game_support_p", supportPay);
                                listener.onLoginResult(18, oresp.toString());
                                // Data from the init callback goes to reportFacebookDdl; only when
                                // that map is empty are DeepLinkManager's params taken and, if not
                                // empty, sent to reportGoogleDdl.
                                if (getParams().size() > 0) {
                                    // uid is the UserSession id, and comp_uid is the id this
                                    // response just returned.
                                    getParams().put("uid", uid);
                                    getParams().put("comp_uid", userId);
                                    reportFacebookDdl(getParams());
                                } else {
                                  // setExtraParams keeps the returned map itself, so the ids put
                                  // below are written into it.
                                  setExtraParams(DeepLinkManager.getInstance().getParams());
                                    if (getExtraParams().size() > 0) {
                                        getExtraParams().put("uid", uid);
                                        getExtraParams().put("comp_uid", userId);
                                        reportGoogleDdl(getExtraParams());
                                    }
                                }
                            } else {
                                GameHelper.log("登陆验证失败," + result);
                                listener.onLoginResult(19, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GameHelper.log("登录结果Json解析异常," + e);
                            listener.onLoginResult(19, "");
                        }
                    } else {
                        // Counts 0 and 1 wait 500 ms, count 2 waits 1500 ms, and count 3 reports
                        // 19. So after the first attempt up to three retries run, and the fourth
                        // failure ends the login.
                        if (retryCount <= 1) {
                            retryDelay = 500;
                        } else if (retryCount > 1 && retryCount < 3) {
                            retryDelay = 1500;
                        } else {
                            listener.onLoginResult(19, "");
                            return;
                        }
                        retryCount++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // retryDelay is read from the shared field when this thread
                                    // starts sleeping.
                                    Thread.sleep(retryDelay);
                                    verifyLogin();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }).start();
        }
    }

  private TreeMap<String, String> getParams() {
    return this.params;
  }
  private TreeMap<String, String> getExtraParams() {
    return this.extraParams;
  }
  /**
   * Stores the caller's map itself, not a copy, so later puts on params change the map that onData
   * received.
   */
  private TreeMap<String, String> setParams(TreeMap value) {
          return this.params = value;
        }
  /**
   * Same as setParams, for the deep-link map.
   */
  private TreeMap<String, String> setExtraParams(TreeMap<String, String> value) {
      return this.extraParams = value;
    }
}
