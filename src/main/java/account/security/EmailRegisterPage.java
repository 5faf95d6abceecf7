/*
 * Drives an email sign-up screen hosted by an Activity: bindViews looks up strings and views by
 * resource name and routes every wired view's clicks to onClick, which dispatches on view id. The
 * get-code button sends a signed quick_login code request on GWSDK.executor and, on status 1,
 * disables itself and runs a one-second countdown held in countdown and countdownTimer. Submitting
 * checks the email, the code and the agreement flag, then sends a signed registration request. On
 * status 1 it stores the returned data in SdkConstants.cachedParams, saves the account, notifies
 * GWSDK and closes the screen. attach must run before bindViews, and bindViews before any click,
 * since later steps read activity and the fields bindViews fills.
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

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.forgetpwd.PrivacyPolicyDialog;
import app.bind.BindPage;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;
import app.prefs.AccountStore;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterPage implements BindPage, View.OnClickListener {

    public String getCodeText;
    public String emailEmptyTip;
    public String codeEmptyTip;
    public String agreeTip;
    public Activity activity;
    public EditText emailInput;
    public EditText codeInput;
    /**
     * Get-code TextView that also shows the countdown: "Ns" while disabled, getCodeText once
     * re-enabled.
     */
    public TextView codeButton;
    /**
     * Seconds left before another code can be requested. The send path shows 60, each tick lowers
     * it by one, and reaching 0 restores 60.
     */
    public int countdown = 60;
    // The Timer of the pending tick; onDestroy cancels it.
    public Timer countdownTimer;
    /**
     * Whether the terms were accepted; submitRegister refuses to send while this is false. Set by
     * toggleAgreement and by opening the privacy dialog.
     */
    public boolean agreed = false;

    public ImageView checkImage;

    /**
     * View ids resolved by name in bindViews and compared in onClick; they stay 0 until bindViews
     * runs.
     */
    public int backId;
    public int getCodeId;
    public int checkId;
    public int privacyId;
    public int registerBtnId;
    public int loginId;
    public int registerLinkId;
    /**
     * Drawable id shown in checkImage while agreed is true.
     */
    public int checkIcon;


    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        // Resetting here makes every attach start with the box unchecked, matching checkImage,
        // which bindViews does not set.
        this.agreed = false;

    }

    @Override
    public void readArguments() {

    }

    @Override
    public void bindViews() {

        // Texts are read once here and reused by the Toasts and the countdown reset.
        emailEmptyTip = ResourceUtil.getString(activity, "enterEmailAddrDesc");
        agreeTip = ResourceUtil.getString(activity, "qgxzcxyhyszc");
        codeEmptyTip = ResourceUtil.getString(activity, "enterMsgCode");
        getCodeText = ResourceUtil.getString(activity, "getMsgCode");
        checkIcon = ResourceUtil.getDrawable(activity, "sdk_gou");

        int emailInputId = ResourceUtil.getId(activity, "et_phone");
        getCodeId = ResourceUtil.getId(activity, "tv_code");
        int codeInputId = ResourceUtil.getId(activity, "et_code");
        checkId = ResourceUtil.getId(activity, "iv_check");
        privacyId = ResourceUtil.getId(activity, "tv_p");
        registerBtnId = ResourceUtil.getId(activity, "btn_resgister");
        loginId = ResourceUtil.getId(activity, "tv_login");
        registerLinkId = ResourceUtil.getId(activity, "tv_reister");
        backId = ResourceUtil.getId(activity, "iv_back");
        TextView titleTv = activity.findViewById(ResourceUtil.getId(activity, "tv_bindemail"));

        emailInput = activity.findViewById(emailInputId);
        codeInput = activity.findViewById(codeInputId);
        codeButton = activity.findViewById(getCodeId);
        checkImage = activity.findViewById(checkId);
        TextView privacyText = activity.findViewById(privacyId);
        Button registerBtn = activity.findViewById(registerBtnId);
        TextView loginText = activity.findViewById(loginId);
        TextView registerLinkText = activity.findViewById(registerLinkId);


        // Every listener is this page, so all clicks pass through onClick's id checks.
        codeButton.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginText.setOnClickListener(this);
        registerLinkText.setOnClickListener(this);

        activity.findViewById(backId).setOnClickListener(this);
    }

    @Override
    public void finish() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Null until the first successful code send starts a countdown.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public String getLayoutName() {
        return "register_email_activity";
    }

    public final void sendQuickLoginCode() {
        String email = emailInput.getText().toString().trim();

        if(email.isEmpty()) {
            Toast.makeText(activity, emailEmptyTip, Toast.LENGTH_SHORT).show();
            return;
        }

        // Anonymous TreeMap subclass whose initializer fills the map, so entries iterate in key
        // order. The sign is computed over this map after the other six entries are in and before
        // "sign" itself is added, so the signature never covers itself.
        TreeMap<String,String> params = new TreeMap<String,String>()
        {
            {
                put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
                put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
                put("way", "mail");
                put("target", email);
                put("scene", "quick_login");
                // Unix time in seconds: 1234567 ms gives "1234".
                put("time", String.valueOf(System.currentTimeMillis() / 1000));
                String sign = SdkUtil.signParams(this,SdkConstants.requestParams.get(SdkConstants.appKeyName));
                put("sign", sign);
            }
        };
        LoadingDialog.showOnUiThread(activity,"");
        // The request runs off the UI thread; Toasts and view changes are posted back through
        // runOnUiThread.
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendSignedRequest(ApiUrls.securityCodeUrl(), params, 1);
                LoadingDialog.dismissDialog();
                SdkUtil.logDebug("YXD Email REGISTER:",result);
                // Only a body containing both words is parsed; a null or other body ends with the
                // dialog closed and no message shown.
                if(result != null && result.contains("status") && result.contains("data")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONObject json = new JSONObject(result);
                                String message = json.optString("message");
                                Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                                int status = json.optInt("status");
                                // Only status 1 starts the countdown; any other status, or a
                                // missing one, which optInt reads as 0, just shows the server
                                // message.
                                if(status == 1){
                                    // Disabled, the button ignores clicks, so no further code
                                    // request can be sent until the countdown re-enables it at 0.
                                    codeButton.setEnabled(false);
                                    codeButton.setText(countdown + "s");
                                    startCountdown();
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
     * Turns a login-style response into SDK state. On status 1 the whole data object replaces
     * SdkConstants.cachedParams with string values, the session is saved to the sdkSession
     * preference and loggedIn is set. It returns at once if no GWSDK callback is set.
     */
    public void handleLoginResponse(String result) {

        if (GWSDK.getInstance().callback == null) {
            SdkUtil.logInfo("loginResult","mSdkListener is null");
            return;
        }

        if(result != null && result.contains("status") && result.contains("data")) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                if(status == 1) {
                    // Clearing first keeps keys from an earlier session out of the new one.
                    SdkConstants.cachedParams.clear();
                    JSONObject obj = json.getJSONObject("data");
                    String key;
                    Iterator<String> it = obj.keys();
                    while (it.hasNext()) {
                        key = it.next();
                        SdkConstants.cachedParams.put(key, obj.getString(key));
                    }
                    // Only the keys are logged; the values hold the session and password.
                    SdkUtil.logDebug("loginResult userInfo:" + SdkConstants.cachedParams.keySet().toString());

                    // If the session key is missing from "data", get throws JSONException. The
                    // catch below then skips saving the preference and setting loggedIn.
                    SdkUtil.putPrefValue(activity, "sdkSession", (String) obj.get(SdkConstants.sessionKey));

                    SdkConstants.loggedIn = true;
                    return;
                }
                // A parsed body with another status only logs; no callback warning is raised and
                // loginInProgress is left as it is.
                SdkUtil.logInfo("loginResult","status != 1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only a body lacking "status" or "data" reports 10002 and clears loginInProgress.
            GWSDK.getInstance().callback.onWarning(10002, "登陆失败");
            SdkConstants.loginInProgress = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == getCodeId) sendQuickLoginCode();
        else if (id == checkId) toggleAgreement();
        else if (id == registerLinkId) {
            // Each navigation opens MainLoginActivity with the target screen name in
            // activityTypeEnum, then finishes this activity.
            Intent it = new Intent(activity, MainLoginActivity.class);
            it.putExtra("activityTypeEnum", "RegisterActivity");
            activity.startActivity(it);
            activity.finish();
        } else if (id == loginId) {
            Intent it = new Intent(activity, MainLoginActivity.class);
            it.putExtra("activityTypeEnum", "AccountLoginActivity");
            activity.startActivity(it);
            activity.finish();
        } else if (id == privacyId) {
            // Opening the privacy policy also counts as agreement: it shows the check mark and
            // sets agreed, even if agreed was already true.
            new PrivacyPolicyDialog(activity).show();
            checkImage.setImageResource(checkIcon);
            agreed = true;
        } else if (id == registerBtnId) submitRegister();
        else if (id == backId) {
            Intent it = new Intent(activity, MainLoginActivity.class);
            it.putExtra("activityTypeEnum", "MainActivity");
            activity.startActivity(it);
            activity.finish();
        }
    }

    @SuppressLint("ResourceType")
    public final void toggleAgreement() {
        // Resource 0 clears the check mark, so the image always tracks agreed after the flip.
        if (!agreed) {
            checkImage.setImageResource(checkIcon);
        } else {
            checkImage.setImageResource(0);
        }
        agreed = !agreed;

    }

    // Ticks once a second, rescheduling itself until the countdown runs out.
    public final synchronized void startCountdown() {
        // Each tick uses a one-shot Timer, and the next tick is scheduled only from the UI-thread
        // run below. That gives one tick per second rather than a fixed-rate schedule. The tick
        // cancels its Timer, so the Timer's thread ends with it.
        final Timer timer = countdownTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Worked trace: the send path shows "60s"; the first tick makes 59 and
                        // schedules the next; the 60th tick reaches 0, re-enables the button with
                        // getCodeText and resets to 60, about 60 seconds in all.
                        countdown--;
                        if (countdown > 0) {
                            codeButton.setText(countdown + "s");
                            startCountdown();
                        } else {
                            codeButton.setEnabled(true);
                            codeButton.setText(getCodeText);
                            countdown = 60;
                        }
                    }
                });
            }
        }, 1000);
    }
    /**
     * Checks the email, then the code, then agreement, and shows only the first failing tip; the
     * request is built only when all three pass.
     */
    public final void submitRegister() {
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(activity, emailEmptyTip, Toast.LENGTH_SHORT).show();
            return;
        }

        String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(activity, codeEmptyTip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!agreed) {
            Toast.makeText(activity, agreeTip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Signed the same way as the code request, with email and code in place of the way, target
        // and scene entries.
        TreeMap<String,String> params = new TreeMap<String,String>()
        {
            {
                put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
                put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
                put("email", email);
                put("code", code);
                put("time", String.valueOf(System.currentTimeMillis() / 1000));
                String sign = SdkUtil.signParams(this,SdkConstants.requestParams.get(SdkConstants.appKeyName));
                put("sign", sign);
            }
        };
        LoadingDialog.showOnUiThread(activity,"");
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendSignedRequest(ApiUrls.registerEmailUrl(), params, 1);


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed on the UI thread before any parsing, so it
                        // closes whatever the response is.
                        LoadingDialog.dismissDialog();
                        // The response carries the account password, so its body is not logged.
                        SdkUtil.logDebug("URLEMAIL:", result == null ? null : "received " + result.length() + " chars");

                        // Any body lacking either word is ignored silently, leaving the screen
                        // open.
                        if(result != null && result.contains("status") && result.contains("data")) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String message = json.optString("message");
                                JSONObject data = json.optJSONObject("data");
                                int status = json.optInt("status");
                                if(status == 1){
                                    // handleLoginResponse parses the same body again and fills
                                    // cachedParams and the session preference before the account
                                    // is saved and GWSDK is notified.
                                    handleLoginResponse(result);
                                    if (GWSDK.getInstance().callback != null) {
                                        GWSDK.getInstance().callback.onWarning(10003, "登陆成功");
                                    }
                                    SdkConstants.loginInProgress = false;
                                    String realName = data.optString("real_name");
                                    String account = data.optString("account");
                                    String pwd = data.optString("password");
                                    // The account and password are saved through both AccountStore
                                    // classes.
                                    app.sdk.core.AccountStore.saveAccount(activity, account, pwd);
                                    AccountStore.saveAccount(activity, account, pwd);
                                    JSONObject loginObject = new JSONObject();
                                    loginObject.put("account", account);
                                    loginObject.put("method", "account");
                                    loginObject.put("platform", "yoxido");
                                    loginObject.put("isSuccess", 1);
                                    GWSDK.getInstance().notifyRegister(activity, loginObject.toString());
                                    // A real_name of "1" also opens IdCardActivity with an empty
                                    // account; in either case this screen finishes.
                                    if(realName.equals("1")){
                                        Intent it = new Intent(activity,MainLoginActivity.class);
                                        it.putExtra("activityTypeEnum","IdCardActivity");
                                        it.putExtra("account","");
                                        it.putExtra("real_name",realName);
                                        activity.startActivity(it);
                                    }
                                    activity.finish();
                                }else{
                                    // On a non-1 status the server message is shown and the user
                                    // stays on the form to retry.
                                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A JSONException from parsing or from building loginObject is
                                // only printed, and the screen stays open.
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }
        });

    }
}
