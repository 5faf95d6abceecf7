/*
 * Drives a verification step before a bound phone or email is changed. attach reads the bind type
 * and mobile from the launching intent, readArguments reads the account and user id, and bindViews
 * wires the layout, switching to email mode when the type is "2". Send-code posts a signed request
 * off the UI thread; on status 1 the send-code view is disabled and a 60-second countdown re-arms
 * itself once per second. Confirm posts the typed code, and on status 1 opens the next screen of
 * MainLoginActivity with the code, mobile, user id and account, then finishes. attach must run
 * before readArguments and bindViews, which read activity and bindType.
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

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.bind.BindPage;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 绑定手机
 */
public class BindPhonePresenter implements BindPage, View.OnClickListener {
    /**
     * Host activity set by attach; every view lookup, toast, dialog and runOnUiThread call goes
     * through it, so it must be set before any other method runs.
     */
    public Activity activity;
    public EditText phoneInput;
    public EditText codeInput;
    public ImageView closeIcon;
    public TextView sendCodeButton;
    /**
     * Resource ids looked up by name in bindViews and compared against the clicked view's id in
     * onClick.
     */
    public int closeId;
    public int sendCodeId;
    public int confirmId;
    public String mobile;
    /**
     * Raw "type" extra: "2" selects the email path in both bindViews and submitCode; any other
     * value, including null, takes the phone path.
     */
    public String bindType;

    /**
     * Seconds left before send-code is re-enabled. sendCode shows "60s", each tick subtracts one
     * and shows 59s down to 1s, and the tick that reaches 0 re-enables the view and resets this to
     * 60.
     */
    public int countdown = 60;
    // the Timer of the pending countdown tick, cancelled in onDestroy
    public Timer countdownTimer;
    public String account;
    public String userId;
    public int backId;
    /**
     * Sent as "way" and "scene" in the send-code request; bindViews changes them to "mail" and
     * "unbind_email" when bindType is "2".
     */
    public String way = "sms";
    public String scene = "unbind";

