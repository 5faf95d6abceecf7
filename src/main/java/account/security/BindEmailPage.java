/*
 * Drives a screen that binds or rebinds an email to the signed-in account. The host calls attach
 * to store the Activity and the type extra, bindViews to look up views by resource name and route
 * their clicks to onClick, and readArguments to fill account and realName. The send-code button
 * posts a signed request for a mail code on GWSDK.executor; on status 1 it starts a 60-second
 * lockout that reschedules itself one tick at a time through countdownTimer. The confirm button
 * posts the email and code, and on success opens the success screen with the account details.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.bind.BindPage;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

public class BindEmailPage implements BindPage, View.OnClickListener {


    public Activity activity;
    /**
     * This "1" default is overwritten in attach by the Intent extra when the Intent carries one.
     */
    public String type = "1";  // 绑定类型：1-绑定，2-更换绑定
    public TextView sendCodeButton;  // 发送验证码按钮
    public EditText emailEdit;  // 邮箱输入框
    public EditText codeEdit;  // 验证码输入框
    public ImageView closeIcon;  // 关闭按钮
    public TextView titleView;  // 标题
    public String account;  // 账号
    /**
     * Defaults to "0" in readArguments when the extra is absent, and is passed on unchanged as
     * real_name after a successful bind.
     */
    public String realName;  // 是否实名认证
    public String emptyEmailMessage;  // 邮箱为空提示
    public String emptyCodeMessage;  // 验证码为空提示
    public String sendCodeText;  // 发送验证码提示
    /**
     * Seconds left in the resend lockout. The button shows this number and each tick lowers it by
     * one; it goes back to 60 on reaching 0, so each send locks the button for 60 one-second
     * ticks.
     */
    public int countdown = 60;  // 倒计时秒数
    /**
     * The Timer of the pending tick. Each Timer runs one tick; onDestroy cancels the pending one.
     */
    public Timer countdownTimer;

    /**
     * View ids resolved in bindViews and compared in onClick to tell which view was clicked; they
     * stay 0 until bindViews runs.
     */
    public int backIconId;
    public int sendCodeButtonId;
    public int confirmButtonId;
    public int closeIconId;

    public BindEmailPage() {
    }

    @Override
    public String getLayoutName() {
        // Resource name of the layout for this page; bindViews then finds its views in that layout
        // by their resource names.
        return "bind_email_activity";
    }

    /**
     * Needs attach to have run first, since every lookup goes through activity and the title check
     * reads type.
     */
    @Override
    public void bindViews() {

        // 本地化提示文本
        emptyEmailMessage = ResourceUtil.getString(activity, "pleaseInputBindEmailDesc");
        emptyCodeMessage = ResourceUtil.getString(activity, "enterYanzhengInfo");
        sendCodeText = ResourceUtil.getString(activity, "getMsgCode");

        // The email field uses the et_phone id from the layout.
        int emailEditId = ResourceUtil.getId(activity, "et_phone");
        int codeEditId = ResourceUtil.getId(activity, "et_code");
        closeIconId = ResourceUtil.getId(activity, "iv_close");
        sendCodeButtonId = ResourceUtil.getId(activity, "tv_code");
        confirmButtonId = ResourceUtil.getId(activity, "btn_ok");
        backIconId = ResourceUtil.getId(activity, "iv_back");

        emailEdit = activity.findViewById(emailEditId);
        codeEdit = activity.findViewById(codeEditId);
        sendCodeButton = activity.findViewById(sendCodeButtonId);
        closeIcon = activity.findViewById(closeIconId);
        titleView = activity.findViewById(ResourceUtil.getId(activity, "tv_title"));

        ImageView backIcon = activity.findViewById(backIconId);

        // 绑定点击事件
        activity.findViewById(confirmButtonId).setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        // 根据类型设置标题
        if (type.equals("1")) {
            // Only type "1" sets the title here; for any other type the title the layout declares
            // stays.
            String titleText = ResourceUtil.getString(activity, "bindingemail");
            titleView.setText(titleText);
        }
    }

    @Override
    public void attach(Activity activity) {
        // Must run before bindViews and readArguments, which dereference activity. The type extra
        // read next falls back to the current field value when the key is missing.
        this.activity = activity;
        // 读取Intent参数
        type = activity.getIntent().getExtras().getString("type", type);
    }

    /**
     * 点击事件
     * @param view 视图
     */
    @Override
    public void onClick(View view) {

        // Click ids are matched against the ids saved in bindViews; a click from any other view
        // does nothing.
        int viewId = view.getId();

        if (viewId == sendCodeButtonId) {
            // 发送验证码按钮点击事件
            requestEmailCode();
        } else if (viewId == confirmButtonId) {
            // 确认绑定按钮点击事件
            bindEmail();
        } else if (viewId == backIconId) {
            // 返回按钮点击事件
            String finalType = activity.getIntent().getStringExtra("type");
            // The route back is chosen from the raw Intent extra, not the type field, so a missing
            // extra (null) goes to the account info screen.
            Intent intent = new Intent(activity, MainLoginActivity.class);
            // For a rebind, the mobile, user_id and type extras are handed back so the code-check
            // screen gets the same inputs it had.
            if ("2".equals(finalType)) {
                String mobile = activity.getIntent().getStringExtra("mobile");
                String userId = activity.getIntent().getStringExtra("user_id");
                intent.putExtra("activityTypeEnum", "CheckCodeActivity");
                intent.putExtra("mobile", mobile);
                intent.putExtra("user_id", userId);
                intent.putExtra("type", finalType);
            } else {
                // 返回时回到个人信息界面
                intent.putExtra("activityTypeEnum", "AccountInfoActivity");
            }
            activity.startActivity(intent);
            // Finishing after starting the next screen replaces this page instead of leaving it on
            // the back stack.
            activity.finish();
        } else if (viewId == closeIconId) {
            // 关闭按钮点击事件
            activity.finish();
        }
    }

    /**
     * 请求邮箱验证码
     */
    public final void requestEmailCode() {

        // 获取输入的邮箱和类型
        String email = emailEdit.getText().toString().trim();

        // 验证邮箱是否为空
        if (email.isEmpty()) {
            // An empty or whitespace-only email stops here, before any request is built.
            Toast.makeText(activity, emptyEmailMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        // 设置场景类型（绑定或重绑定）
        String scene;
        // Only "1" counts as bind; every other type value, not only "2", asks for a rebind_email
        // code.
        if (type.equals("1")) {
            scene = "bind_email";
        } else {
            scene = "rebind_email";
        }

        // 构建请求参数
        TreeMap<String, String> requestParams = new TreeMap<>();
        // The app id comes from the static request parameters and the session from the cached
        // ones, both read at the moment of the call.
        requestParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        requestParams.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        requestParams.put("way", "mail");
        requestParams.put("target", email);
        requestParams.put("scene", scene);
        // Unix time in whole seconds; for example, 12,345 ms gives 12.
        requestParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The TreeMap hands signParams its keys in sorted order. The sign entry is added only
        // after signing, so it is not part of its own input.
        String sign = SdkUtil.signParams(requestParams, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        requestParams.put("sign", sign);

        // 显示加载提示并发送请求
        LoadingDialog.showOnUiThread(activity, "");

        // The network call runs on the shared executor, off the UI thread. The result comes back
        // through runOnUiThread because the callback touches views and toasts.
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String responseData = SdkUtil.sendSignedRequest(ApiUrls.registerUrl(), requestParams, 1);

                // 处理响应
                BindEmailPage.getActivity(BindEmailPage.this).runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingDialog.dismissDialog();
                        SdkUtil.logDebug("URLREGISTER:", responseData);
                        // A response is parsed only when it is non-null and its text contains both
                        // "status" and "data"; otherwise the dialog just closes and nothing is
                        // shown.
                        if (responseData != null && responseData.contains("status") && responseData.contains("data")) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseData);
                                String message = jsonObject.optString("message");
                                Toast.makeText(BindEmailPage.getActivity(BindEmailPage.this), message, Toast.LENGTH_SHORT).show();
                                // optInt gives 0 when status is missing or not a number, so such a
                                // reply counts as a failure. The message toast has already been
                                // shown in either case.
                                int status = jsonObject.optInt("status");

                                // 发送成功后开始倒计时
                                if (status == 1) {
                                    // The button is disabled and shows the full count, e.g. "60s",
                                    // until the first tick fires one second later.
                                    BindEmailPage.getSendCodeButton(BindEmailPage.this).setEnabled(false);
                                    BindEmailPage.getSendCodeButton(BindEmailPage.this).setText(BindEmailPage.getCountdown(BindEmailPage.this) + "s");
                                    BindEmailPage.startCountdown(BindEmailPage.this);
                                    // Focus moves to the code field so the user can type the
                                    // mailed code at once.
                                    BindEmailPage.getCodeEdit(BindEmailPage.this).setFocusable(true);
                                    BindEmailPage.getCodeEdit(BindEmailPage.this).setFocusableInTouchMode(true);
                                    BindEmailPage.getCodeEdit(BindEmailPage.this).requestFocus();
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

    /**
     * 开始倒计时
     */
    public final synchronized void scheduleCountdown() {
        // Each tick builds a fresh Timer and stores it in countdownTimer, so onDestroy can cancel
        // whichever tick is still waiting. The UI-thread part below schedules the next tick.
        final Timer timer = countdownTimer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // This tick is the Timer's only task, so its thread ends with it.
                timer.cancel();
                BindEmailPage.getActivity(BindEmailPage.this).runOnUiThread(new Runnable() {
                    public void run() {
                        // Trace from 60: each tick lowers the count by one and shows the new
                        // value, from 59s down to 1s. The tick that reaches 0 restores the button
                        // instead, so there are 60 ticks in all.
                        BindEmailPage.decrementCountdown(BindEmailPage.this);
                        if (BindEmailPage.getCountdown(BindEmailPage.this) > 0) {
                            // 检查剩余时间
                            BindEmailPage.getSendCodeButton(BindEmailPage.this).setText(BindEmailPage.getCountdown(BindEmailPage.this) + "s");
                            BindEmailPage.startCountdown(BindEmailPage.this);
                        } else {
                            // 时间到，恢复按钮状态
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(sendCodeText);
                            // Resetting to 60 sets up the full lockout for the next successful
                            // send.
                            countdown = 60;
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Checks the email and then the code, toasting at the first empty one, then posts a signed
     * bind request; only status 1 leaves the page.
     */
    public final void bindEmail() {

        // 获取输入的邮箱
        String email = emailEdit.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(activity, emptyEmailMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取输入的验证码
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(activity, emptyCodeMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        // 构建请求参数
        TreeMap<String, String> requestParams = new TreeMap<>();
        requestParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        requestParams.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        requestParams.put("email", email);

        // 重新绑定需要提供旧验证码
        if (type.equals("2")) {
            // For type "2", the code from the earlier check step arrives as the send_code extra
            // and is sent as old_code; it is null when that extra is missing.
            String oldCode = activity.getIntent().getStringExtra("send_code");
            requestParams.put("old_code", oldCode);
        }

        requestParams.put("code", code);
        requestParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        // 生成签名
        String sign = SdkUtil.signParams(requestParams, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        requestParams.put("sign", sign);

        // 显示加载提示并发送请求
        LoadingDialog.showOnUiThread(activity, "");
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same executor and UI-thread hand-off as requestEmailCode.
                String responseData = SdkUtil.sendSignedRequest(ApiUrls.bindEmailUrl(), requestParams, 1);

                // 处理响应
                BindEmailPage.getActivity(BindEmailPage.this).runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingDialog.dismissDialog();
                        // Same response check as requestEmailCode; here the debug log runs only
                        // when the check passes.
                        if (responseData != null && responseData.contains("status") && responseData.contains("data")) {
                            SdkUtil.logDebug("URLEMAILBIND:", responseData);
                            try {
                                JSONObject jsonObject = new JSONObject(responseData);
                                String message = jsonObject.optString("message");
                                int status = jsonObject.optInt("status");
                                // 绑定成功
                                if (status == 1) {
                                    // On success, the email is passed under the phone key and type
                                    // is fixed to "2" for the success screen.
                                    Intent intent = new Intent(BindEmailPage.getActivity(BindEmailPage.this), MainLoginActivity.class);
                                    intent.putExtra("activityTypeEnum", "BindPhoneSuccessActivity");
                                    intent.putExtra("account", BindEmailPage.getAccount(BindEmailPage.this));
                                    intent.putExtra("phone", email);
                                    intent.putExtra("real_name", BindEmailPage.getRealName(BindEmailPage.this));
                                    intent.putExtra("type", "2");
                                    BindEmailPage.getActivity(BindEmailPage.this).startActivity(intent);
                                    BindEmailPage.getActivity(BindEmailPage.this).finish();
                                } else {
                                    // On failure the page stays open with the server's message, so
                                    // the user can correct the input and try again.
                                    Toast.makeText(BindEmailPage.getActivity(BindEmailPage.this), message, Toast.LENGTH_SHORT).show();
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

    @Override
    public void readArguments() {
        // Missing extras fall back to an empty account and a real_name of "0"; both are passed on
        // after a successful bind.
        account = activity.getIntent().getExtras().getString("account", "");
        realName = activity.getIntent().getExtras().getString("real_name", "0");
    }

    @Override
    public void finish() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        // countdownTimer is still null if no code was ever sent successfully; otherwise this drops
        // a tick that has not fired yet.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this page handles no key events itself.
        return false;
    }

    /**
     * Static accessors like this one let the anonymous Runnable and TimerTask classes reach the
     * page's fields.
     */
    public static Activity getActivity(BindEmailPage page) {
        return page.activity;
    }


    public static int getCountdown(BindEmailPage page) {
        return page.countdown;
    }

    public static String getRealName(BindEmailPage page) {
        return page.realName;
    }

    public static void startCountdown(BindEmailPage page) {
        page.scheduleCountdown();
    }

    public static TextView getSendCodeButton(BindEmailPage page) {
        return page.sendCodeButton;
    }

    /**
     * Stores the count and returns the same value.
     */
    public static int setCountdown(BindEmailPage page, int countdown) {
        page.countdown = countdown;
        return countdown;
    }

    public static EditText getCodeEdit(BindEmailPage page) {
        return page.codeEdit;
    }

    /**
     * Returns the value before the decrement, e.g. 60 while the field becomes 59; the tick ignores
     * the return and rereads the field.
     */
    public static int decrementCountdown(BindEmailPage page){
        return page.countdown--;
    }

    public static String getAccount(BindEmailPage page) {
        return page.account;
    }

    public static String getSendCodeText(BindEmailPage page) {
        return page.sendCodeText;
    }

}
