/*
 * Hosts the game page in a GameWebView and connects it to native SDK features: login, payment,
 * ads, clipboard, resource caching, account and coin exchange. onCreate loads app properties,
 * URLs, deep links and push, and onResume starts loading at most once: a worker thread checks the
 * network, then the web view is attached and the SDK is initialized with a listener. The page
 * sends requests as Messages to the shared handler, which switches on msg.what and often stores a
 * JS callback name in a field. Async results are sent back through sendMsgToGame, which runs
 * script on the UI thread. Game config (message 8) sets server URLs, then a background audit
 * request sets auditStatus, which steers handlePay and can start an APK update.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.game.sdk.ConnectTipDialog;
import app.game.sdk.GameConfig;
import app.game.sdk.GameHelper;
import app.game.sdk.GameWebView;
import app.game.sdk.SdkListener;
import app.game.sdk.SdkWrapper;
import app.game.sdk.ServerUrls;
import app.reward.RewardVideoManager;
import app.reward.callback.AdCallbackHelper;
import app.reward.callback.AdEventListener;
import app.compat.SoftKeyboardAdjuster;
import app.game.sdk.config.PayConfig;
import app.sdk.core.SdkUtil;
import app.deeplink.DeepLinkManager;
import app.pay.aba.AbaPayHelper;
import app.pay.aba.PayDialogManager;
import app.push.FcmInitializer;
import app.push.NotificationHelper;
import app.resource.ResourceCache;
import app.game.sdk.util.ExitDialog;
import app.sdk.core.ResourceUtil;
import app.game.sdk.wemix.WemixManager;
import app.game.sdk.wemix.callback.WemixCallback;
import app.game.sdk.wemix.result.WemixResult;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public and mutable. The String fields ending in Callback hold JS function names
 * saved when a request message arrives and read later when the matching async result comes back,
 * so a newer request of the same kind replaces the name an older one will answer to.
 */
