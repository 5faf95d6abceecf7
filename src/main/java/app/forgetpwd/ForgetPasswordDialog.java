/*
 * Runs a password reset inside one full-screen dialog, in this order: account name plus image
 * captcha, a choice of bound phone or email, the code sent there, and a new password, ending on a
 * success screen. Each step is a separately inflated view, and exactly one of them is placed in
 * contentLayout at a time. Every server call builds a sorted parameter map ending in a sign entry
 * and sends it on the shared executor. The JSON reply is then handled on the UI thread of the
 * Activity held in context. Values taken from earlier replies (captchaId, userId, mobile, email,
 * account, verifyCode) stay in fields and feed the later requests, so the steps only work in
 * order. A self-rescheduling Timer drives the resend countdown, and static accessors at the end
 * read or set single fields.
 */
package app.forgetpwd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivan.sdk.GWSDK;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码弹窗
 * */
public class ForgetPasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * Labels and messages filled from string resources in initViews; they stay null until onCreate
     * has run.
     */
    public String accountHint;
    public String getCodeLabel;
    public String phoneBindHint;
    public String accountEmptyMsg;
    public String enterNewPwdMsg;
    public String sendCodeHint;//发送验证码提示
    public String pwdMismatchMsg;
    public String verifyHint;
    public String bindHint;
    /**
     * Set from the captcha reply's data.id and sent as captcha_id by verifyAccount, so each
     * refreshed image replaces the id the typed code is checked against, while the typed text
     * itself is kept.
     */
    public String captchaId;//验证码id

    /**
     * Must be an Activity: onCreate and every request callback cast it to Activity, to read the
     * display size and to post work back to the UI thread.
     */
    public Context context;
    /**
     * Trimmed account text, set by verifyAccount before its checks; resetPassword sends it and the
     * new-password step shows it.
     */
    public String account;//用户账号
    /**
     * Shared by sendVerifyCode, which shows the current value, and scheduleTick, which counts it
     * down and resets it to 60 when it reaches 0.
     */
    public int countdown = 60;//获取验证码倒计时
    public Timer countdownTimer;//当前倒计时的Timer，弹窗关闭时取消
    /**
     * Resource ids resolved by name in initViews and compared against the clicked view's id in
     * onClick; if two resolved to the same value, the earlier branch there would win.
     */
    public int closeButtonId;//关闭按钮
    public int captchaImageId;//验证码图片
    public int okButtonId;//确定按钮
    public int bindPhoneId;//绑定手机
    public int bindEmailId;//绑定邮箱
    public int sendCodeId;
    public int nextButtonId;
    public int backButtonId;//返回按钮
    public int newOkButtonId;//确认修改密码按钮

    public String mobile;//手机号
    public String email;//邮箱
    /**
     * From the find-user reply; sent as target when a code is requested and as user_id when it is
     * checked.
     */
    public String userId;//用户账号id
    /**
     * Either "sms" or "mail", as passed to sendVerifyCode; the resend control reuses whichever was
     * last requested.
     */
    public String codeWay = "sms";//验证码发送方式，重新发送时沿用

    /**
     * Container for the current step; every step change calls removeAllViews and then addView, so
     * only one step view is attached at a time.
     */
    public LinearLayout contentLayout;

    /**
     * Step views inflated once in initViews and reused, so a step view keeps its typed text and
     * visibility when it is added again.
     */
    public View codeView;
    public View sendCodeView;
    public View newPwdView;
    public View successView;
    /**
     * Step indicators in the root layout; their text color is switched as the flow moves to the
     * next step.
     */
    public TextView accountText;
    public TextView codeText;
    public TextView newPwdText;


    public ImageView captchaImage;
    public EditText accountInput;
    public EditText captchaInput;

    public TextView bindPhoneText;
    public TextView bindEmailText;
    public LinearLayout bindPhoneLayout;
    public LinearLayout bindEmailLayout;
    public TextView noBindText;

    public TextView sendPhoneText;
    public TextView sendCodeText;
    public EditText sendCodeInput;
    /**
     * Code typed on the check step; resetPassword sends this same value as code.
     */
    public String verifyCode;

    public TextView newAccountText;
    public EditText newPwdInput;
    public EditText confirmPwdInput;


    /**
     * Uses the dialog style whose resource id is looked up by name at runtime.
     */
    public ForgetPasswordDialog(Context context) {
        this(context, ResourceUtil.getStyleId(context, "activity_dialog"));
        this.context = context;
    }

    /**
     * Takes the theme id directly; the context passed here must still be an Activity for onCreate
     * to work.
     */
    public ForgetPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key does not close the dialog; only the close button and the success screen's
        // back button call cancel.
        setCancelable(false);
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "yx_forget_include"), null);
        setContentView(rootView);

        // The dialog window is sized to the full width and height of the Activity's default
        // display, in pixels, so it covers the screen.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.height = d.getHeight(); // 高度设置为屏幕
        lp.width = d.getWidth(); // 宽度设置为屏幕
        dialogWindow.setAttributes(lp);


        // Builds all step views and shows the account step before the captcha request starts.
        initViews(layoutInflater, rootView);

        // Must follow initViews, because the asynchronous reply sets its bitmap on captchaImage.
        loadCaptcha();//加载验证码

    }

    /**
     * 初始化各步骤界面，并显示账号输入界面
     */
    public final void initViews(LayoutInflater layoutInflater, View rootView) {
        // Strings, layouts and ids below are looked up through ResourceUtil by resource name, so
        // renaming a resource in the project breaks the matching lookup.
        bindHint = ResourceUtil.getString(context, "yxghmDesc");
        sendCodeHint = ResourceUtil.getString(context, "sendOneMsgDesc");
        pwdMismatchMsg = ResourceUtil.getString(context, "mimabuyizhi");
        enterNewPwdMsg = ResourceUtil.getString(context, "enterNewPWDesc");
        accountEmptyMsg = ResourceUtil.getString(context, "enterYouLoginACDesc");
        verifyHint = ResourceUtil.getString(context, "enterYanzhengInfo");
        getCodeLabel = ResourceUtil.getString(context, "getMsgCode");
        phoneBindHint = ResourceUtil.getString(context, "mibaoPhoneDesc");
        accountHint = ResourceUtil.getString(context, "youAccountDesc");

        // The five step layouts are inflated without a parent; accountView is kept only locally,
        // through its child views and its listeners.
        View accountView = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "forget_pwd_account_dialog"), null);
        codeView = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "forget_code_dialog"), null);
        newPwdView = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "forget_new_pwd_dialog"), null);
        sendCodeView = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "forget_send_code_dialog"), null);
        successView = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "forget_new_pwd_success_dialog"), null);

        // Ids that onClick compares against are stored in fields, while ids used only for finding
        // views stay local.
        closeButtonId = ResourceUtil.getId(context, "iv_close");
        int accountTextId = ResourceUtil.getId(context, "tv_account");
        int codeTextId = ResourceUtil.getId(context, "tv_code");
        int newPwdTextId = ResourceUtil.getId(context, "tv_new_pwd");
        captchaImageId = ResourceUtil.getId(context, "iv_code");
        int accountInputId = ResourceUtil.getId(context, "et_account");
        int codeInputId = ResourceUtil.getId(context, "et_code");
        okButtonId = ResourceUtil.getId(context, "btn_ok");

        bindPhoneId = ResourceUtil.getId(context, "ll_bind_phone");
        bindEmailId = ResourceUtil.getId(context, "ll_bind_email");
        int bindPhoneTextId = ResourceUtil.getId(context, "tv_bindphone");
        int bindEmailTextId = ResourceUtil.getId(context, "tv_bindemail");
        int noBindTextId = ResourceUtil.getId(context, "tv_no_bind");

        int sendPhoneTextId = ResourceUtil.getId(context, "tv_sendphone");
        sendCodeId = ResourceUtil.getId(context, "tv_send_code");
        nextButtonId = ResourceUtil.getId(context, "btn_next");
        int sendCodeInputId = ResourceUtil.getId(context, "et_send_code");

        int newAccountTextId = ResourceUtil.getId(context, "tv_new_account");
        int newPwdInputId = ResourceUtil.getId(context, "et_new_pwd");
        int confirmPwdInputId = ResourceUtil.getId(context, "et_new_pwd2");
        newOkButtonId = ResourceUtil.getId(context, "btn_new_ok");

        backButtonId = ResourceUtil.getId(context, "btn_pwd_back");


        // Root-level views are found on rootView, but step views must be found on their own
        // inflated view, because they are not attached to rootView when this runs.
        contentLayout = rootView.findViewById(ResourceUtil.getId(context, "ll_content"));
        accountText = rootView.findViewById(accountTextId);
        codeText = rootView.findViewById(codeTextId);
        newPwdText = rootView.findViewById(newPwdTextId);
        ImageView closeButton = rootView.findViewById(closeButtonId);
        captchaImage = accountView.findViewById(captchaImageId);
        accountInput = accountView.findViewById(accountInputId);
        captchaInput = accountView.findViewById(codeInputId);

        sendPhoneText = sendCodeView.findViewById(sendPhoneTextId);

        sendCodeText = sendCodeView.findViewById(sendCodeId);
        Button nextButton = sendCodeView.findViewById(nextButtonId);
        sendCodeInput = sendCodeView.findViewById(sendCodeInputId);

        newAccountText = newPwdView.findViewById(newAccountTextId);
        newPwdInput = newPwdView.findViewById(newPwdInputId);
        confirmPwdInput = newPwdView.findViewById(confirmPwdInputId);
        Button newOkButton = newPwdView.findViewById(newOkButtonId);

        bindPhoneText = codeView.findViewById(bindPhoneTextId);
        bindEmailText = codeView.findViewById(bindEmailTextId);
        bindPhoneLayout = codeView.findViewById(bindPhoneId);
        bindEmailLayout = codeView.findViewById(bindEmailId);
        noBindText = codeView.findViewById(noBindTextId);


        // Every clickable control shares this dialog as its listener; onClick tells them apart by
        // view id.
        closeButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        accountView.findViewById(okButtonId).setOnClickListener(this);

        bindPhoneLayout.setOnClickListener(this);
        bindEmailLayout.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        newOkButton.setOnClickListener(this);

        successView.findViewById(backButtonId).setOnClickListener(this);

        // Starts the flow on the account step; later steps are added by the request callbacks and
        // by onClick.
        contentLayout.removeAllViews();
        contentLayout.addView(accountView);

    }

    @Override
    public void onClick(View view) {
        // Routes a click by the resolved id fields; ids that match no branch do nothing.
        int viewId = view.getId();
        if (viewId == closeButtonId) {
            this.cancel();
        } else if (viewId == captchaImageId) {
            loadCaptcha();
        } else if (viewId == okButtonId) {// 点击确定按钮

            // The keyboard is hidden before each request so the next step or toast is not covered;
            // a missing input service is skipped.
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏软键盘
            }

            verifyAccount();//验证账号
        } else if (viewId == bindPhoneId) {//绑定手机
            // Shows the code-entry step before the send request returns, so it appears even if
            // sending fails.
            contentLayout.removeAllViews();
            contentLayout.addView(sendCodeView);//显示发送验证码界面

            // The phone and email paths show the same text built from the bound phone number or
            // email, then ask the server to send a code.
            sendPhoneText.setText(bindHint + mobile + sendCodeHint);

            // Also stores "sms" in codeWay, so the resend control repeats the same method.
            sendVerifyCode("sms");
        } else if (viewId == sendCodeId) {//重新发送验证码
            // Reachable only while sendCodeText is enabled; a successful send disables it until
            // the countdown reaches 0.
            sendVerifyCode(codeWay);
        } else if (viewId == nextButtonId) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏软键盘
            }
            checkCode();//检查code
        } else if (viewId == newOkButtonId) { //重置密码确认按钮
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏软键盘

            }
            resetPassword();
        } else if (viewId == backButtonId) {
            this.cancel();
        } else if (viewId == bindEmailId) {
            // Email path, mirroring the phone branch but with "mail" as the way.
            contentLayout.removeAllViews();
            contentLayout.addView(sendCodeView);

            sendPhoneText.setText(bindHint + email + sendCodeHint);

            sendVerifyCode("mail");
        }
    }

    /**
     * The dialog is not shown again once dismissed, so its countdown ends here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Null until the first successful send; only the newest pending Timer is held here, and
        // that is the one a running chain is waiting on.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 验证用户输入的验证码
     * */
    public final void checkCode() {
        // Stored in the field before the request, so resetPassword later sends the code that was
        // last checked.
        verifyCode = sendCodeInput.getText().toString().trim();

        // An empty or all-space code only shows a toast; no request is sent.
        if (verifyCode.isEmpty()) {
            Toast.makeText(context, verifyHint, Toast.LENGTH_SHORT).show();
        } else {

            // TreeMap keeps the keys sorted, and the sign entry is computed over every entry added
            // before it with the app key, so it has to be put last. The time is in whole seconds,
            // for example 1234567890123 ms becomes "1234567890".
            TreeMap<String, String> params = new TreeMap<>();
            params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
            params.put("user_id", userId);
            params.put("code", verifyCode);
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
            //noinspection Convert2Lambda
            GWSDK.executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String response = SdkUtil.sendSignedRequest(ApiUrls.securityCheckUrl(), params, 1);

                    SdkUtil.logDebug("URLCODECHECK:", response);

                    ((Activity) getActivityContext(ForgetPasswordDialog.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses any loading dialog before the reply is examined, whatever
                            // the reply holds.
                            LoadingDialog.dismissDialog();
                            // A reply lacking either the text "status" or "data" is dropped with
                            // no message, and so is one that fails to parse as JSON, apart from
                            // the printed stack trace.
                            if (response != null && response.contains("status") && response.contains("data")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String msg = jsonObject.optString("message");
                                    int status = jsonObject.optInt("status");

                                    // Status 1 moves the flow to the new-password step; any other
                                    // status only shows the server's message and stays on this
                                    // step.
                                    if (status == 1) {
                                        contentLayout.removeAllViews();

                                        // Marks the code step as done and highlights the
                                        // new-password step.
                                        codeText.setTextColor(Color.parseColor("#04554d"));
                                        newPwdText.setTextColor(Color.WHITE);
                                        contentLayout.addView(newPwdView);//显示更换密码

                                        newAccountText.setText(accountHint + account);

                                    } else {
                                        Toast.makeText(getActivityContext(ForgetPasswordDialog.this), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });

                }
            });


        }
    }

    /**
     * 重置密码
     * */
    public final void resetPassword() {
        // Both fields are trimmed, so outer spaces are dropped: "abc " and "abc" both become "abc"
        // and count as matching.
        String newPwd = newPwdInput.getText().toString().trim();
        String pwd = confirmPwdInput.getText().toString().trim();

        // Either field empty shows the enter-password message; the mismatch check runs only when
        // both have text.
        if (newPwd.isEmpty() | pwd.isEmpty()) {
            Toast.makeText(context, enterNewPwdMsg, Toast.LENGTH_SHORT).show();
        } else if (!newPwd.equals(pwd)) {
            Toast.makeText(context, pwdMismatchMsg, Toast.LENGTH_SHORT).show();
        } else {

            TreeMap<String, String> params = new TreeMap<>();
            params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
            // Identifies the user by the account text and the code checked earlier, not by userId.
            params.put("code", verifyCode);
            params.put("account", account);
            params.put("password", newPwd);
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

            // Stays visible until the UI-thread callback below dismisses it, whatever the reply
            // holds.
            LoadingDialog.showLoading(context, "Loading...");

            //noinspection Convert2Lambda
            GWSDK.executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String response = SdkUtil.sendSignedRequest(ApiUrls.resetPasswordUrl(), params, 1);
                    
                    SdkUtil.logDebug("URLRESET:", response);
                    
                    ((Activity) getActivityContext(ForgetPasswordDialog.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissDialog();
                            if (response != null && response.contains("status") && response.contains("data")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String msg = jsonObject.optString("message");
                                    jsonObject.optJSONObject("data");
                                    int status = jsonObject.optInt("status");
                                    // Only status 1 shows the success step; otherwise the server's
                                    // message is shown and the password fields keep their text.
                                    if (status == 1) {

                                        contentLayout.removeAllViews();
                                        // The success step's back button cancels the dialog.
                                        contentLayout.addView(successView);//显示修改成功界面

                                    } else {
                                        Toast.makeText(getActivityContext(ForgetPasswordDialog.this), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Runs one tick of the resend countdown. Each tick schedules the next one from the UI thread,
     * so there is one pending TimerTask at a time per chain, each on a new Timer that the tick
     * cancels, so its thread ends; closing the dialog cancels the pending one. The value goes
     * from 60 down to 1 on screen; when it reaches 0 the control is re-enabled, relabelled and
     * reset to 60 for the next send.
     */
    public final synchronized void scheduleTick() {
        // Each tick makes a new Timer and stores it, so onStop cancels whichever tick is pending
        // at the time.
        final Timer timer = countdownTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ((Activity) getActivityContext(ForgetPasswordDialog.this)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Runs on the UI thread, so it does not race with sendVerifyCode reading
                        // countdown. Trace: sendVerifyCode shows "60s", the first tick shows
                        // "59s", and so on until the tick that takes 1 to 0 re-enables the
                        // control.
                        countdown--;
                        if (countdown > 0) {
                            sendCodeText.setText(countdown + "s");
                            scheduleTick();
                        } else {
                            sendCodeText.setEnabled(true);
                            sendCodeText.setText(getCodeLabel);
                            countdown = 60;
                        }
                    }
                });
            }
        }, 1000);//延迟一秒才开始回调
    }

    /**
     * 发送验证码
     * */
    public final void sendVerifyCode(String way) {
        // Saved before the request, so a resend reuses this way even if this send fails.
        codeWay = way;
        TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // Unlike the other requests, this one also sends the session value cached in cachedParams.
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("way", way);
        // The phone number or email itself is not sent; only way and userId say where the code
        // goes.
        params.put("target", userId);
        params.put("scene", "password_reset");
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = SdkUtil.sendSignedRequest(ApiUrls.securityCodeUrl(), params, 1);
                
                SdkUtil.logDebug("URLREGISTER:", response);
                
                // The reply check runs on the background thread here, and this request shows no
                // loading dialog.
                if (response != null && response.contains("status") && response.contains("data")) {
                    ((Activity) getActivityContext(ForgetPasswordDialog.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.optString("message");
                                int status = jsonObject.optInt("status");
                                // The server's message is shown whether or not the send succeeded.
                                Toast.makeText(getActivityContext(ForgetPasswordDialog.this), msg, Toast.LENGTH_SHORT).show();
                                if (status == 1) {
                                    // On success the control is disabled and labelled with the
                                    // current countdown, normally 60, before the first tick is
                                    // scheduled.
                                    sendCodeText.setEnabled(false);
                                    sendCodeText.setText(countdown + "s");
                                    scheduleTick();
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
     * 请求验证码
     * */
    public final void loadCaptcha() {
        // Only the app id, time and sign are sent; each call, whether from onCreate or from
        // tapping the image, fetches a new captcha.
        TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = SdkUtil.sendSignedRequest(ApiUrls.captchaUrl(), params, 1);

                SdkUtil.logDebug("URLCAPTCHA:", response);

                if (response != null && response.contains("status") && response.contains("data")) {
                    ((Activity) getActivityContext(ForgetPasswordDialog.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.optString("message");
                                JSONObject data = jsonObject.optJSONObject("data");
                                int status = jsonObject.optInt("status");
                                if (status == 1) {
                                    // The reply's data object holds both the image text, under
                                    // data, and the id to send back with the typed code, under id.
                                    String captcha = data.optString("data");
                                    captchaId = data.optString("id");

                                    if (captcha != null) {
                                        // The image text is split at commas and only the second
                                        // piece is Base64-decoded, so for "head,body" just "body"
                                        // becomes image bytes.
                                        String[] split = captcha.split(",");
                                        byte[] decode = Base64.decode(split[1], Base64.DEFAULT);
                                        Bitmap captchaBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                        // Sets the decoded bitmap on the same captchaImage that
                                        // tapping reloads.
                                        getCaptchaImage(ForgetPasswordDialog.this).setImageBitmap(captchaBitmap);
                                    }
                                } else {
                                    Toast.makeText(getActivityContext(ForgetPasswordDialog.this), msg, Toast.LENGTH_SHORT).show();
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
     * 验证用户名是否正确
     */
    public final void verifyAccount() {
        // Saved to the field before validation, so account holds the last typed value even when
        // the checks below fail.
        account = accountInput.getText().toString().trim();

        String captchaCode = captchaInput.getText().toString().trim();

        // An empty account is reported before an empty captcha; either one stops the request.
        if (account.isEmpty()) {
            Toast.makeText(context, accountEmptyMsg, Toast.LENGTH_SHORT).show();
        } else if (captchaCode.isEmpty()) {
            Toast.makeText(context, verifyHint, Toast.LENGTH_SHORT).show();
        } else {
            TreeMap<String, String> params = new TreeMap<>();
            params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
            // Pairs the typed code with the id from the most recent captcha load.
            params.put("captcha_id", captchaId);
            params.put("captcha_code", captchaCode);
            params.put("account", account);
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

            LoadingDialog.showLoading(context, "Loading...");

            //noinspection Convert2Lambda
            GWSDK.executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String response = SdkUtil.sendSignedRequest(ApiUrls.findUserUrl(), params, 1);


                    SdkUtil.logDebug("URLIND:", response);

                    ((Activity) getActivityContext(ForgetPasswordDialog.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissDialog();
                            if (response != null && response.contains("status") && response.contains("data")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String msg = jsonObject.optString("message");
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    int status = jsonObject.optInt("status");
                                    if (status == 1) {
                                        // optString returns "" for a missing key, which is what
                                        // the empty checks below test.
                                        userId = data.optString("user_id");
                                        mobile = data.optString("mobile");
                                        email = data.optString("email");
                                        // The phone option is shown with the number when one is
                                        // bound, and hidden otherwise.
                                        if (!mobile.equals("")) {
                                            bindPhoneLayout.setVisibility(View.VISIBLE);
                                            bindPhoneText.setText(phoneBindHint + mobile);
                                        } else {
                                            bindPhoneLayout.setVisibility(View.GONE);
                                        }

                                        // The email option is only ever made visible here and
                                        // never hidden, so without an email its visibility is
                                        // whatever codeView's layout gives it.
                                        if (!email.equals("")) {
                                            bindEmailLayout.setVisibility(View.VISIBLE);
                                            String mibaoEmail = ResourceUtil.getString(getActivityContext(ForgetPasswordDialog.this), "mibaoEmailDesc");

                                            bindEmailText.setText(mibaoEmail + " " + email);
                                        }

                                        // With neither a phone nor an email bound, the no-bind
                                        // text is shown, and the step offers no way to send a
                                        // code.
                                        if(mobile.equals("") && email.equals("")) {
                                            noBindText.setVisibility(View.VISIBLE);
                                        }
                                        // Marks the account step as done and highlights the code
                                        // step.
                                        accountText.setTextColor(Color.parseColor("#04554d"));
                                        codeText.setTextColor(Color.WHITE);
                                        contentLayout.removeAllViews();
                                        contentLayout.addView(codeView);//显示绑定验证界面
                                    } else {
                                        Toast.makeText(getActivityContext(ForgetPasswordDialog.this), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    });

                }
            });
        }

    }


    /**
     * Static accessors that read or write one field of the given dialog; the request callbacks
     * above reach context and captchaImage through getActivityContext and getCaptchaImage.
     */
    public static View getSuccessView(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.successView;
    }

    public static LinearLayout getContentLayout(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.contentLayout;
    }

    public static int getCountdown(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.countdown;
    }

    /**
     * Postfix decrement: returns the value before it is lowered, so 60 returns 60 and leaves 59.
     */
    public static int decrementCountdown(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.countdown--;
    }

    public static TextView getCodeText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.codeText;
    }

    public static TextView getNewAccountText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.newAccountText;
    }

    /**
     * Returns the value just assigned; the next verifyAccount sends it as captcha_id.
     */
    public static String setCaptchaId(ForgetPasswordDialog forgetPasswordDialog, String captchaId) {
        return forgetPasswordDialog.captchaId = captchaId;
    }

    public static TextView getNoBindText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.noBindText;
    }

    public static String getPhoneBindHint(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.phoneBindHint;
    }

    public static TextView getNewPwdText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.newPwdText;
    }

    public static String getAccount(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.account;
    }

    public static View getNewPwdView(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.newPwdView;
    }

    public static String getMobile(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.mobile;
    }

    public static LinearLayout getBindPhoneLayout(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.bindPhoneLayout;
    }

    /**
     * Returns the constructor's context, which the callbacks cast to Activity; it must be one for
     * that cast to succeed.
     */
    public static Context getActivityContext(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.context;
    }

    public static void startCountdown(ForgetPasswordDialog forgetPasswordDialog) {
        // Starts a tick chain without disabling or relabelling sendCodeText; sendVerifyCode does
        // both before it schedules the first tick.
        forgetPasswordDialog.scheduleTick();
    }

    public static TextView getBindEmailText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.bindEmailText;
    }

    /**
     * A value of 1 or less makes the next tick re-enable the control and reset the count to 60,
     * since the decrement reaches 0 or below.
     */
    public static int setCountdown(ForgetPasswordDialog forgetPasswordDialog, int countdown) {
        return forgetPasswordDialog.countdown = countdown;
    }

    public static String getAccountHint(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.accountHint;
    }

    /**
     * Changes the target and user_id sent by later code requests and checks.
     */
    public static String setUserId(ForgetPasswordDialog forgetPasswordDialog, String userId) {
        return forgetPasswordDialog.userId = userId;
    }

    public static ImageView getCaptchaImage(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.captchaImage;
    }

    public static View getCodeView(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.codeView;
    }

    public static TextView getSendCodeText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.sendCodeText;
    }

    public static TextView getAccountText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.accountText;
    }

    public static String getCodeLabel(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.getCodeLabel;
    }

    public static LinearLayout getBindEmailLayout(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.bindEmailLayout;
    }

    public static TextView getBindPhoneText(ForgetPasswordDialog forgetPasswordDialog) {
        return forgetPasswordDialog.bindPhoneText;
    }

    /**
     * Only the text built by the phone click path reads this; it does not change bindPhoneLayout's
     * visibility or its label.
     */
    public static String setMobile(ForgetPasswordDialog forgetPasswordDialog, String mobile) {
        return forgetPasswordDialog.mobile = mobile;
    }
}
