/*
 * Runs the main login screen for a host Activity. attach stores the activity, builds the login
 * callback and registers a broadcast receiver, and onDestroy unregisters it. bindViews looks up
 * view ids by resource name, sizes the provider icons, routes every button to onClick, and hides
 * buttons by config flags and locale. readArguments fetches a notice on the shared executor and
 * posts its text to the message view on the UI thread, so bindViews must have set that view by
 * then. onClick either opens MainLoginActivity for a chosen module or starts a provider login, and
 * then finishes the host activity.
 */
package account.security;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;
import com.mivivan.sdk.view.widget.FocusTextView;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.callback2.ResultCallback;
import app.bind.BindPage;
import app.sdk.facebook.FacebookLogin;
import app.sdk.facebook.GoogleLogin;
import app.sdk.core.PolicyHelper;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;
import app.ui.resources.DrawableIds;

public class MainLoginPage implements BindPage,View.OnClickListener {
    /**
     * Set in attach, which must run first: every view lookup, resource read and receiver call goes
     * through it.
     */
    public Activity activity;
    public int loginButtonId; //账号登录id
    public int quickLoginButtonId; //快速登录id
    public int registerButtonId; //注册id
    public int facebookButtonId; //facebook登录id
    public int googleButtonId; //google登录id
    public int googlePgsButtonId;
    public int policiesViewId;
    public int messageViewId;
    /**
     * Handed to each provider login in onClick; every handler in it is empty.
     */
    public ResultCallback loginCallback;

    /**
     * Kept as a field so updatePgsButtonText can relabel the button after bindViews, for example
     * when the broadcast arrives.
     */
    public Button pgsLoginButton;
    /**
     * Kept as a field so the background notice request can set its text later.
     */
    public FocusTextView messageView;

    @Override
    public String getLayoutName() {
        return "main_login_activity";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void finish() {
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on attach having registered it once.
        activity.unregisterReceiver(pgsLoginNameReceiver);
    }

    @Override
    public void readArguments() {
        // TreeMap keeps keys in sorted order, so the signature input has a stable order. The sign
        // entry is added only after signing, so it is not part of its own input.
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("app_id", SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // Unix time in seconds, not milliseconds.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", SdkUtil.signParams(params,
                SdkConstants.requestParams.get(SdkConstants.appKeyName)));

        // The network call runs on the shared executor, off the UI thread.
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = SdkUtil.sendSignedRequest(ApiUrls.gameNoticeUrl(), params, 3);
                SdkUtil.logDebug("NOTICE:",response);

                // A quick substring check before parsing. A null or unrelated response leaves the
                // message view unchanged.
                if (response != null && response.contains("status") && response.contains("data")) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(response);
                        // getInt throws JSONException if status is missing or not numeric, because
                        // the check above only matched a substring. The exception is printed and
                        // nothing changes.
                        int status = jo.getInt("status");
                        if (status == 1) {
                            final JSONObject joData = jo.optJSONObject("data");
                            if (joData != null) {

                                // optString gives an empty string when messages is absent, so the
                                // view is then cleared rather than left as it was.
                                final String messages = joData.optString("messages");

                                // Views may only be changed on the UI thread, so the text is
                                // posted back through runOnUiThread.
                                getActivity(MainLoginPage.this).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        getMessageView(MainLoginPage.this).setText(messages);
                                    }
                                });

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers receive every result. If the first throws, the second is skipped and the
        // exception is only logged.
        try {
            FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
            GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            SdkUtil.logDebug("onActivityResult e = " + e.toString());
        }

    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        // 需要跳转到MainLoginActivity，设置跳转的模块
        if (v_id == loginButtonId | v_id == quickLoginButtonId
                | v_id == registerButtonId) {

            String type = "";
            // The chosen module name travels as the activityTypeEnum extra. Note that the
            // quick-login button maps to RegisterActivity.
            if (v_id == loginButtonId) {
                type = "AccountLoginActivity";

            } else if (v_id == quickLoginButtonId) {
                type = "RegisterActivity";

            } else if (v_id == registerButtonId) {
                // If registerMode is neither "1" nor "2", type stays "" and MainLoginActivity is still
                // started with an empty activityTypeEnum.
                if (SdkConstants.registerMode.equals("1")) {
                    type = "RegisterPhoneActivity";

                } else if (SdkConstants.registerMode.equals("2")) {
                    type = "RegisterEmailActivity";
                }

            }

            // The host finishes right after the start, so this screen is not left on the back
            // stack.
            Intent intent = new Intent(activity, MainLoginActivity.class);
            intent.putExtra("activityTypeEnum", type);
            activity.startActivity(intent);
            activity.finish();

        } else if (v_id == facebookButtonId) {
            SdkUtil.logDebug("onclick facebookLogin");
            // login returns before any result arrives, and the host activity is finished straight
            // after the call.
            FacebookLogin.getInstance().login(loginCallback);
            activity.finish();
        } else if (v_id == googleButtonId) {
            SdkUtil.logDebug("onclick googleLogin");
            GoogleLogin.getInstance().loginWithGoogle(loginCallback);
            activity.finish();
        } else if (v_id == googlePgsButtonId) {
            SdkUtil.logDebug("onclick googlePGSLogin");
            GoogleLogin.getInstance().loginGooglePgs(loginCallback);
            activity.finish();
        }
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        loginCallback = new ResultCallback() {
            @Override
            public void onWarning(int code, String message) {
            }

            @Override
            public void onSuccess(int code, String message) {
            }

            @Override
            public void onInfo(int code, String message) {
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onData(TreeMap params) {
            }
        };
        IntentFilter filter = new IntentFilter();
        // The same action string is checked again in onReceive.
        filter.addAction("com.mivivan.action.pgsLoginName");
        // The flags overload and RECEIVER_EXPORTED exist only from API 33, so older devices use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            // onDestroy unregisters the receiver.
            this.activity.registerReceiver(pgsLoginNameReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.activity.registerReceiver(pgsLoginNameReceiver, filter);
        }
    }

