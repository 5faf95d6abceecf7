/*
 * Shows a newly created account and password, stores them along with the server's login response,
 * and then sends the user to the next screen. attach must run first because it reads the intent
 * extras that bindViews and readArguments use. readArguments starts the floating window, saves the
 * credentials to two stores, and parses the response with handleLoginResult. handleLoginResult
 * copies the response's data object into SdkConstants.cachedParams and sets sessionStored. A click
 * on either wired button then reports success through the SDK callback and starts uploadUserInfo,
 * which sends signed device details on the shared executor.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.bind.BindPage;
import app.floating.FloatingWindow;
import app.callback2.FloatingState;
import app.prefs.AccountStore;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

public class LoginSuccessPage implements BindPage, View.OnClickListener {
    public Activity activity;
    public int bindButtonId;
    public int enterButtonId;
    public String account;
    public String password;
    public String sessionData;
    /**
     * Defaults to "0" when the extra is absent; onClick treats only "1" as the value that opens
     * the IdCardActivity step.
     */
    public String realName;
    // true once handleLoginResult has stored the session
    public boolean sessionStored;

    @Override
    public String getLayoutName() {
        return "register_success_activity";
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        // getExtras() is used without a check, so the intent that opens this page must carry an
        // extras bundle; RegisterPage supplies account, pwd, real_name and data.
        this.account = activity.getIntent().getExtras().getString("account","");
        this.password = activity.getIntent().getExtras().getString("pwd","");
        this.realName = activity.getIntent().getExtras().getString("real_name", "0");
        this.sessionData = activity.getIntent().getExtras().getString("data","");

    }

    @Override
    public void readArguments() {

        // The window is initialised with this activity before its state is switched to the
        // user-info view.
        FloatingWindow.getInstance().init(this.activity);
        FloatingWindow.getInstance().showStateOnUiThread(FloatingState.USER_INFO_STATE);

        // The same account and password are written to both the app.prefs store and the
        // app.sdk.core store.
        AccountStore.saveAccount(this.activity, this.account, this.password);
        app.sdk.core.AccountStore.saveAccount(this.activity,this.account, this.password);
        // sessionData is the raw response that the registration call placed in the "data" extra.
        handleLoginResult(sessionData);
    }

    public void handleLoginResult(String sessionData) {
        // With no callback this returns before parsing, leaving sessionStored false and
        // loginInProgress unchanged, so onClick reports nothing.
        if (GWSDK.getInstance().callback == null) {
            SdkUtil.logInfo("loginResult", "mSdkListener is null");
            return;
        }

        // This substring test runs before parsing; text that lacks either word goes straight to
        // the failure branch without building a JSONObject.
        if (sessionData!= null && sessionData.contains("status") && sessionData.contains("data")){
            try {
                JSONObject json = new JSONObject(sessionData);
                int status = json.getInt("status");
                // Any status other than 1, for example 0, sends warning 10002 and clears
                // loginInProgress.
                if (status != 1) {
                    SdkUtil.logInfo("loginResult", "status != 1");
                    GWSDK.getInstance().callback.onWarning(10002, "登陆失败");
                    SdkConstants.loginInProgress = false;
                } else {
                    // The cache is cleared first so that keys from an earlier login do not survive
                    // alongside the new ones.
                    SdkConstants.cachedParams.clear();
                    JSONObject data = json.getJSONObject("data");
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        SdkConstants.cachedParams.put(key, data.getString(key));
                    }
                    // only the keys are logged, the values hold the session
                    SdkUtil.logDebug("loginResult userInfo:" + SdkConstants.cachedParams.keySet().toString());
                    // If data lacks the session key, get throws JSONException and the catch
                    // reports failure even though cachedParams has already been refilled.
                    String sessionValue = (String) data.get(SdkConstants.sessionKey);
                    SdkUtil.putPrefValue(this.activity, "sdkSession", sessionValue);
                    SdkConstants.loggedIn = true;
                    // onClick reads this flag to decide whether to report success and upload
                    // device info.
                    sessionStored = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                GWSDK.getInstance().callback.onWarning(10002, "登陆失败");
                SdkConstants.loginInProgress = false;
            }
        }else {
            GWSDK.getInstance().callback.onWarning(10002, "登陆失败");
            SdkConstants.loginInProgress = false;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == bindButtonId) {
            // The bind button hands off to the phone-binding step with type "1" and closes this
            // page.
            Intent intent = new Intent(activity,MainLoginActivity.class);
            intent.putExtra("activityTypeEnum","BindPhoneActivity");
            intent.putExtra("account",account);
            intent.putExtra("real_name",realName);
            intent.putExtra("type","1");
            activity.startActivity(intent);
            activity.finish();
        } else if (viewId == enterButtonId) {
            // Only realName "1" opens the identity-card step; in every case the enter button
            // closes this page.
            if (realName.equals("1")){
                Intent intent = new Intent(activity,MainLoginActivity.class);
                intent.putExtra("activityTypeEnum","IdCardActivity");
                intent.putExtra("account",account);
                intent.putExtra("real_name",realName);
                activity.startActivity(intent);
            }
            activity.finish();
        }
        // Success is reported only once handleLoginResult stored the session; otherwise it has
        // reported the failure, or there is no callback to report to.
        if (sessionStored) {
            GWSDK.getInstance().callback.onWarning(10003, "登陆成功");
            SdkConstants.loginInProgress = false;
            this.uploadUserInfo();
        }
    }

    public final void uploadUserInfo() {
        // TreeMap keeps the keys in ascending order, so signParams always sees the same order for
        // the same parameter set.
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // The session comes from the cache filled by handleLoginResult, so this depends on that
        // call having succeeded.
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("os", "Android");
        String deviceModel = SdkUtil.getDeviceModel();
        params.put("device", deviceModel);
        String uuid = SdkUtil.getOrCreateUuid(this.activity);
        params.put("uuid", uuid);
        // The timestamp is in whole seconds, for example 1700000000123 ms becomes "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        String promoteCode = SdkConstants.cachedString;
        // The promote parameter is added only when a code is cached; otherwise it is left out of
        // both the request and the signature.
        if (promoteCode != null) {
            params.put("promote", promoteCode);
        }
        String appKey = SdkConstants.requestParams.get(SdkConstants.appKeyName);
        // The signature is computed over every parameter except "sign" itself, which is added
        // afterwards.
        String sign = SdkUtil.signParams(params, appKey);
        params.put("sign", sign);

        // The request runs on GWSDK.executor instead of the UI thread, and its response is
        // ignored.
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                SdkUtil.sendSignedRequest(ApiUrls.userDeviceUrl(), params, 3);
            }
        });
    }

    @Override
    public void bindViews() {
        // Ids are looked up by resource name at runtime; onClick compares clicked view ids against
        // these two fields.
        bindButtonId = ResourceUtil.getIdRes(this.activity, "btn_bind");
        enterButtonId = ResourceUtil.getIdRes(this.activity, "btn_enter");
        TextView accountText = this.activity.findViewById(ResourceUtil.getIdRes(this.activity, "tv_account"));
        TextView passwordText = this.activity.findViewById(ResourceUtil.getIdRes(this.activity, "tv_pwd"));
        Button bindButton = this.activity.findViewById(bindButtonId);
        bindButton.setOnClickListener(this);
        this.activity.findViewById(enterButtonId).setOnClickListener(this);
        // The back icon is hidden, so this page can only be left through the bind or enter button.
        this.activity.findViewById(ResourceUtil.getIdRes(this.activity, "iv_back")).setVisibility(View.GONE);
        String acText = ResourceUtil.getString(this.activity, "AcHasfixDesc");
        String pwText = ResourceUtil.getString(this.activity, "PWHasfixDesc");
        accountText.setText(acText+" "+account);
        passwordText.setText(pwText+" "+password);
        // In register mode "2" the bind button is hidden, which leaves enter as the only way
        // forward.
        if (SdkConstants.registerMode.equals("2")){
            bindButton.setVisibility(View.GONE);
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the default handling.
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void finish() {

    }
}
