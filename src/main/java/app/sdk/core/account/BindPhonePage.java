/*
 * Binds or rebinds a phone number to an account from an SDK page hosted by an activity. attach
 * must run before bindViews, which reads the activity and the type extra, and readArguments must
 * run before the close button is clicked, which reads realName. submitPhone asks the server to
 * send an SMS code, and submitCode sends that code to bind the number. Both build a signed
 * parameter map, post it on GWSDK.executor and handle the reply back on the UI thread. A
 * successful send starts a one-second tick chain that shares the countdown and countdownTimer
 * fields and keeps the send button disabled until the count reaches zero.
 */
package app.sdk.core.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.SdkConstants;
import app.core.ApiUrls;
import app.bind.BindPage;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, resource ids and intent extras that are set up by attach, readArguments and
 * bindViews; the static accessors at the bottom read these fields for the anonymous Runnable and
 * TimerTask classes below.
 */
public class BindPhonePage implements BindPage, View.OnClickListener {
    public Activity activity;
    public EditText phoneEdit;

    public EditText codeEdit;
    public TextView sendCodeView;
    public TextView titleView;
    public int closeButtonId;
    public int sendCodeId;
    public int okButtonId;
    public int backButtonId;
    public String sendCodeText;
    public String enterCodeHint;
    public String enterPhoneNumHint;
    public ImageView closeView;
    public String account;
    public String realName;
    /**
     * The "1" default is replaced in attach() by the intent extra, which can be null. Every type
     * check below guards against null.
     */
    public String type = "1";

    /**
     * Decremented once per tick on the UI thread and reset to 60 when it reaches zero, so a later
     * successful send again starts from "60s".
     */
    public int countdown = 60; // seconds

    /**
     * The Timer of the pending tick, cancelled in onDestroy.
     */
    public Timer countdownTimer;

    @Override
    public String getLayoutName() {
        return "bind_phone_activity";
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        // Replaces the "1" default, and becomes null when the intent has no "type" extra.
        type = activity.getIntent().getStringExtra("type");
    }

    @Override
    public void readArguments() {
        // account falls back to an empty string; real_name falls back to "0", so the close button
        // then only finishes the page without opening the ID card page.
        account = activity.getIntent().getExtras().getString("account", "");
        realName = activity.getIntent().getExtras().getString("real_name", "0");

    }