public class MainActivity extends BaseActivity {
    public static final String tag = MainActivity.class.getSimpleName();
    /**
     * Set true only by the listener's onResult with type 16 and false after a failed init. Message
     * 2 logs in only while it is true.
     */
    public static boolean initSuccess = false;
    /**
     * Starts true. It becomes false when a login request arrives before init has finished (message
     * 2) or when login fails, and onResult type 16 then starts the login itself. Messages 3, 4 and
     * 5 set it back to true so a later init result does not log in.
     */
    public static boolean loginSuccess = true;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity activityInstance = null;
    public LinearLayout gameContainer = null;
    public LinearLayout.LayoutParams contentLayoutParams = null;
    public String languageCallback = null;
    public String pendingCallback = null;
    public String accountCallback = null;
    public String coinCountCallback;
    public String deleteAccountCallback = null;
    public String refreshCallback;
    public String authorizeCallback;
    public String scoreCoinCallback;
    public String coinPropCallback;
    public ImageView flashImage = null;
    public SdkListener gameListener = null;
    public GameWebView webView;
    public boolean webViewAdded = false;
    public boolean updating = false;
    public boolean paused = false;
    public String appInfoCallback = null;
    public String gameConfig = null;
    /**
     * Guards startLoadOnce. It is only ever set to true, so the load starts at most once per
     * activity instance.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public String rewardCallback = null;
    public Handler handler;
    /**
     * Defaults to 1, which makes handlePay send every payment straight to SdkWrapper.pay until
     * fetchAuditState reads a different status from the server.
     */
    public int auditStatus = 1;
    public JSONObject auditInfo = null;
    /**
     * Set when fetchAuditState has fallen back to ServerUrls.secondUrl. reportAuditInfo then adds
     * that URL to what it reports to the game.
     */
    public boolean useBackupDomain;
    /**
     * The init and login retry counters pick the delay before each automatic retry: 500 ms for
     * counts 0 and 1, 1500 ms for 2 and 3, and an error dialog from 4 on.
     */
    public int initRetryCount = 0;
    public int initDelay = 0;
    public int loginRetryCount = 0;
    public int loginDelay = 0;
    /**
     * Created and registered as a download-complete receiver only when the audit response offers
     * an update. onDestroy unregisters it only if it exists.
     */
    public ApkGenX apkGenX = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name through ResourceUtil rather than
        // through generated R constants.
        setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
        activityInstance = this;
        GameConfig.debugEnabled = false;
        SdkWrapper.getInstance().setContext(this);
        // Must follow setContentView, because initFlashImage finds its view in the layout that was
        // just set.
        initFlashImage();
        ResourceCache.setContext(this);
        SoftKeyboardAdjuster.attach(this);
        GameHelper.loadAppInfo(this,"appinfo.properties");
        GameHelper.loadAppInfo(this,"gameversion.properties");
        GameHelper.updateAppResources(this);
        // Creates the handler here so it already exists when attachWebViewNow hands it to the web
        // view.
        setupMessageHandler();
        configureWindow();
        // Seeds gameUrl, which attachWebViewNow loads. fetchAuditState may replace it when the
        // audit status is 0.
        GameConfig.urlMap.put("gameUrl", GameHelper.getGameUrl());
        String secondUrl = GameHelper.getSecondHostUrl();
        // The secondary host is stored only when it is non-empty, so an empty value never shadows
        // an earlier entry.
        if (!TextUtils.isEmpty(secondUrl)) {
            GameConfig.urlMap.put("gameSecondUrl", secondUrl);
        }
        DeepLinkManager.getInstance().init(this);
        FcmInitializer.initFcm(this);
    }

    public final void configureWindow() {
        // Keeps the screen on while the game runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ADJUST_RESIZE shrinks the window, and with it the web view, when the soft keyboard
        // opens. STATE_HIDDEN keeps the keyboard closed when the activity appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Fades the splash image in from transparent to opaque over 300 ms. setFillAfter keeps it
     * opaque after the animation ends, and the listener does nothing. Message 7 removes the image
     * later.
     */
    public final void initFlashImage() {
        flashImage = findViewById(ResourceUtil.getResId(this, "flashImage"));
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        flashImage.startAnimation(alphaAnimation);
    }

    /**
     * onResume calls this each time, but only the first call passes the check. If the network
     * check fails, only the error dialog's confirm button runs checkNetworkThenStart again.
     */
    public final void startLoadOnce() {
        if (!initialized.get()) {
            initialized.set(true);
            checkNetworkThenStart();
        }
    }

    @Override
    public void onAttachedToWindow() {
        SdkWrapper.getInstance().onAttachedToWindow();
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        SdkWrapper.getInstance().onEnterForeground();
        // Runs before webView.onResume, so on the first resume webView is still null and the web
        // view is created later on the UI thread.
        startLoadOnce();
        if (webView != null) {
            webView.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        SdkWrapper.getInstance().onLeave();
        // The web view is paused only while SdkWrapper.sdkEnabled is false and no logout message
        // (3 or 4) has set paused. onResume clears paused again.
        if (!SdkWrapper.sdkEnabled && webView != null) {
            if (!paused) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkWrapper.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Deletes unfinished downloads and resets their saved versions before anything is torn
        // down.
        clearCacheFiles();
        if (handler != null) {
            // Drops queued handler messages so none runs against a destroyed web view.
            handler.removeCallbacksAndMessages(null);
        }
        SdkWrapper.getInstance().onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        if (apkGenX != null) {
            unregisterReceiver(apkGenX);
        }
        super.onDestroy();
    }


    public void clearCacheFiles() {
        // Returns early when nothing is being downloaded.
        if (downloadingFiles.size() <= 0) {
            return;
        }

        Iterator<HashMap<String, Integer>> iterator = downloadingFiles.iterator();
        while (iterator.hasNext()) {

            // Each map entry's key is a file path, and its Integer value is not used here.
            // Existing files are deleted, and a name containing main.js, data.ss or preload.ss
            // also clears the stored gameVer, dataVer or preloadVer.
            for (Map.Entry<String, Integer> entry : iterator.next().entrySet()) {
                String path = entry.getKey();
                File fileInfo = new File(path);
                if (fileInfo.exists()) {
                    if (path.contains("main.js")) {
                        GameHelper.saveGameVersion(this, "gameVer", "");
                    } else if (path.contains("data.ss")) {
                        GameHelper.saveGameVersion(this, "dataVer", "");
                    } else if (path.contains("preload.ss")) {
                        GameHelper.saveGameVersion(this, "preloadVer", "");
                    }
                    fileInfo.delete();
                }
            }
            // Each map is removed once its paths are handled, and the final clear empties the
            // collection in any case.
            iterator.remove();
        }
        downloadingFiles.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        SdkWrapper.getInstance().onStart();
        // The deep-link listener is registered in onStart and unregistered in onStop, so it is
        // only active while the activity is visible.
        DeepLinkManager.getInstance().registerListener();
    }

    @Override
    public void onStop() {
        // The SDK is told about the stop before the framework's onStop, unlike onStart, where
        // super runs first.
        SdkWrapper.getInstance().onStop();
        super.onStop();
        DeepLinkManager.getInstance().unregisterListener();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        SdkWrapper.getInstance().onRestart();
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to SdkWrapper. Super is not called, so the activity does not close
        // itself here.
        SdkWrapper.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Wraps the parameters in single quotes after the enter-game function name, with no
     * javascript: prefix. For example, script name f and params {"a":1} give f('{"a":1}').
     */
    public String buildCallbackJs(String jsonParams) {
        return GameConfig.jsEnterGameScript + "('" + jsonParams + "')";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result goes to both SdkWrapper and AbaPayHelper.
        SdkWrapper.getInstance().onActivityResult(requestCode, resultCode, intent);
        AbaPayHelper.getInstance().onAbaActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also go to both the SDK and the notification helper.
        SdkWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        NotificationHelper.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }


    /**
     * Handler(callback) binds to the current thread's looper. onCreate runs on the main thread, so
     * every case below runs there. Messages carry a Bundle with "callback" holding a JS function
     * name and "info" holding a payload, usually JSON.
     */
    public void setupMessageHandler() {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Login waits while SDK init is unfinished or an APK update is in progress.
                    // Setting loginSuccess to false marks the login as pending, and onResult type
                    // 16 runs it.
                    case 2:
                        if (initSuccess && !updating) {
                            SdkWrapper.getInstance().login();
                        } else {
                            loginSuccess = false;
                        }
                        break;
                    // Codes 6 and 35 both start a payment.
                    case 6:
                    case 35:
                        handlePay(msg);
                        break;
                    case 7:
                        removeFlashImage();
                        break;
                    case 8:
                        // Keeps the callback that reportAuditInfo later uses to send the audit
                        // result to the game.
                        appInfoCallback = msg.getData().getString("callback");
                        gameConfig = msg.getData().getString("info");
                        parseGameConfig();
                        break;
                    case 9:
                        ResourceCache.setBaseUrl(msg.getData().getString("info"));
                        break;
                    case 10:
                        ResourceCache.applyFileConfig(msg.getData().getString("info"));
                        break;
                    case 11:
                        ResourceCache.clearCache();
                        break;
                    // Builds the script and proto URLs. For base B, curLang en, jsVersion 5 and
                    // protoVersion 7, they are B/client/5/en_main.js, B/proto/en/7/data.ss and
                    // B/proto/en/7/preload.ss. With curLang cn the script is B/client/5/main.js.
                    // If jsVersion or protoVersion is missing, the JSONException stops the update
                    // after curLang, langMoney and base_url have already been stored.
                    case 12:
                        String info = msg.getData().getString("info");
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            String baseUrl = jsonObject.getString("baseUrl");
                            String curLang = jsonObject.getString("curLang");
                            GameConfig.urlMap.put("curLang", curLang);
                            GameConfig.langMoneyJson = jsonObject.getJSONObject("langMoney");
                            GameConfig.urlMap.put("base_url", baseUrl);
                            StringBuffer buffer = new StringBuffer(baseUrl);
                            if ("cn".equals(curLang)) {
                                buffer.append("/client/").append(jsonObject.getString("jsVersion")).append("/").append("main.js");
                            } else {
                                buffer.append("/client/").append(jsonObject.getString("jsVersion")).append("/").append(curLang).append("_").append("main.js");
                            }
                            StringBuffer data = new StringBuffer(baseUrl).append("/proto/").append(curLang + "/").append(jsonObject.getString("protoVersion")).append("/").append("data.ss");
                            StringBuffer preload = new StringBuffer(baseUrl).append("/proto/").append(curLang + "/").append(jsonObject.getString("protoVersion")).append("/").append("preload.ss");
                            ResourceCache.updateJsFileList(buffer.toString(), data.toString(), preload.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        try {
                            String callback = msg.getData().getString("callback");
                            // Nothing is sent when no callback name is given. An empty clipboard
                            // sends an empty string. Any exception is printed, and no reply is
                            // sent.
                            if (callback != null && callback.length() > 0) {
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                String text = "";
                                ClipData clipData = clipboardManager.getPrimaryClip();
                                if (clipData != null) {
                                    text = clipData.getItemAt(0).getText().toString();
                                }
                                // quoted so that clipboard text cannot break out of the JS string
                                String clickJavaScript = "javascript:" + callback + "(" + JSONObject.quote(text) + ")";
                                sendMsgToGame(clickJavaScript);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 14:
                        String clipStr = msg.getData().getString("info");
                        // The clipboard is written only for non-empty text, under the label
                        // "text".
                        if (clipStr != null && clipStr.length() > 0) {
                            ClipboardManager clipboardManager = (ClipboardManager)
                                    getSystemService(CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", clipStr));
                        }
                        break;
                    case 3:
                    // Logout clears the SDK session and sets paused so onPause leaves the web view
                    // running. loginSuccess is set to true so the next init result does not log
                    // in.
                    case 4:
                        SdkWrapper.getInstance().clearSession();
                        paused = true;
                        loginSuccess = true;
                        break;
                    case 5:
                        // onProgress answers deleteAccountCallback once the SDK reports progress
                        // on the deletion.
                        deleteAccountCallback = msg.getData().getString("callback");
                        SdkWrapper.getInstance().deleteAccount();
                        loginSuccess = true;
                        break;
                    case 30:
                        SdkWrapper.getInstance().logout();
                        break;
                    case 25:
                        ExitDialog.show(MainActivity.this);
                        break;
                    case 15:
                        // The empty default means a missing "info" still gives a string instead of
                        // a null CharSequence.
                        CharSequence data = msg.getData().getCharSequence("info", "");
                        SdkWrapper.getInstance().analyseLogEvent(data.toString());
                        break;
                    case 24:
                        SdkWrapper.getInstance().hidePersonalCenter();
                        break;
                    case 23:
                        languageCallback = msg.getData().getString("callback");
                        String language = GameHelper.getLocalLanguage(getApplicationContext());
                        // The language code is wrapped in single quotes as the only argument of
                        // the callback.
                        String languageScript = "javascript:" + languageCallback + "('" + language + "')";
                        sendMsgToGame(languageScript);
                        break;
                    case 31:
                        SdkWrapper.getInstance().sendRoleInfo(msg.getData().getString("info"));
                        break;
                    case 32:
                        SdkWrapper.getInstance().reportEvent(msg.getData().getString("info"));
                        break;
                    case 33:
                        SdkWrapper.getInstance().showMessageCenter();
                        break;
                    case 37:
                        // The reward callback is stored for the listener in loadRewardAd, which
                        // answers it when a reward is earned.
                        rewardCallback = msg.getData().getString("callback");
                        RewardVideoManager.getInstance().showRewardVideo();
                        break;
                    case 26:
                        String versionCallback = msg.getData().getString("callback");
                        // With org.json, putting a null value removes the key, so a version
                        // missing from urlMap is left out of the reply.
                        JSONObject object = new JSONObject();
                        String jsVersion = null;
                        try {
                            object.put("jsVersion", GameConfig.urlMap.get("jsVersion"));
                            object.put("protoVersion", GameConfig.urlMap.get("protoVersion"));
                            jsVersion = object.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String versionScript = "javascript:" + versionCallback + "('" + jsVersion + "')";
                        sendMsgToGame(versionScript);
                        break;
                    case 27:
                        String detail = msg.getData().getString("info");
                        try {
                            // Opens the "uri" field in an external app through an ACTION_VIEW
                            // intent. If the JSON is invalid, it only prints the error.
                            JSONObject paramsStr = new JSONObject(detail);
                            String uri = paramsStr.getString("uri");
                            launchBrowser(uri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 28:
                        // The callback is answered with true before "info" is parsed, so the game
                        // gets true even when the URI cannot be read.
                        String browserScript = "javascript:" + msg.getData().getString("callback") + "(true)";
                        sendMsgToGame(browserScript);
                        String detailInfo = msg.getData().getString("info");
                        try {
                            JSONObject paramsStr = new JSONObject(detailInfo);
                            String uri = paramsStr.getString("uri");
                            runOnUiThread(() -> ExitDialog.openUri(MainActivity.this, uri));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 29:
                        String tip = msg.getData().getString("info");
                        try {
                            JSONObject jsonObject = new JSONObject(tip);
                            // Copies every top-level key into GameConfig.intCodeMap, casting its
                            // value to Integer.
                            Iterator<String> keyIterator = jsonObject.keys();
                            while (keyIterator.hasNext()) {
                                String key = keyIterator.next();
                                Integer value = (Integer) jsonObject.get(key);
                                GameConfig.intCodeMap.put(key, value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 36:
                        SdkWrapper.getInstance().showScoreUi(MainActivity.this);
                        break;
                    case 38:
                        accountCallback = msg.getData().getString("callback");
                        String address = WemixManager.getInstance().getUserId();
                        // An empty or missing user id is sent as an empty account, so the game
                        // always receives {"account":...}.
                        if (TextUtils.isEmpty(address)) {
                            address = "";
                            GameHelper.log(tag, "address 为空");
                        }
                        JSONObject accMap = new JSONObject();
                        try {
                            accMap.put("account", address);
                            sendMsgToGame(buildJsCallback(accountCallback, accMap.toString()));
                        } catch (JSONException e) {
                        }
                        break;
                    case 41:
                        // Fields that optString and optInt cannot find become "" or 0. The outcome
                        // comes back through registerCoinListener's onExchangeResult, which
                        // answers scoreCoinCallback.
                        scoreCoinCallback = msg.getData().getString("callback");
                        String coinData = msg.getData().getString("info");
                        try {
                            JSONObject coinObj = new JSONObject(coinData);
                            String exchangeRatio = coinObj.optString("exchange_ratio");
                            String exchangeCoin = coinObj.optString("exchange_coin");
                            String roleId = coinObj.optString("role_id");
                            int serverId = coinObj.optInt("server_id");
                            WemixManager.getInstance().withdrawScoreCoin(exchangeRatio, null, exchangeCoin, new WemixResult(serverId, roleId));
                        } catch (JSONException e) {
                        }
                        break;
                    case 42:
                        // The outcome comes back through onPropResult, which answers
                        // coinPropCallback.
                        String scoreData = msg.getData().getString("info");
                        coinPropCallback = msg.getData().getString("callback");
                        try {
                            JSONObject propJson = new JSONObject(scoreData);
                            int exchangeId = propJson.optInt("exchange_id");
                            String buyNum = propJson.optString("exchange_num");
                            String exchangeRatio = propJson.optString("exchange_ratio");
                            String roleId = propJson.optString("role_id");
                            int serverId = propJson.optInt("server_id");
                            WemixResult detailCoin = new WemixResult(serverId, roleId);
                            WemixManager.getInstance().rechargeCoinProp(exchangeId, exchangeRatio, null, buyNum, detailCoin);
                        } catch (JSONException e) {
                        }
                        break;
                    case 39:
                        // The outcome comes back through onAccountRefreshed, which answers
                        // refreshCallback.
                        refreshCallback = msg.getData().getString("callback");
                        String result = msg.getData().getString("info");
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            String roleId = resultJson.optString("role_id");
                            int serverId = resultJson.optInt("server_id");
                            WemixResult param = new WemixResult(serverId, roleId);
                            WemixManager.getInstance().refreshAccount(param);
                        } catch (JSONException e) {
                        }
                        break;
                    case 40:
                        coinCountCallback = msg.getData().getString("callback");
                        WemixManager.getInstance().getCoinCount();
                        break;
                    case 43:
                        // Stores the callback name and then asks WemixManager to authorize with
                        // the role and server parsed from "info".
                        authorizeCallback = msg.getData().getString("callback");
                        String res = msg.getData().getString("info");
                        try {
                            JSONObject resultJson = new JSONObject(res);
                            String roleId = resultJson.optString("role_id");
                            int serverId = resultJson.optInt("server_id");
                            WemixResult rs = new WemixResult(serverId, roleId);
                            WemixManager.getInstance().authorize(rs);
                        } catch (JSONException e) {
                        }

                        break;
                    case 34:
                        SdkWrapper.getInstance().preloadProducts();
                        break;
                    default:
                        break;
                }
                /**
                 * 如果返回值为true，则该message不再需要后续的callback处理
                 * 如果返回false,则需要后续的message处理
                 */
                return false;
            }
        };
        handler = new Handler(callback);
    }

    public final void launchBrowser(String uri) {
        // Posted to the UI thread because callers may be off it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(uri);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * Ignores null or empty values, so the previous ServerUrls.secondUrl stays in place.
     */
    public void setSecondUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        ServerUrls.secondUrl = url;
    }

    /**
     * Derives every login-server endpoint by plain concatenation, so url must end with a slash.
     * For example, B/ gives B/login-server/login/. When debug_url is "1", calls without force are
     * ignored. Forced calls come from the backup-domain fallback and the kr_interflow_flag switch.
     */
    public void applyBaseUrl(String url, boolean force) {
        if (url != null && url.length() != 0) {
            String debugUrl = GameConfig.urlMap.get("debug_url");
            GameHelper.log("debug_url：" + debugUrl);
            if ("1".equals(debugUrl) && !force) {
                GameHelper.log("本地测试，不使用cfg传的url");
                return;
            }
            ServerUrls.baseUrlOverride = url;
            ServerUrls.orderUrl = url + "login-server/order/";
            ServerUrls.loginUrl = url + "login-server/login/";
            ServerUrls.payUrl = url + "login-server/pay/";
            ServerUrls.auditUrl = url + "login-server/audit/";
            ServerUrls.googleDdlUrl = url + "login-server/googleddl";
            ServerUrls.facebookDdlUrl = url + "login-server/facebookddl";
        }
    }

    public final void parseGameConfig() {
        if (gameConfig == null) {
            GameHelper.log(tag, "appInfo(), Game parameter is empty. ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(gameConfig);
            // "orders" is required. If it is missing, the JSONException skips the URL updates and
            // the audit request.
            GameConfig.gameConfigJson = jsonObject.getJSONObject("orders");
            if (jsonObject.has("url")) {
                String url = jsonObject.getString("url");
                GameHelper.log(tag, "cfg 存在 url：" + url);
                // The base URL must be applied before the audit thread starts, because
                // fetchAuditState reads ServerUrls.auditUrl. mainUrl is kept so onMessage can
                // switch back to it later.
                applyBaseUrl(url, false);
                GameConfig.mainUrl = url;
            }

            if (jsonObject.has("secondUrl")) {
                String secondUrl = jsonObject.getString("secondUrl");
                GameHelper.log(tag, "cfg 存在 secondUrl：" + secondUrl);
                setSecondUrl(secondUrl);
            }

            if (jsonObject.has("secondUrlType")) {
                String secondUrlType = jsonObject.getString("secondUrlType");
                GameHelper.log(tag, "cfg 存在 secondUrlType：" + secondUrlType);
                GameConfig.urlMap.put("secondUrlType", secondUrlType);
            }

            // fetchAuditState waits for the result of postRequest, so it runs on its own thread
            // instead of blocking the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchAuditState(false);
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void removeFlashImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is looked up again instead of using flashImage. If it has already been
                // removed, the lookup returns null and nothing happens.
                ImageView iv = findViewById(ResourceUtil.getResId(MainActivity.this, "flashImage"));
                if (iv != null) {
                    ViewGroup parent = (ViewGroup) iv.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        parent.removeView(iv);
                    }
                }

            }
        });
    }

    /**
     * The payment route depends on auditStatus and payIds. Status 1, type 12, the listed
     * packageId, null payIds or payIds exactly "1" go to SdkWrapper.pay. For example, "1,3" has
     * two parts and opens the PayDialogManager dialog, and "3" does too. An empty payIds splits
     * into one empty part that is not "1", so it also opens the dialog. If info is invalid JSON
     * when the status is not 1, the payment is dropped.
     */
    public final void handlePay(Message msg) {
        // Saved for onErrorCode, which reports payment errors to this callback.
        pendingCallback = msg.getData().getString("callback");
        String info = msg.getData().getCharSequence("info", "").toString();
        String payIds = PayConfig.getInstance().payIds;
        GameHelper.log("SkdWrap" + " pay" + " supportPay：" + payIds + "; auditStatus: " + auditStatus);
        if (auditStatus == 1) {
            SdkWrapper.getInstance().pay(pendingCallback, info);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(info);
                int type = jsonObject.optInt("type");
                GameHelper.log(tag, "payType：" + type);
                if (type == 12) {
                    SdkWrapper.getInstance().pay(pendingCallback, info);
                    return;
                }
                String packageId = jsonObject.optString("packageId");
                if ("androidyxd-shjjcredriver".equals(packageId)) {
                    SdkWrapper.getInstance().pay(pendingCallback, info);
                } else {
                    if (payIds != null) {
                        String[] split = payIds.split(",");
                        if (split.length > 1) {
                            PayDialogManager.getInstance().startPayment(this, payIds, pendingCallback,
                                    info, PayConfig.getInstance().payKeyOne, PayConfig.getInstance().payKeyTwo,
                                    PayConfig.getInstance().payKeyThree, null);
                        } else if (split.length == 1) {
                            if (split[0].equals("1")) {
                                SdkWrapper.getInstance().pay(pendingCallback, info);
                            } else {
                                PayDialogManager.getInstance().startPayment(this, payIds, pendingCallback,
                                        info,
                                        PayConfig.getInstance().payKeyOne, PayConfig.getInstance().payKeyTwo,
                                        PayConfig.getInstance().payKeyThree, null);
                            }
                        }
                    } else {
                        SdkWrapper.getInstance().pay(pendingCallback, info);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    //加载游戏
    public final void startGame() {
        createGameWebView();
    }

    public final void createGameWebView() {
        // Posted to the UI thread because checkNetworkThenStart calls it from a worker thread. An
        // existing web view is attached again instead of being recreated.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    attachWebViewNow(new GameWebView(MainActivity.this));
                } else {
                    attachWebViewNow(webView);
                }
                // Initializes the SDK only after the web view exists, because the listener's
                // replies go through sendMsgToGame.
                setupGameListener();
                registerCoinListener();
            }
        });
    }

    public final void registerCoinListener() {
        // Each WemixManager result answers the callback stored by its request message and replies
        // with {"code":type}.
        WemixManager.getInstance().setCallback(new WemixCallback() {
            @Override
            public void onExchangeResult(int type) {
                GameHelper.log(tag, "onToCoinResult type：" + type);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", type);
                    sendMsgToGame(buildJsCallback(scoreCoinCallback, jsonObject.toString()));
                } catch (JSONException e) {
                }
            }

            @Override
            public void onPropResult(int type) {
                GameHelper.log(tag, "onToScoreSuccess");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", type);
                    sendMsgToGame(buildJsCallback(coinPropCallback, jsonObject.toString()));
                } catch (JSONException e) {
                }
            }

            @Override
            public void onAccountRefreshed(int type, String accountId) {
                GameHelper.log(tag, "onReFreshUserAccount");
                JSONObject jsonObject = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(accountId)) {
                        // The account is included only when it is non-empty. The code is always
                        // included.
                        jsonObject.put("account", accountId);
                    }
                    jsonObject.put("code", type);
                    sendMsgToGame(buildJsCallback(refreshCallback, jsonObject.toString()));
                } catch (JSONException e) {
                }
            }

        });
    }

    /**
     * Wraps data in single quotes without escaping. For example, cb and {"code":1} give
     * javascript:cb('{"code":1}').
     */
    public final String buildJsCallback(String jsCallback, String data) {
        return "javascript:" + jsCallback + "('" + data + "')";
    }

    public final void sendMsgToGame(String script) {
        GameHelper.log(tag, "Android 调用js sendMsg2Game , 上传内容: " + script);
        // webView is read when the runnable runs on the UI thread, not when the script is queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJs(script);
            }
        });
    }

    public void setupGameListener() {
        gameListener = new SdkListener() {
            @Override
            public void onResult(int type, String data) {
                GameHelper.log(tag, "onInitResult:" + "status: " + type + "; loginSucFlag:" + loginSuccess + ";isUpdate: " + updating);
                // Type 16 means init succeeded and resets the retry count. It also logs in when a
                // login was deferred and no update is running.
                if (type == 16) {
                    initSuccess = true;
                    initRetryCount = 0;
                    if (!loginSuccess && !updating) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkWrapper.getInstance().login();
                            }
                        });
                    }
                } else {
                    // With counts 0 to 3, the retries wait 500, 500, 1500 and 1500 ms. At count 4,
                    // an error dialog is shown instead, so there are at most four automatic
                    // retries.
                    if (initRetryCount <= 1) {
                        initDelay = 500;
                    } else if (initRetryCount > 1 && initRetryCount <= 3) {
                        initDelay = 1500;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = ResourceUtil.getString(MainActivity.this, "init_fail");
                                showErrorDialog("init", msg);
                            }
                        });
                        return;
                    }
                    initRetryCount++;
                    // The sleeping thread reads the shared initDelay field when it wakes, not a
                    // copy taken here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(initDelay);
                                SdkWrapper.getInstance().init();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    initSuccess = false;
                }
            }

            @Override
            public void onLoginResult(int type, String data) {
                // Type 18 with data means login succeeded. The data goes to the game's enter-game
                // script, ads and subscription support are announced, and the same JSON feeds
                // PayConfig.
                if (type == 18 && data != null) {
                    loginSuccess = true;
                    sendMsgToGame(buildCallbackJs(data));
                    //加载广告
                    loadRewardAd();
                    callSupportSubscribe();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        PayConfig.getInstance().applyConfig(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    loginSuccess = false;
                    // Only type 19 is retried, on the same schedule as init. Other failure types
                    // only leave loginSuccess false.
                    if (type == 19) {
                        if (loginRetryCount <= 1) {
                            loginDelay = 500;
                        } else if (loginRetryCount > 1 && loginRetryCount <= 3) {
                            loginDelay = 1500;
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = ResourceUtil.getString(MainActivity.this, "login_fail");
                                    showErrorDialog("login", msg);
                                }
                            });
                            return;
                        }
                        loginRetryCount++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(loginDelay);
                                    SdkWrapper.getInstance().login();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onCancel() {
                sendMsgToGame(GameConfig.jsLogoutScript);

            }

            @Override
            public void onErrorCode(int code) {
                // The reply has no javascript: prefix. For example, pendingCallback p and code 3
                // give p(3).
                sendMsgToGame(pendingCallback + "(" + code + ")");
            }

            @Override
            public void onProgress(int type) {
                sendMsgToGame(deleteAccountCallback + "(" + type + ")");
            }

            @Override
            public void onMessage(String data) {
                if (data != null) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        // When kr_interflow_flag is 1, the original package ids are saved once,
                        // the base URL is forced to secondUrl and non-empty ids from the message
                        // replace the current ones.
                        int isKorUser = obj.optInt("kr_interflow_flag", 0);
                        if (1 == isKorUser) {
                            String packageId = obj.optString("package_id", "");
                            String subPkgId = obj.optString("sub_pkg_id", "");
                            GameHelper.log("韩国用户，更新域名和包标识");
                            if (TextUtils.isEmpty(GameConfig.orgPackageIdTemp)) {
                                GameConfig.orgPackageIdTemp = GameConfig.urlMap.get("packageId");
                                GameConfig.orgSubPackageIdTemp = GameConfig.urlMap.get("subPkgId");
                            }
                            applyBaseUrl(ServerUrls.secondUrl, true);
                            if (!TextUtils.isEmpty(packageId)) {
                                GameConfig.urlMap.put("packageId", packageId);
                                GameConfig.urlMap.put("subPkgId", subPkgId);
                            }
                            return;
                        }
                        // Without the flag, saved originals mean the earlier switch is undone. The
                        // URL is restored without force, so debug_url "1" keeps the current
                        // endpoints.
                        if (!TextUtils.isEmpty(GameConfig.orgPackageIdTemp) && !TextUtils.isEmpty(GameConfig.orgSubPackageIdTemp)) {
                            //再次恢复原域名和标识
                            GameHelper.log("韩国用户切回非韩国用户，换回主域名 和包标识");
                            GameHelper.log("Gloable.orgPackageIdTemp：" + GameConfig.orgPackageIdTemp);
                            GameHelper.log("Gloable.orgSubPackageIdTemp：" + GameConfig.orgSubPackageIdTemp);
                            applyBaseUrl(GameConfig.mainUrl, false);
                            GameConfig.urlMap.put("packageId", GameConfig.orgPackageIdTemp);
                            GameConfig.urlMap.put("subPkgId", GameConfig.orgSubPackageIdTemp);
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onSuccess(String data) {
                // The data is sent as script unchanged.
                sendMsgToGame(data);
            }
        };
        SdkWrapper.getInstance().init(this, gameListener);
    }


    /**
     * Ads are loaded only when the ad_reward_id meta-data is non-empty. The listener is set before
     * loadRewardVideo so load events reach it.
     */
    public final void loadRewardAd() {
        String rewardId = (String) SdkUtil.getMetaData(this, "ad_reward_id");
        if (TextUtils.isEmpty(rewardId)) {
            GameHelper.log(tag, "rewardId 为空，不加载广告 ");
        } else {
            //通知可以显示广告
            sendMsgToGame("javascript:gwSupportRewardAds()");
            RewardVideoManager.getInstance().setListener(new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    // Here this is the anonymous AdEventListener, not the activity, and that is
                    // what each AdCallbackHelper call receives.
                    AdCallbackHelper.fireReward(this);
                }

                @Override
                public void onAdFailed(String code, String msg) {
                    AdCallbackHelper.fireFail(this, code, msg);
                }

                @Override
                public void onAdClosed() {
                    AdCallbackHelper.fireClose(this);
                }

                @Override
                public void onAdShown() {
                    AdCallbackHelper.fireShow(this);
                }

                @Override
                public void onRewardEarned() {
                    GameHelper.log(tag, "onReward ");
                    //通知游戏侧发奖
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", "1001");
                        jsonObject.put("msg", "完成播放，发奖");
                        String clickJavaScript = "javascript:" + rewardCallback + "('" + jsonObject.toString() + "')";
                        sendMsgToGame(clickJavaScript);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            RewardVideoManager.getInstance().loadRewardVideo(this);
        }

    }

    public final void callSupportSubscribe() {
        sendMsgToGame("javascript:gwSupportSubscribe()");
    }

    //根据审核状态切换第二域名和包标识
    public final void fetchAuditState(boolean isBackupUrl) {
        // If onMessage saved original package ids, they are sent instead of the ones currently in
        // use. The TreeMap sends the parameters sorted by key.
        String auditUrl = ServerUrls.auditUrl;
        String orgPackageId = GameConfig.urlMap.get("packageId");
        String orgSubPkgId = GameConfig.urlMap.get("subPkgId");
        if (!TextUtils.isEmpty(GameConfig.orgPackageIdTemp)) {
            orgPackageId = GameConfig.orgPackageIdTemp;
            orgSubPkgId = GameConfig.orgSubPackageIdTemp;
        }
        String result = "";
        TreeMap<String, String> params = new TreeMap<>();
        params.put(GameConfig.packageIdKey, orgPackageId);
        params.put("version", GameHelper.getAppVersionName(this));
        params.put("sub_pkg_id", orgSubPkgId);
        result = GameHelper.postRequest(auditUrl, params, 3, "form");
        GameHelper.log(tag, "auditStateUrl" + " result:" + result);
        //如果备用域名已传入,不再切换备用域名
        boolean useSecondUrl = isBackupUrl ? false :
                ((TextUtils.isEmpty(result) && !TextUtils.isEmpty(ServerUrls.secondUrl) && "3".equals(GameConfig.urlMap.get("secondUrlType"))));
        //用备用域名请求
        if (useSecondUrl) {
            useBackupDomain = true;
            GameHelper.log(tag, "使用备用域名：" + ServerUrls.secondUrl);
            //需要更改url值
            applyBaseUrl(ServerUrls.secondUrl, true);
            fetchAuditState(true);
            return;
        }
        try {
            if (result != null && !result.isEmpty()) {
                JSONObject resultObject = new JSONObject(result);
                auditStatus = resultObject.getInt("status");
                // Status 0 with a non-empty url replaces gameUrl.
                if (auditStatus == 0) {
                    String url = resultObject.getString("url");
                    if (url != null && !url.isEmpty()) {
                        GameConfig.urlMap.put("gameUrl", url);
                    }
                }
                // auditState is stored on every path: after a parsed status, after an empty result
                // and after a JSON error. Only a parsed status notifies the game.
                GameConfig.urlMap.put("auditState", String.valueOf(auditStatus));
                //主动通知游戏侧审核状态
                reportAuditInfo();
                //apk更新
                if (!GameConfig.urlMap.containsKey("updateSwitch")) return;
                if (!GameConfig.urlMap.get("updateSwitch").equals("true")) return;
                int updateTypeVal = resultObject.getInt("update_type");
                if (updateTypeVal < 1 || updateTypeVal > 3) return;
                String apkUpdateUrl = resultObject.getString("update_url");
                String apkUpdateVersion = resultObject.getString("update_version");
                if (apkUpdateUrl != null && apkUpdateVersion != null && !apkUpdateUrl.isEmpty() && !apkUpdateVersion.isEmpty()) {
                    apkGenX = new ApkGenX(MainActivity.this);
                    registerReceiver(apkGenX, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    boolean updateAvailable = ApkGenX.isUpdateAvailable(this, apkUpdateVersion, false);
                    if (updateAvailable) {
                        apkGenX.parseUpdateJson(result);
                        // Setting updating makes message 2 and the init listener hold back login.
                        updating = true;
                    }
                }
            } else {
                GameConfig.urlMap.put("auditState", String.valueOf(auditStatus));
            }
        } catch (JSONException e) {
            GameConfig.urlMap.put("auditState", String.valueOf(auditStatus));
            GameHelper.log(tag, "request audit error : get json data error ->" + e);
        }
    }

    // 根据审核状态通知CP参数
    public final void reportAuditInfo() {
        auditInfo = new JSONObject();
        try {
            auditInfo.put("auditState", GameConfig.urlMap.get("auditState"));
            auditInfo.put("packageId", GameConfig.urlMap.get("packageId"));
            auditInfo.put("appVer", GameHelper.getAppVersionName(this));
            auditInfo.put("deviceId", GameHelper.getDeviceId(this));
            // With the backup domain active, the game receives secondUrl as both url and dataUrl.
            if (useBackupDomain) {
                auditInfo.put("url", ServerUrls.secondUrl);
                auditInfo.put("dataUrl", ServerUrls.secondUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameHelper.log(tag, "更新审核服和包信息给cp，appInfo： " + auditInfo.toString());
        // Sent to the callback saved by message 8.
        sendMsgToGame("javascript:" + appInfoCallback + "('" + auditInfo.toString() + "')");
    }

    public void showErrorDialog(String type, String msg) {
        ConnectTipDialog dialog = new ConnectTipDialog(MainActivity.this, msg);
        // Confirm retries what failed. Init and login reset their counters so automatic retries
        // start over, and any other type runs the network check again.
        dialog.setConfirmListener(new ConnectTipDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (type.equals("init")) {
                    initRetryCount = 0;
                    SdkWrapper.getInstance().init();
                } else if (type.equals("login")) {
                    loginRetryCount = 0;
                    SdkWrapper.getInstance().login();
                } else {
                    checkNetworkThenStart();
                }
            }
        });
        dialog.setCancelListener(new ConnectTipDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                // Cancel finishes the activity and then ends the process with System.exit.
                finish();
                System.exit(0);
            }
        });
        dialog.show();
    }


    public void checkNetworkThenStart() {
        // Checks the network on a new thread. startGame then posts its own work to the UI thread,
        // and the error dialog is shown on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (GameHelper.isNetworkAvailable(MainActivity.this)) {
                    startGame();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = ResourceUtil.getString(MainActivity.this, "net_fail");
                            showErrorDialog("internet", msg);
                        }
                    });
                }
            }
        }).start();
    }

    public final void attachWebViewNow(GameWebView targetWebView) {
        // When webViewAdded is set, the current view is removed and its history and cache are
        // cleared before the swap.
        if (webViewAdded) {
            gameContainer.removeView(webView);
            webView.clearHistory();
            webView.clearCache(true);
        }
        webView = targetWebView;
        webView.setHandler(handler);
        gameContainer = findViewById(ResourceUtil.getResId(MainActivity.this, "gameX5WebViewContent"));
        contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gameContainer.addView(targetWebView, contentLayoutParams);
        String url = GameConfig.urlMap.get("gameUrl");
        // Appends a timestamp as a query parameter, so gameUrl must already contain a query. For
        // example, G?x=1 at 1000 ms becomes G?x=1&t=1000.
        StringBuffer urlBuffer = new StringBuffer(url).append("&t=").append(System.currentTimeMillis());
        targetWebView.loadUrl(urlBuffer.toString());
    }
}
