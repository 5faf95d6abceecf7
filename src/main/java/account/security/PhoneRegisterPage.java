/*
 * Drives a phone-number login screen hosted by an Activity. bindViews looks up views by resource
 * name and routes every click through onClick. sendSmsCode and loginWithPhoneCode each build a
 * signed parameter map, send it on GWSDK.executor, and hop back to the UI thread to handle the
 * JSON reply. A successful login fills the shared SdkConstants.cachedParams, stores the account
 * locally, notifies the SDK and closes the Activity. attach must run before bindViews, because
 * every resource lookup needs the Activity.
 */
package account.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.SdkConstants;
import app.core.ApiUrls;
import app.bind.BindPage;
import app.forgetpwd.PrivacyPolicyDialog;
import app.prefs.AccountStore;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterPage implements BindPage, View.OnClickListener {

    public EditText phoneInput;
    public EditText codeInput;
    public TextView sendCodeView;
    public ImageView agreeCheckbox;
    /**
     * Seconds left before the code button is re-enabled; the value is also the button's label, so
     * it must be 60 when a countdown starts.
     */
    public int countdownSeconds = 60;
    public Timer countdownTimer; // 当前倒计时的Timer，页面销毁时取消
    /**
     * The view ids below are resolved in bindViews and compared against the clicked view's id in
     * onClick.
     */
    public int checkViewId;
    public int sendCodeViewId;
    public int protocolViewId;
    public int registerButtonId;
    public int loginViewId;
    public int registerLinkViewId;
    public int backViewId;
    /**
     * Drawable shown on agreeCheckbox while agreed is true; 0 means no image.
     */
    public int checkedIconRes;
    public String phoneEmptyToast;
    public String agreementToast;
    public String codeEmptyToast;
    /**
     * Reset to false by attach; must be true before loginWithPhoneCode will send a request.
     */
    public boolean agreed = false;
    public Activity activity;

    @Override
    public String getLayoutName() {
        return "register_phone_activity";
    }

    /**
     * Runs one tick per call: the task fires once after 1000 ms and then calls startCountdown
     * again while seconds remain, so a 60-second wait uses 60 short-lived Timers.
     */
    public final synchronized void startCountdown() { // 启动倒计时，线程安全

        // Only the newest Timer is kept in countdownTimer, so onDestroy can cancel only the
        // pending tick.
        final Timer timer = countdownTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); // 每个Timer只跑一次，结束其线程
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The decrement runs on the UI thread, so it never races with the label
                        // updates in sendSmsCode.
                        countdownSeconds--;

                        if (countdownSeconds > 0) {

                            sendCodeView.setText(countdownSeconds + "s");
                            // Example: the label shows 60s when the code is sent, then 59s after
                            // one second, and so on. The tick that reaches 0 takes the else branch
                            // instead of scheduling again.
                            startCountdown();
                        } else {
                            // 倒计时结束，启用按钮
                            String getCode = ResourceUtil.getString(activity, "getMsgCode");
                            sendCodeView.setEnabled(true);
                            sendCodeView.setText(getCode);
                            // Restores the starting value so the next successful sendSmsCode shows
                            // 60s again.
                            countdownSeconds = 60; // 重置倒计时
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Checks the inputs in order (phone, code, agreement) and stops at the first failure with a
     * toast. It then registers or logs in through the mobile endpoint and passes a success reply
     * to handleLoginResult.
     */
    public final void loginWithPhoneCode() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(activity, phoneEmptyToast, Toast.LENGTH_SHORT).show();
            return;
        }

        String msgCode = codeInput.getText().toString().trim();
        if (msgCode.isEmpty()) {
            Toast.makeText(activity, codeEmptyToast, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!agreed) {
            // 提示未同意协议
            Toast.makeText(activity, agreementToast, Toast.LENGTH_SHORT).show();
            return;
        }

        // 构造请求参数
        final TreeMap<String, String> params = new TreeMap<String, String>();
        // The TreeMap keeps the keys in sorted order for whatever signParams iterates. The app id
        // comes from the static request parameters.
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // The session comes from cachedParams, which handleLoginResult replaces after a login; it
        // may be null before any login.
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("mobile", phone);
        params.put("code", msgCode);
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed before "sign" is inserted, so it covers every other entry but
        // not itself.
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

        // 显示加载对话框
        LoadingDialog.showOnUiThread(activity,"");

        // The network call runs off the UI thread, because sendSignedRequest blocks until a
        // response or null.
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                // 发送请求
                String response = SdkUtil.sendSignedRequest(
                        ApiUrls.registerMobileUrl(),
                        params,
                        1
                );
                // The dialog is dismissed whatever the outcome. A null or unrecognised response
                // produces no toast or other feedback.
                LoadingDialog.dismissDialog();
                // 响应中含账号密码，日志只记录是否收到
                SdkUtil.logDebug("URLQUICK:", response != null ? "received" : null);
                // 处理响应
                if (response != null && response.contains("status") && response.contains("data")) {
                    // Views, toasts and Activity navigation must be touched on the UI thread, so
                    // JSON handling moves back there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(response);
                                String message = json.optString("message");
                                JSONObject data = json.optJSONObject("data");

                                // 登录成功处理
                                if (json.optInt("status") == 1) {

                                    // Runs first so cachedParams and the saved session are current
                                    // before the account is stored and listeners are notified.
                                    handleLoginResult(response);
                                    if (GWSDK.getInstance().callback != null) {
                                        GWSDK.getInstance().callback.onWarning(10003, "登陆成功");
                                    }
                                    // Clears the flag only on success; the failure branch below
                                    // leaves it unchanged.
                                    SdkConstants.loginInProgress = false;

                                    String realName = data.optString("real_name");
                                    String account = data.optString("account");
                                    String password = data.optString("password");


                                    // 保存账号信息
                                    AccountStore.saveAccount(activity, account, password);
                                    // Both account stores receive the same account and password
                                    // returned by the server.
                                    app.sdk.core.AccountStore.saveAccount(activity, account, password);

                                    // 通知登录成功
                                    JSONObject loginObject = new JSONObject();
                                    loginObject.put("account", account);
                                    loginObject.put("method", "account");
                                    loginObject.put("platform", "yoxido");
                                    loginObject.put("isSuccess", 1);
                                    // The listener receives a JSON string with the account, the
                                    // login method and an isSuccess value of 1.
                                    GWSDK.getInstance().notifyRegister(activity, loginObject.toString());

                                    // 处理实名认证
                                    if (realName.equals("1")) {
                                        // A real_name of "1" opens the ID-card screen through
                                        // MainLoginActivity before this Activity finishes; any
                                        // other value skips it.
                                        Intent intent = new Intent(activity, MainLoginActivity.class);
                                        intent.putExtra("activityTypeEnum","IdCardActivity");
                                        intent.putExtra("account", "");
                                        intent.putExtra("real_name", realName);
                                        activity.startActivity(intent);
                                    }

                                    // Called in both branches of the real-name check, so the page
                                    // closes after every successful login.
                                    activity.finish();
                                } else {
                                    // Any status other than 1 only shows the server's message; the
                                    // form stays filled in so the user can retry.
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Flips the agreement flag and swaps the checkbox image to match. The image is set from the
     * old value before the flag is inverted.
     */
    @SuppressLint("ResourceType")
    public final void toggleAgreement() {
        if (!agreed) {

            agreeCheckbox.setImageResource(checkedIconRes);
        } else {

            // Resource id 0 clears the image, so the unchecked state shows nothing.
            agreeCheckbox.setImageResource(0);
        }
        agreed = !agreed;
    }

    @Override
    public void onClick(View view) {
        // Each branch compares against ids resolved in bindViews. The four navigation branches
        // open MainLoginActivity with a screen name in "activityTypeEnum" and close this page.
        int id = view.getId();

        if (id == sendCodeViewId) {

            sendSmsCode();
        } else if (id == checkViewId) {

            toggleAgreement();
        } else if (id == registerLinkViewId) {

            Intent intent = new Intent(activity, MainLoginActivity.class);
            intent.putExtra("activityTypeEnum","RegisterActivity");
            activity.startActivity(intent);
            activity.finish();

        } else if (id == loginViewId) {

            Intent intent = new Intent(activity, MainLoginActivity.class);
            intent.putExtra("activityTypeEnum","AccountLoginActivity");
            activity.startActivity(intent);
            activity.finish();

        } else if (id == protocolViewId) {

            // 显示隐私政策弹窗
            new PrivacyPolicyDialog(activity).show();

            // 局部设置：自动勾选协议
            agreeCheckbox.setImageResource(checkedIconRes);
            // Opening the policy sets agreement directly rather than toggling it, so tapping it
            // again never unchecks the box.
            agreed = true;
        } else if (id == registerButtonId) {

            loginWithPhoneCode();
        } else if (id == backViewId) {

            Intent intent = new Intent(activity, MainLoginActivity.class);
            intent.putExtra("activityTypeEnum","MainActivity");
            activity.startActivity(intent);
            activity.finish();

        }
    }

    /**
     * Turns a success reply into session state. It copies every field of "data" into cachedParams,
     * saves the session under "sdkSession" and marks the SDK as logged in. It returns early,
     * changing nothing, when no SDK callback is registered.
     */
    public void handleLoginResult(String result) {
        // 检查SDK监听器是否已初始化
        if (GWSDK.getInstance().callback == null) {
            SdkUtil.logInfo("loginResult", "mSdkListener is null");
            return;
        }

        // A reply missing either word goes to the else branch and is reported as a failed login.
        if (result != null && result.contains("status") && result.contains(   "data")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");

                // A non-1 status only logs; unlike the else branch below, it sends no warning and
                // leaves loginInProgress unchanged.
                if (status != 1) {
                    SdkUtil.logInfo("loginResult", "status != 1");
                    return;
                }

                // 处理用户信息数据
                SdkConstants.cachedParams.clear();
                // cachedParams was emptied just above, so keys from an earlier login never survive
                // alongside the new ones.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                Iterator<String> keys = dataObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value is stored as a string, so later requests read the session and
                    // other fields as text.
                    SdkConstants.cachedParams.put(key, dataObject.getString(key));
                }
                // 用户信息含密码，日志只记录字段名
                SdkUtil.logDebug("loginResult userInfo:" + SdkConstants.cachedParams.keySet().toString());

                // 保存会话信息
                SdkUtil.putPrefValue(activity, "sdkSession",
                        (String) dataObject.get(SdkConstants.sessionKey));
                // Set only after the session has been written, so a parse error leaves loggedIn
                // unchanged.
                SdkConstants.loggedIn = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 响应无效，通知登录失败
            GWSDK.getInstance().callback.onWarning(10002, "登陆失败");
            // Only a malformed reply reaches this branch and resets the in-progress flag here.
            SdkConstants.loginInProgress = false;
        }
    }

    @Override
    public void readArguments() {
        // 手机号登录页面不需要读取参数

    }

    @Override
    public void finish() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 无需处理activity结果

    }

    /**
     * Cancels only the most recent Timer; a tick that has already posted its UI Runnable can still
     * run and schedule another.
     */
    @Override
    public void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 无需处理按键事件
        return false;
    }

    @Override
    public void attach(Activity activity) {
        // 绑定activity并重置协议勾选状态
        this.activity = activity;
        // Each attach starts with the agreement unchecked, matching the empty checkbox image.
        this.agreed = false;
    }

    /**
     * Requests an SMS code for the typed phone number. It needs only a non-empty phone, not the
     * agreement. On status 1 it starts the countdown and moves focus to the code field.
     */
    public final void sendSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(activity, phoneEmptyToast, Toast.LENGTH_SHORT).show();
            return;
        }

        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        // Marks the request as an SMS code for the quick-login scene, sent to the number in
        // "target".
        params.put("way", "sms");
        params.put("target", phone);
        params.put("scene", "quick_login");
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

        // 显示加载对话框
        LoadingDialog.showOnUiThread(activity,"");
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = SdkUtil.sendSignedRequest(
                        ApiUrls.securityCodeUrl(),
                        params,
                        1
                );
                LoadingDialog.dismissDialog();

                SdkUtil.logDebug("YXD Phone REGISTER:", result);
                if (result != null && result.contains("status") && result.contains("data")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String message = jsonObject.optString("message");

                                // 显示提示信息
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                // The server message is shown on every parsed reply; only status 1
                                // disables the button and starts the countdown.
                                if (jsonObject.optInt("status") == 1) {
                                    // 发送成功，开始倒计时并启用验证码输入框
                                    sendCodeView.setEnabled(false);
                                    sendCodeView.setText(countdownSeconds + "s");
                                    startCountdown();
                                    // Makes the code field focusable before requesting focus,
                                    // since requestFocus has no effect on a view that cannot take
                                    // focus.
                                    codeInput.setFocusable(true);
                                    codeInput.setFocusableInTouchMode(true);
                                    codeInput.requestFocus();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Caches toast texts and the checked icon, resolves every view id by name from the current
     * layout, then registers this object as the single click listener.
     */
    @Override
    public void bindViews() {

        phoneEmptyToast = ResourceUtil.getString(activity, "pleaseEnterMobileNumDesc");
        agreementToast = ResourceUtil.getString(activity, "qgxzcxyhyszc");
        codeEmptyToast = ResourceUtil.getString(activity, "getMsgCode");
        checkedIconRes = ResourceUtil.getDrawableId(activity, "sdk_gou");

        // Ids for the phone and code inputs stay local, because onClick never needs to match them.
        int phone_input_id = ResourceUtil.getViewId(activity, "et_phone");
        sendCodeViewId = ResourceUtil.getViewId(activity, "tv_code");
        int verify_box_id = ResourceUtil.getViewId(activity, "et_code");
        checkViewId = ResourceUtil.getViewId(activity, "iv_check");
        protocolViewId = ResourceUtil.getViewId(activity, "tv_p");
        registerButtonId = ResourceUtil.getViewId(activity, "btn_resgister");
        loginViewId = ResourceUtil.getViewId(activity, "tv_login");
        registerLinkViewId = ResourceUtil.getViewId(activity, "tv_reister");
        backViewId = ResourceUtil.getViewId(activity, "iv_back");

        // 初始化视图
        phoneInput = activity.findViewById(phone_input_id);
        // findViewById returns null for any id missing from the layout, which would fail in the
        // listener calls below.
        codeInput = activity.findViewById(verify_box_id);
        sendCodeView = activity.findViewById(sendCodeViewId);
        agreeCheckbox = activity.findViewById(checkViewId);
        TextView protocolView = activity.findViewById(protocolViewId);
        Button registerButton = activity.findViewById(registerButtonId);
        TextView loginView = activity.findViewById(loginViewId);
        TextView registerLinkView = activity.findViewById(registerLinkViewId);
        View backView = activity.findViewById(backViewId);

        // All seven clickable views share this listener, so onClick tells them apart only by id.
        sendCodeView.setOnClickListener(this);
        agreeCheckbox.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginView.setOnClickListener(this);
        registerLinkView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }
}