    /**
     * Checks the typed code, signs a request with it, posts it on the shared executor, and handles
     * the reply back on the UI thread.
     */
    public final void submitCode() {
        String code = codeInput.getText().toString().trim();
        // A blank or whitespace-only code shows a toast, and no request is sent.
        if (code.isEmpty()) {
            String tips = ResourceUtil.getString(activity, "pleaseEnterCodeDesc");
            Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
        } else {
            // A TreeMap iterates its keys in sorted order, so signParams always sees the
            // parameters in the same order.
            final TreeMap<String, String> params = new TreeMap<>();
            params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
            params.put("user_id", userId);
            params.put("code", code);
            // Timestamp in whole seconds, not milliseconds.
            long nowTime = System.currentTimeMillis() / 1000;
            params.put("time", String.valueOf(nowTime));
            // The signature is computed before "sign" is added, so it covers only the other
            // parameters.
            String sign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));
            params.put("sign", sign);
            GWSDK.executor.execute(new Runnable() {
                public void run() {
                    // The blocking network call runs on the executor thread, not the UI thread.
                    final String securityCheck = SdkUtil.sendSignedRequest(ApiUrls.securityCheckUrl(), params, 1);
                    SdkUtil.logDebug("URLCODECHECK:", securityCheck);
                    BindPhonePresenter.getActivity(BindPhonePresenter.this).runOnUiThread(new Runnable() {
                        public void run() {
                            LoadingDialog.dismissDialog();
                            // A null reply, or a reply lacking the text "status" or "data", is
                            // dropped without any toast.
                            if ((securityCheck == null) ||
                                    (!securityCheck.contains("status")) ||
                                    (!securityCheck.contains("data"))) {
                                return;
                            }
                            try {
                                JSONObject result = new JSONObject(securityCheck);
                                String message = result.optString("message");
                                int status = result.optInt("status");
                                // Only status 1 moves on; any other status shows the server's
                                // message.
                                if (status == 1) {
                                    final Intent intent = new Intent(BindPhonePresenter.getActivity(BindPhonePresenter.this), MainLoginActivity.class);
                                    // Email mode forwards the same type to the email screen; phone
                                    // mode always sends type "3" to the phone screen.
                                    if ("2".equals(BindPhonePresenter.getBindType(BindPhonePresenter.this))) {
                                        intent.putExtra("activityTypeEnum", "BindEmailActivity");
                                        intent.putExtra("type", BindPhonePresenter.getBindType(BindPhonePresenter.this));
                                        intent.putExtra("send_code", code);
                                        intent.putExtra("mobile", BindPhonePresenter.getMobile(BindPhonePresenter.this));
                                        intent.putExtra("user_id", BindPhonePresenter.getUserId(BindPhonePresenter.this));
                                        intent.putExtra("account", getAccount(BindPhonePresenter.this));
                                    } else {
                                        intent.putExtra("activityTypeEnum", "BindPhoneActivity");
                                        intent.putExtra("type", "3");
                                        intent.putExtra("send_code", code);
                                        intent.putExtra("mobile", BindPhonePresenter.getMobile(BindPhonePresenter.this));
                                        intent.putExtra("user_id", BindPhonePresenter.getUserId(BindPhonePresenter.this));
                                        intent.putExtra("account", getAccount(BindPhonePresenter.this));
                                    }
                                    // The next screen is started before this one finishes, so this
                                    // screen does not stay behind it.
                                    BindPhonePresenter.getActivity(BindPhonePresenter.this).startActivity(intent);
                                    BindPhonePresenter.getActivity(BindPhonePresenter.this).finish();
                                } else {
                                    Toast.makeText(BindPhonePresenter.getActivity(BindPhonePresenter.this), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Schedules one tick 1000 ms later on a new Timer and stores it in countdownTimer, so
     * onDestroy can cancel the pending tick.
     */
    public final synchronized void startCountdown() {
        final Timer timer = this.countdownTimer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // one tick a Timer: its thread ends with this tick
                timer.cancel();
                BindPhonePresenter.getActivity(BindPhonePresenter.this).runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the UI thread, so only that thread changes countdown and the
                        // send-code view.
                        BindPhonePresenter.this.countdown -= 1;
                        if (BindPhonePresenter.getCountdown(BindPhonePresenter.this) > 0) {
                            BindPhonePresenter.getSendCodeButton(BindPhonePresenter.this).setText(getCountdown(BindPhonePresenter.this) + "s");
                            // Re-arms by calling startCountdown again, which creates a new Timer
                            // each second; countdownTimer always holds the latest one.
                            BindPhonePresenter.this.startCountdown();
                        } else {
                            BindPhonePresenter.getSendCodeButton(BindPhonePresenter.this).setEnabled(true);
                            String enterMsgCode = ResourceUtil.getString(BindPhonePresenter.getActivity(BindPhonePresenter.this), "enterMsgCode");
                            BindPhonePresenter.getSendCodeButton(BindPhonePresenter.this).setText(enterMsgCode);
                            BindPhonePresenter.this.countdown = 60;
                        }
                    }
                });
            }
        }, 1000L);
    }

    public void readArguments() {
        // The launching intent must carry extras; a missing key falls back to an empty string.
        this.account = this.activity.getIntent().getExtras().getString("account", "");
        this.activity.getIntent().getExtras().getString("real_name", "0");
        this.userId = this.activity.getIntent().getExtras().getString("user_id", "");
    }

    /**
     * Stores the host and reads "type" and "mobile"; either extra may be null.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        this.bindType = activity.getIntent().getStringExtra("type");
        this.mobile = activity.getIntent().getStringExtra("mobile");
    }

    public void bindViews() {
        // Ids are resolved by resource name at run time, so the layout must define views with
        // these names.
        int phoneId = ResourceUtil.getId(this.activity, "et_phone");
        int codeId = ResourceUtil.getId(this.activity, "et_code");
        this.closeId = ResourceUtil.getId(this.activity, "iv_close");
        this.sendCodeId = ResourceUtil.getId(this.activity, "tv_code");
        this.confirmId = ResourceUtil.getId(this.activity, "btn_ok");
        this.backId = ResourceUtil.getId(this.activity, "iv_back");
        int titleId = ResourceUtil.getId(this.activity, "tv_title");
        int phoneIconId = ResourceUtil.getId(this.activity, "iv_phone");
        int phoneIcon = ResourceUtil.getDrawableId(this.activity, "sdk_icon_phone");
        int emailIcon = ResourceUtil.getDrawableId(this.activity, "sdk_icon_email");
        this.phoneInput = this.activity.findViewById(phoneId);
        this.codeInput = this.activity.findViewById(codeId);
        this.sendCodeButton = this.activity.findViewById(this.sendCodeId);
        this.closeIcon = this.activity.findViewById(this.closeId);
        ImageView phoneIconView = this.activity.findViewById(phoneIconId);
        ImageView backView = this.activity.findViewById(this.backId);
        TextView tvTitle = this.activity.findViewById(titleId);
        // Confirm, close, send-code and back all route to onClick, which tells them apart by id.
        this.activity.findViewById(this.confirmId).setOnClickListener(this);
        this.closeIcon.setOnClickListener(this);
        this.sendCodeButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        //更新样式
        String title = ResourceUtil.getString(activity, "bindphone");
        tvTitle.setText(title);
        phoneIconView.setBackgroundResource(phoneIcon);
        // Email mode changes the title, the icon and the way/scene values that sendCode sends.
        if ((this.bindType != null) && (this.bindType.equals("2"))) {
            String emailTitle = ResourceUtil.getString(activity, "checkBindEmailDesc");
            tvTitle.setText(emailTitle);
            phoneIconView.setBackgroundResource(emailIcon);
            this.way = "mail";
            this.scene = "unbind_email";
        }
        // Shows the mobile from the intent read-only; the user cannot edit it here.
        this.phoneInput.setText(this.mobile);
        this.phoneInput.setEnabled(false);
    }

    /**
     * Cancels the Timer whose tick is still pending, so no further countdown step is scheduled.
     */
    public void onDestroy() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == this.sendCodeId) {
            sendCode();
        } else if (id == this.confirmId) {
            submitCode();
        } else if (id == this.backId) {
            // Back opens the account-info screen in MainLoginActivity and finishes this one; close
            // only finishes.
            Intent intent = new Intent(this.activity, MainLoginActivity.class);
            intent.putExtra("activityTypeEnum", "AccountInfoActivity");
            this.activity.startActivity(intent);
            this.activity.finish();
        } else if (id == this.closeId) {
            this.activity.finish();
        }
    }

    /**
     * Requests a verification code for userId by way and scene, signed like submitCode, and also
     * sends the cached session value.
     */
    public final void sendCode() {
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("way", this.way);
        params.put("target", this.userId);
        params.put("scene", this.scene);
        long nowTime = System.currentTimeMillis() / 1000;
        params.put("time", String.valueOf(nowTime));
        String sign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        params.put("sign", sign);
        // The loading dialog shown here is dismissed in the reply handler, on every path.
        LoadingDialog.showOnUiThread(this.activity, "");
        GWSDK.executor.execute(new Runnable() {
            public void run() {
                final String response = SdkUtil.sendSignedRequest(ApiUrls.securityCodeUrl(), params, 1);
                BindPhonePresenter.getActivity(BindPhonePresenter.this).runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingDialog.dismissDialog();
                        if ((response == null) ||
                                (!response.contains("status")) ||
                                (!response.contains("data"))) {
                            return;
                        }
                        SdkUtil.logDebug("URLREGISTER:", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String message = object.optString("message");
                            int status = object.optInt("status");
                            // The server message is toasted for any reply that parses, on success
                            // or failure.
                            Toast.makeText(BindPhonePresenter.getActivity(BindPhonePresenter.this), message, Toast.LENGTH_SHORT).show();
                            if (status == 1) {
                                // Disables send-code so no new request can be made while the
                                // countdown runs; the first text shown is "60s".
                                BindPhonePresenter.getSendCodeButton(BindPhonePresenter.this).setEnabled(false);
                                BindPhonePresenter.getSendCodeButton(BindPhonePresenter.this).setText(getCountdown(BindPhonePresenter.this) + "s");
                                BindPhonePresenter.this.startCountdown();

                                // Makes the code field focusable and focuses it, ready for typing
                                // the received code.
                                BindPhonePresenter.getCodeInput(BindPhonePresenter.this).setFocusable(true);
                                BindPhonePresenter.getCodeInput(BindPhonePresenter.this).setFocusableInTouchMode(true);
                                BindPhonePresenter.getCodeInput(BindPhonePresenter.this).requestFocus();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void finish() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Layout resource name for this page, given to the BindPage host.
     */
    public String getLayoutName() {
        return "bind_phone_activity";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Static accessors take the presenter explicitly; the anonymous inner classes above call them.
     */
    public static String getUserId(BindPhonePresenter presenter) {
        return presenter.userId;
    }

    public static Activity getActivity(BindPhonePresenter presenter) {
        return presenter.activity;
    }

    public static String getBindType(BindPhonePresenter presenter) {
        return presenter.bindType;
    }

    public static String getMobile(BindPhonePresenter presenter) {
        return presenter.mobile;
    }

    /**
     * Returns the value just stored.
     */
    public static int setCountdown(BindPhonePresenter presenter, int i) {
        presenter.countdown = i;
        return i;
    }

    public static int getCountdown(BindPhonePresenter presenter) {
        return presenter.countdown;
    }

    public static TextView getSendCodeButton(BindPhonePresenter presenter) {
        return presenter.sendCodeButton;
    }

    /**
     * Postfix decrement: returns the value before subtracting one, so a countdown of 5 returns 5
     * and leaves 4.
     */
    public static int decrementCountdown(BindPhonePresenter presenter) {
        return presenter.countdown--;
    }

    public static EditText getCodeInput(BindPhonePresenter presenter) {
        return presenter.codeInput;
    }

    public static void startCountdownFor(BindPhonePresenter presenter) {
        presenter.startCountdown();
    }

    public static String getAccount(BindPhonePresenter presenter) {
        return presenter.account;
    }
}