    @Override
    public void bindViews() {
        enterCodeHint = ResourceUtil.getStringRes(activity, "enterMsgCode");
        sendCodeText = ResourceUtil.getStringRes(activity, "getMsgCode");
        enterPhoneNumHint = ResourceUtil.getStringRes(activity, "enterPhoneNum");
        int phoneId = ResourceUtil.getIdRes(activity, "et_phone");
        int codeId = ResourceUtil.getIdRes(activity, "et_code");
        closeButtonId = ResourceUtil.getIdRes(activity, "iv_close");
        sendCodeId = ResourceUtil.getIdRes(activity, "tv_code");
        okButtonId = ResourceUtil.getIdRes(activity, "btn_ok");
        backButtonId = ResourceUtil.getIdRes(activity, "iv_back");
        phoneEdit = activity.findViewById(phoneId);
        codeEdit = activity.findViewById(codeId);
        sendCodeView = activity.findViewById(sendCodeId);
        closeView = activity.findViewById(closeButtonId);
        titleView = activity.findViewById(ResourceUtil.getIdRes(activity, "tv_title"));
        ImageView backBtn = activity.findViewById(backButtonId);
        // Only the id of the OK button is kept, because onClick matches views by id.
        activity.findViewById(okButtonId).setOnClickListener(this);
        closeView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Type "1" shows the close button and hides back, and type "3" retitles the page for a
        // rebind; any other value, or null, keeps the layout's defaults.
        if (type != null) {
            if (type.equals("1")) {
                closeView.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.GONE);
            } else if (type.equals("3")) {
                String rebindTitle = ResourceUtil.getStringRes(activity, "bindanewphone");
                titleView.setText(rebindTitle);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are resolved at runtime through ResourceUtil and are not constants, so they are
        // matched with an if-else chain instead of a switch.
        if (id == this.closeButtonId) {
            // 关闭页面，real_name为"1"时跳转到身份证页面
            if (this.realName.equals("1")) {
                Intent intent = new Intent(activity, MainLoginActivity.class);
                intent.putExtra("activityTypeEnum", "IdCardActivity");
                intent.putExtra("account", this.account);
                intent.putExtra("real_name", this.realName);
                activity.startActivity(intent);
            }
            activity.finish();
        } else if (id == this.sendCodeId) {
            // 发送验证码，更新界面
            submitPhone();
        } else if (id == this.okButtonId) {
            // 提交绑定手机号码
            submitCode();
        } else if (id == backButtonId) {
            // The extras are read when back is clicked, so they are whatever the launching intent
            // carried.
            String mobile = activity.getIntent().getStringExtra("mobile");
            String userId = activity.getIntent().getStringExtra("user_id");
            Intent intent = new Intent(activity, MainLoginActivity.class);
            // The page returns to the check-code page only for a rebind that has both mobile and
            // user_id. Otherwise it goes to account info; a missing type, mobile or user_id counts
            // as absent.
            if (!"3".equals(type) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(userId)) {
                intent.putExtra("activityTypeEnum", "AccountInfoActivity");
            } else {
                intent.putExtra("activityTypeEnum", "CheckCodeActivity");
                intent.putExtra("mobile", mobile);
                intent.putExtra("user_id", userId);
            }
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Empty hook; the page does nothing extra when it finishes.
     */
    @Override
    public void finish() {

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyEvent) {
        // Returns false for every key and does nothing else.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        // Only the most recent Timer is referenced; cancelling it drops the pending tick, so no
        // tick updates the views after destroy.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    //提交手机号码
    public final void submitPhone() {
        // Trimmed first, so input made only of spaces counts as empty and shows the phone hint.
        final String phone = phoneEdit.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(activity, enterPhoneNumHint, Toast.LENGTH_SHORT).show();
            return;
        }

        //根据type来判断是绑定还是重绑
        String scene = "bind";
        // Only type "3" sends "rebind"; a null or any other type sends "bind".
        if (this.type != null && this.type.equals("3")) {
            scene = "rebind";
        }
        //提交手机号码
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("way", "sms");
        params.put("target", phone);
        params.put("scene", scene);
        // Time in whole seconds since the epoch.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is added last, so it is computed over every other parameter; the TreeMap keeps
        // its keys in sorted order.
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        // Shown before the background request and dismissed in the UI callback, on every path.
        LoadingDialog.showOnUiThread(activity, "");
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, off the UI thread; the response can be null.
                final String response = SdkUtil.sendSignedRequest(ApiUrls.registerUrl(), params, 1);
                getActivity(BindPhonePage.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissDialog();
                        SdkUtil.logDebug("URLREGISTER:", response);

                        // A response that is null or lacks "status" or "data" is dropped with no
                        // message, after the dialog is dismissed.
                        if (null == response || !response.contains("status") || !response.contains("data")) {
                            return;
                        }
                        try {
                            JSONObject jo = new JSONObject(response);
                            String messages = jo.optString("message");
                            // The server message is shown for both success and failure.
                            Toast.makeText(getActivity(BindPhonePage.this), messages, Toast.LENGTH_SHORT).show();
                            int status = jo.optInt("status");
                            if (status == 1) {
                                //成功后开始倒计时，验证码输入框获取焦点
                                BindPhonePage.getSendCodeView(BindPhonePage.this).setEnabled(false);
                                // Shows the current count at once, e.g. "60s" on a first send,
                                // before the first tick one second later turns it into "59s".
                                BindPhonePage.getSendCodeView(BindPhonePage.this).setText(BindPhonePage.getCountdown(BindPhonePage.this) + "s");
                                BindPhonePage.restartCountdown(BindPhonePage.this);
                                // Moves input focus to the code field so the user can type the SMS
                                // code next.
                                BindPhonePage.getCodeEdit(BindPhonePage.this).setFocusable(true);
                                BindPhonePage.getCodeEdit(BindPhonePage.this).setFocusableInTouchMode(true);
                                BindPhonePage.getCodeEdit(BindPhonePage.this).requestFocus();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //    提交绑定手机号码
    public final void submitCode() {
        // Repeats the phone check, because OK can be pressed without sending a code first.
        final String phone = phoneEdit.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(activity, enterPhoneNumHint, Toast.LENGTH_SHORT).show();
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(activity, enterCodeHint, Toast.LENGTH_SHORT).show();
            return;
        }
        //提交绑定手机号码
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("mobile", phone);
        if (this.type != null && this.type.equals("3")) {
            // For a rebind the code from the earlier check step, passed as the "send_code" extra,
            // goes along as old_code.
            params.put("old_code", activity.getIntent().getStringExtra("send_code"));
        }
        params.put("code", code);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));
        LoadingDialog.showOnUiThread(activity, "");
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = SdkUtil.sendSignedRequest(ApiUrls.bindMobileUrl(), params, 1);
                getActivity(BindPhonePage.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissDialog();
                        // Unlike submitPhone, invalid responses are not logged, because the check
                        // comes before the log call.
                        if (null == response || !response.contains("status") || !response.contains("data")) {
                            return;
                        }
                        SdkUtil.logDebug("URLRBIND:", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            String messages = jo.optString("message");
                            int status = jo.optInt("status");
                            if (status == 1) {
                                // On success, opens the success page with type "1", the trimmed
                                // phone captured when the request was made, and the account and
                                // real_name from readArguments.
                                Intent intent = new Intent(getActivity(BindPhonePage.this), MainLoginActivity.class);
                                intent.putExtra("activityTypeEnum", "BindPhoneSuccessActivity");
                                intent.putExtra("account", BindPhonePage.getAccount(BindPhonePage.this));
                                intent.putExtra("phone", phone);
                                intent.putExtra("real_name", BindPhonePage.getRealName(BindPhonePage.this));
                                intent.putExtra("type", "1");
                                BindPhonePage.getActivity(BindPhonePage.this).startActivity(intent);
                                BindPhonePage.getActivity(BindPhonePage.this).finish();
                            } else {
                                //失败 提示绑定失败
                                Toast.makeText(getActivity(BindPhonePage.this), messages, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    // 每秒更新一次倒计时，结束后恢复发送按钮
    public final synchronized void startCountdown() {
        // This is a one-shot timer that fires after one second. Each tick that still has time left
        // schedules the next one, which gives a chain of one-second ticks. Every call creates a
        // new Timer, which the tick cancels so that its thread ends.
        final Timer timer = countdownTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own Timer at once, which ends that Timer's thread after
                // this single run.
                timer.cancel();
                getActivity(BindPhonePage.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Traced: with countdown at 2 it becomes 1, the button reads "1s" and
                        // another tick is scheduled; with 1 it becomes 0, the button is re-enabled
                        // with sendCodeText and the count resets to 60.
                        countdown--;
                        if (BindPhonePage.getCountdown(BindPhonePage.this) > 0) {
                            BindPhonePage.getSendCodeView(BindPhonePage.this).setText(BindPhonePage.getCountdown(BindPhonePage.this) + "s");
                            BindPhonePage.restartCountdown(BindPhonePage.this);
                        } else {
                            BindPhonePage.getSendCodeView(BindPhonePage.this).setEnabled(true);
                            BindPhonePage.getSendCodeView(BindPhonePage.this).setText(BindPhonePage.getSendCodeText(BindPhonePage.this));
                            countdown = 60;
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * These static accessors let the anonymous inner classes reach the page's fields and methods
     * through an explicit page reference.
     */
    public static String getRealName(BindPhonePage bindPhonePage) {
        return bindPhonePage.realName;
    }

    public static String getSendCodeText(BindPhonePage bindPhonePage) {
        return bindPhonePage.sendCodeText;
    }

    public static Activity getActivity(BindPhonePage bindPhonePage) {
        return bindPhonePage.activity;
    }

    public static int getCountdown(BindPhonePage bindPhonePage) {
        return bindPhonePage.countdown;
    }

    public static void restartCountdown(BindPhonePage bindPhonePage) {
        // Starts a new one-second tick; each successful send and each tick with time left calls it
        // once.
        bindPhonePage.startCountdown();
    }

    public static EditText getCodeEdit(BindPhonePage bindPhonePage) {
        return bindPhonePage.codeEdit;
    }

    public static TextView getSendCodeView(BindPhonePage bindPhonePage) {
        return bindPhonePage.sendCodeView;
    }

    public static String getAccount(BindPhonePage bindPhonePage) {
        return bindPhonePage.account;
    }

    public static int decrementCountdown(BindPhonePage bindPhonePage) {
        // Postfix decrement: returns the value before the change, e.g. 60 is returned and the
        // field is left at 59.
        return bindPhonePage.countdown--;
    }

    public static int setCountdown(BindPhonePage bindPhonePage, int i) {
        // Stores the count and returns the same value.
        bindPhonePage.countdown = i;
        return i;
    }
}