    public BroadcastReceiver pgsLoginNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast relabels the button with the current player name.
            if(intent.getAction().equals("com.mivivan.action.pgsLoginName")){
                onPgsLoginNameChanged(MainLoginPage.this);
            }
        }
    };

    /**
     * Replaces the googlePGSDesc text inside googlePGSLoginDesc with the player name. An empty
     * name keeps the current label, and if the placeholder is not found, replace returns the
     * string unchanged. A 20-character name becomes its first 18 characters plus "...", 21
     * characters in all.
     */
    public final void updatePgsButtonText(){
        if(pgsLoginButton != null){
            String pgsLoginDesc = ResourceUtil.getStringRes(activity, "googlePGSLoginDesc");
            String pgsDesc = ResourceUtil.getStringRes(activity,"googlePGSDesc");
            String pgsName = GoogleLogin.getInstance().getPlayerName();
            if (!pgsName.equals("")) {
                if(pgsName.length() > 18){
                    pgsName = pgsName.substring(0, 18) + "...";
                }
                String pgsFullDesc = pgsLoginDesc.replace(pgsDesc,pgsName);
                pgsLoginButton.setText(pgsFullDesc);
            }
        }
    }

    @Override
    public void bindViews() {
        //获取xml文件中的id
        loginButtonId = ResourceUtil.getResId(activity,"btn_login");
        quickLoginButtonId = ResourceUtil.getResId(activity,"btn_quick");
        registerButtonId = ResourceUtil.getResId(activity,"btn_register");
        messageViewId = ResourceUtil.getResId(activity,"tv_msg");
        facebookButtonId = ResourceUtil.getResId(activity,"btn_fb");
        googleButtonId = ResourceUtil.getResId(activity,"btn_google");
        googlePgsButtonId =ResourceUtil.getResId(activity,"btn_googlePGS");
        policiesViewId = ResourceUtil.getResId(activity, "tv_policies");

        Button buttonRegister = activity.findViewById(registerButtonId);
        Button buttonFacebook = activity.findViewById(facebookButtonId);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The current display size in pixels, so rotation changes which value is larger.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The multiply comes before the integer division, so a 1080x1920 portrait screen gives
        // 1920*35/1080 = 62 px and the same screen in landscape 1080*35/1920 = 19. The fallback
        // of 62 applies only when either dimension reads as 0.
        int iconSize = (width == 0 || height == 0)?62:height * 35 / width;
        // setCompoundDrawables uses the drawable's own bounds, so each icon must get its bounds
        // first or it will not appear at the wanted size.
        Drawable fbDrawable = activity.getResources().getDrawable(DrawableIds.icon_fb);
        fbDrawable.setBounds(0, 0, iconSize, iconSize);
        // The left padding equals the icon size, giving the icon room beside the label.
        buttonFacebook.setPadding(iconSize,0,0,0);
        buttonFacebook.setCompoundDrawables(fbDrawable, null, null, null);
        Button buttonGoogle = activity.findViewById(googleButtonId);
        Drawable googleDrawable = activity.getResources().getDrawable(DrawableIds.icon_google);
        googleDrawable.setBounds(0, 0, iconSize, iconSize);
        buttonGoogle.setPadding(iconSize,0,0,0);
        buttonGoogle.setCompoundDrawables(googleDrawable, null, null, null);

        messageView = activity.findViewById(messageViewId);
        pgsLoginButton = activity.findViewById(googlePgsButtonId);
        Drawable pgsDrawable = activity.getResources().getDrawable(DrawableIds.icon_googlepgs);
        pgsDrawable.setBounds(0, 0, iconSize, iconSize);
        pgsLoginButton.setPadding(iconSize,0,0,0);
        pgsLoginButton.setCompoundDrawables(pgsDrawable, null, null, null);

        //监听按钮
        buttonRegister.setOnClickListener(this);
        buttonFacebook.setOnClickListener(this);
        buttonGoogle.setOnClickListener(this);
        pgsLoginButton.setOnClickListener(this);

        activity.findViewById(quickLoginButtonId).setOnClickListener(this);
        activity.findViewById(loginButtonId).setOnClickListener(this);

        // These visibility checks run in order, so a later check overrides an earlier one. Turning
        // on either provider flag also hides the register button.
        if (SdkConstants.loginFacebook.equals("1")) {
            buttonRegister.setVisibility(View.GONE);
            buttonFacebook.setVisibility(View.VISIBLE);
        }

        if (SdkConstants.loginGoogle.equals("1")) {
            buttonRegister.setVisibility(View.GONE);
            buttonGoogle.setVisibility(View.VISIBLE);
            pgsLoginButton.setVisibility(View.VISIBLE);
        }

        // Mode 0 hides the register button whatever the provider flags say.
        if (SdkConstants.registerMode.equals("0")) {
            buttonRegister.setVisibility(View.GONE);
        }

        // 针对韩国隐藏某些按钮
        String lang = SdkUtil.getLanguageCode(activity);
        String region = SdkUtil.getCountryCode(activity);
        SdkUtil.logDebug("lang", lang);
        SdkUtil.logDebug("regin", region);
        // Either the language or the country code is enough, and this runs after the config
        // checks, so it overrides them. The plain provider button and the policies text stay
        // visible.
        if ("ko".equalsIgnoreCase(lang) || "KR".equalsIgnoreCase(region)) {
            activity.findViewById(quickLoginButtonId).setVisibility(View.GONE);
            buttonRegister.setVisibility(View.GONE);
            activity.findViewById(loginButtonId).setVisibility(View.GONE);
            buttonFacebook.setVisibility(View.GONE);
            pgsLoginButton.setVisibility(View.GONE);
        }

        TextView policiesView = activity.findViewById(policiesViewId);
        String desc = ResourceUtil.getStringRes(activity, "sdk_privacy_desc");
        // LinkMovementMethod is what makes the clickable spans in the text respond to taps.
        policiesView.setText(PolicyHelper.buildPolicyText(activity, desc));
        policiesView.setMovementMethod(LinkMovementMethod.getInstance());
        // The alpha is 0x0d, about 5% white, so a tapped link barely flashes.
        policiesView.setHighlightColor(Color.parseColor("#0dffffff"));
        policiesView.setVisibility(View.VISIBLE);

        // Runs once at bind time, so a player name that is already known shows without waiting for
        // the broadcast.
        updatePgsButtonText();
    }

    /**
     * Static accessors that the anonymous Runnable and receiver call with MainLoginPage.this to
     * reach the page's fields and method.
     */
    public static Activity getActivity(MainLoginPage main) {
        return main.activity;
    }

    public static void onPgsLoginNameChanged(MainLoginPage main){
        main.updatePgsButtonText();
    }

    public static FocusTextView getMessageView(MainLoginPage main) {
        return main.messageView;
    }

}
