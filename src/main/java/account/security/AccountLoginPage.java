/*
 * Runs the account-login screen. attach supplies the activity. bindViews then looks up the views
 * by resource name and sends their clicks to onClick. readArguments, which needs those views,
 * fills the fields from the last login or the first stored account and starts a notice fetch.
 * Login, notice and device-report requests each build a TreeMap of parameters, sign it with the
 * app key from SdkConstants.requestParams and send it on the shared executor, posting UI work back
 * through runOnUiThread. A successful login caches the response's data fields in
 * SdkConstants.cachedParams, which the later device report reads for its session value.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.bind.BindPage;
import app.callback2.FloatingStateListener;
import app.config.KeyValue;
import app.ui.adapter.AccountListAdapter;
import app.forgetpwd.ForgetPasswordDialog;
import app.sdk.core.AccountStore;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.ScreenUtils;
import app.sdk.core.SdkUtil;

/**
 * 账号登录页
 */
public class AccountLoginPage implements BindPage, View.OnClickListener {

    public ImageView eyeIcon;
    public EditText passwordEdit, accountEdit;
    public Activity activity;
    // 为 true 时，点击眼睛图标切换为隐藏密码
    public boolean passwordHidden = true;
    public int eyeButtonId;
    /**
     * Recreated on every showAccountPopup call; the list callbacks dismiss whichever instance this
     * field holds at that moment.
     */
    public PopupWindow accountPopup;
    /**
     * Drawable ids for the open-eye and closed-eye icons, set on the eye button as the password
     * visibility toggles.
     */
    public int eyeOpenRes, eyeClosedRes;
    public TextView focusText;
    /**
     * View ids resolved by name in bindViews; onClick compares the clicked view's id against them,
     * so they stay 0 until bindViews runs.
     */
    public int moreIconId, loginButtonId, forgetLinkId, login2ButtonId, registerButtonId, backButtonId, moreLayoutId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //处理登录服务器返回的数据
    public void handleLoginResult(String result) {
        // With no registered SDK callback nothing is parsed or cached, so cachedParams, the stored
        // session and loggedIn keep their previous values.
        if (GWSDK.getInstance().callback == null) {
            SdkUtil.logInfo("loginResult", "mSdkListener is null");
            return;
        }
        //判断返回的数据是否合法
        if (result != null && result.contains("status") && result.contains("data")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //判断状态是否为成功
                int status = jsonObject.getInt("status");
                if (status != 1) { //登录失败
                    SdkUtil.logInfo("loginResult", "status != 1");
                    return;
                }
                // Cleared before refilling so no field from an earlier login carries over into
                // this one.
                SdkConstants.cachedParams.clear();
                //解析返回的数据中的data对象
                JSONObject data = jsonObject.getJSONObject("data");
                //把data中的键值对保存到用户信息中
                Iterator it = data.keys();
                while(it.hasNext()){
                    String key = (String)it.next();
                    // getString turns every value into text, so a numeric field 5 is cached as
                    // "5".
                    String value = data.getString(key);
                    SdkConstants.cachedParams.put(key, value);
                }
                SdkUtil.logDebug("loginResult userInfo:" + SdkConstants.cachedParams.keySet().toString());
                //把服务器返回的sdkSession保存起来
                SdkUtil.putPrefValue(activity, "sdkSession", (String) data.get(SdkConstants.sessionKey));
                SdkConstants.loggedIn = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //登录失败
            GWSDK.getInstance().callback.onWarning(10002, "登陆失败");
            SdkConstants.loginInProgress = false;
        }
    }

    @Override
    public void readArguments() {
        // The notice request runs on the executor, so the fields below are filled without waiting
        // for it.
        fetchNotice();
        //获取上一次登录保存的账号和密码
        String oldAccount = app.prefs.AccountStore.getAccount(activity);
        // No saved last login: fall back to the first sorted stored account, whose key is the
        // account and value the password; an empty list leaves both fields as they are.
        if (oldAccount == null || oldAccount.equals("")) { // 如果没有登录过，则默认显示第一个账号
            List<KeyValue> sortedAccounts = AccountStore.getSortedAccounts(activity);
            if (sortedAccounts != null && sortedAccounts.size() > 0) {
                KeyValue firstAccount = sortedAccounts.get(0);
                accountEdit.setText(firstAccount.key);
                passwordEdit.setText(firstAccount.value);
            }
        } else {
            try {
                //解析数据
                JSONObject jsonObject = new JSONObject(oldAccount);
                // optString yields an empty string for a missing key, so a record without "pwd"
                // clears the password field.
                String account = jsonObject.optString("account");
                String pwd = jsonObject.optString("pwd");
                accountEdit.setText(account);
                passwordEdit.setText(pwd);
            } catch (JSONException e) {
                // Malformed stored text is only logged; the fields keep whatever they held.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a drop-down of stored accounts under the divider view, where picking a row fills both
     * fields and the adapter callback removes an account; it returns at once when no account is
     * stored.
     */
    public final void showAccountPopup() {
        final List<KeyValue> accounts = AccountStore.getSortedAccounts(activity);
        if (accounts == null || accounts.size() <= 0) {
            return;
        }
        //设置下拉框布局
        ListView listView = new ListView(activity);
        // 设置浅色背景（#FAFAFA淡灰色背景）
        listView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        listView.setDivider(new ColorDrawable(Color.parseColor("#DCDCDC")));
        listView.setDividerHeight(1);
        //设置下拉框列表适配器
        AccountListAdapter accountListAdapter = new AccountListAdapter(activity, ResourceUtil.getLayoutId(activity, "yx_select_item"), accounts, new FloatingStateListener() {
            @Override
            public void onState(KeyValue account) {
                //移除账号
                accounts.remove(account);
                AccountStore.deleteAccount(activity, account.key);
                if (account.key.equals(accountEdit.getText().toString())) {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                    app.prefs.AccountStore.clear(activity);
                    app.prefs.AccountStore.getAccount(activity);
                }
                accountPopup.dismiss(); // 隐藏PopupWindow
            }
        });
        listView.setAdapter(accountListAdapter);
        //设置下拉窗口宽高
        accountPopup = new PopupWindow(listView, activity.findViewById(ResourceUtil.getId(activity, "rL_account")).getWidth(), ScreenUtils.dpToPx(activity, 120), true);
        accountPopup.setOutsideTouchable(true);
        // 设置背景才能触发外部触摸，否则点击外部 PopupWindow 不会自动消失
        accountPopup.setBackgroundDrawable(new BitmapDrawable());
        accountPopup.showAsDropDown(activity.findViewById(ResourceUtil.getId(activity, "tv_divider"))); // 显示 PopupWindow
        //设置listview的条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // 切换用户名和密码
                accountEdit.setText(accounts.get(which).key);
                accountEdit.setSelection(AccountLoginPage.this.accountEdit.getText().length());
                passwordEdit.setText(accounts.get(which).value);
                accountPopup.dismiss(); // 隐藏PopupWindow
            }
        });


        //设置下拉框窗口关闭监听事件
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Fetches the game notice in the background and shows its messages text in focusText; a
     * missing result, a status other than 1 or bad JSON leave the text unchanged.
     */
    public final void fetchNotice() {
        // TreeMap keeps keys sorted; the signature is computed over app_id and time and only then
        // added, so "sign" is not part of its own input.
        final TreeMap<String, String> params = new TreeMap<>();
        params.put("app_id", SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // Unix seconds by integer division: 5999 ms becomes 5.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // 获取签名
        String generateSign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        params.put("sign", generateSign);
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = SdkUtil.sendSignedRequest(ApiUrls.gameNoticeUrl(), params, 3);
                SdkUtil.logDebug("NOTICE:", result);
                //判断返回的数据是否合法
                if (result != null && result.contains("status") && result.contains("data")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        //判断服务器返回的状态
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // optString returns an empty string when messages is missing,
                                // which then blanks the notice view.
                                final String messages = data.optString("messages");
                                // Views may only be touched on the UI thread, so the text update
                                // is posted there from the executor thread.
                                getActivity(AccountLoginPage.this).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        focusText.setText(messages);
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
    public void onClick(View v) {
        int id = v.getId();
        if (forgetLinkId == id) {
            new ForgetPasswordDialog(activity).show(); //"找回密码"对话框

        } else if (id == eyeButtonId) {
            // Trace from the initial true: the first click sets the password input type and the
            // closed-eye icon, and the flip below makes it false; the second click shows the text
            // with the open-eye icon.
            if (passwordHidden) {
                // 切换为隐藏密码
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeIcon.setBackgroundResource(eyeClosedRes); // 替换为闭眼图标
            } else {
                // 切换为显示密码
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeIcon.setBackgroundResource(eyeOpenRes); // 替换为睁眼图标
            }
            passwordHidden = !passwordHidden;

            // 保持光标在文本末尾
            Editable text = passwordEdit.getText();
            // Changing the input type can move the cursor; this puts it back after the last
            // character.
            Selection.setSelection(text, text.length());
        } else if (id == moreLayoutId) {
            //显示更多布局
            showAccountPopup();
        } else if (id == loginButtonId || id == login2ButtonId) {
            //调用登录方法
            doLogin();
        } else if (id == registerButtonId) {
            //跳转到注册页
            Intent intent = new Intent(activity, MainLoginActivity.class);
            // Opens the host activity in register mode and finishes this one, so Back does not
            // return to the login screen.
            intent.putExtra("activityTypeEnum", "RegisterActivity");
            activity.startActivity(intent);
            activity.finish();
        } else if (id == backButtonId) {
            //退回到主页
            Intent intent = new Intent(activity, MainLoginActivity.class);
            // Same pattern as register, asking the host activity for its main mode.
            intent.putExtra("activityTypeEnum", "MainActivity");
            activity.startActivity(intent);
            activity.finish();
        }
    }

    //登录接口
    public final void doLogin() {
        //获取输入的账号密码
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // Inputs are trimmed, so whitespace-only counts as empty; the account is checked first, so
        // with both empty only the account toast shows.
        if (account.isEmpty()) {
            String mesg = ResourceUtil.getString(activity, "enterYouAC");
            Toast.makeText(activity, mesg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            String mesg = ResourceUtil.getString(activity, "enterYouPW");
            Toast.makeText(activity, mesg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The app id, account, password and time are signed together before "sign" is added.
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put("account", account);
        params.put("password", password);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // 获取签名
        String generateSign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));

        params.put("sign", generateSign);
        // Shown before the background request and dismissed on the executor thread after it
        // returns, whatever the outcome.
        LoadingDialog.showOnUiThread(activity, "");
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.loginUrl();

                //请求数据
                final String result = SdkUtil.sendSignedRequest(url, params, 3);
                LoadingDialog.dismissDialog();
                SdkUtil.logDebug("URL LOGIN:", result == null ? null : "length " + result.length());
                //判断返回的数据是否合法
                if (result != null && result.contains("status") && result.contains("data")) {
                    getActivity(AccountLoginPage.this).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                String message = resultObj.optString("message");
                                JSONObject data = resultObj.optJSONObject("data");
                                //判断返回的状态
                                int status = resultObj.optInt("status");
                                // optInt defaults to 0, so a missing status is treated as a
                                // failure and its message is toasted.
                                if (status == 1) { //成功
                                    //处理服务器返回的数据
                                    handleLoginResult(result);
                                    if (GWSDK.getInstance().callback != null) {
                                        GWSDK.getInstance().callback.onWarning(10003, "登陆成功");
                                    }
                                    // Cleared here on success; the failure paths of
                                    // handleLoginResult clear it only when the text lacks status
                                    // or data.
                                    SdkConstants.loginInProgress = false;
                                    //解析返回的数据
                                    String real_name = data.optString("real_name");
                                    // 上报设备信息
                                    reportDevice();
                                    // 保存当前账号密码
                                    app.prefs.AccountStore.saveAccount(activity, account, password);
                                    // 保存到账号列表
                                    AccountStore.saveAccount(activity, account, password);
                                    // Only the exact string "1" opens the ID-card page; the
                                    // activity is finished in either case.
                                    if (real_name.equals("1")) {
                                        //进行实名认证
                                        Intent intent = new Intent(activity, MainLoginActivity.class);
                                        intent.putExtra("activityTypeEnum", "IdCardActivity");
                                        intent.putExtra("account", "");
                                        intent.putExtra("real_name", real_name);
                                        activity.startActivity(intent);
                                    }
                                    activity.finish();
                                } else {
                                    // On failure the fields are kept so the user can correct them
                                    // and retry.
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

    @Override
    public void attach(Activity activity) {
        // Resets the flag so a reattached page starts in the state where the next eye click hides
        // the password.
        this.activity = activity;
        passwordHidden = true;
    }

    /**
     * Sends the device model, the uuid from SdkUtil.getOrCreateUuid and the session cached by the
     * login to the device endpoint on the executor; the response is not read.
     */
    public final void reportDevice() {
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // sdkSession
        params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("os", "Android");
        // 设备型号
        params.put("device", SdkUtil.getDeviceModel());
        // uuid
        String uuid = SdkUtil.getOrCreateUuid(activity);
        params.put("uuid", uuid);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        String promoteCode = SdkConstants.cachedString;
        // promote is added, and so included in the signature, only when a code is cached.
        if (promoteCode != null)
            params.put("promote", promoteCode);

        // 获取签名
        String generateSign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        params.put("sign", generateSign);
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.userDeviceUrl();
                SdkUtil.sendSignedRequest(url, params, 3);
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "account_login_activity";
    }

    @Override
    public void bindViews() {
        // Ids are resolved by name at runtime, so the account_login_activity layout must define
        // each of these views for the lookups below to find them.
        int accountId = ResourceUtil.getId(activity, "et_account");
        int passwordId = ResourceUtil.getId(activity, "et_pwd");
        int accountLayoutId = ResourceUtil.getId(activity, "ll_two_btn");
        int focusTextId = ResourceUtil.getId(activity, "tv_fouce");
        eyeOpenRes = ResourceUtil.getDrawableId(activity, "sdk_eye1");
        eyeClosedRes = ResourceUtil.getDrawableId(activity, "sdk_eye2");
        this.eyeButtonId = ResourceUtil.getId(activity, "iv_eye");
        moreIconId = ResourceUtil.getId(activity, "iv_more");
        loginButtonId = ResourceUtil.getId(activity, "btn_login");
        forgetLinkId = ResourceUtil.getId(activity, "tv_forget");
        login2ButtonId = ResourceUtil.getId(activity, "btn_login2");
        registerButtonId = ResourceUtil.getId(activity, "btn_register");
        backButtonId = ResourceUtil.getId(activity, "iv_back");
        moreLayoutId = ResourceUtil.getId(activity, "ll_more");

        // Requires attach to have set the activity; the views found here are what readArguments
        // and onClick use.
        passwordEdit = activity.findViewById(passwordId);
        accountEdit = activity.findViewById(accountId);
        focusText = activity.findViewById(focusTextId);
        eyeIcon = activity.findViewById(eyeButtonId);
        TextView forgetLink = activity.findViewById(forgetLinkId);
        ImageView moreIcon = activity.findViewById(moreIconId);
        LinearLayout accountLayout = activity.findViewById(accountLayoutId);
        Button registerButton = activity.findViewById(registerButtonId);
        Button login2Button = activity.findViewById(login2ButtonId);
        Button loginButton = activity.findViewById(loginButtonId);

        forgetLink.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        login2Button.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        activity.findViewById(backButtonId).setOnClickListener(this);
        activity.findViewById(moreLayoutId).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, so key events are not consumed here and the host handles them.
        return false;
    }

    @Override
    public void finish() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Used by the anonymous runnables to reach the activity for runOnUiThread.
     */
    public static Activity getActivity(AccountLoginPage accountLoginPage) {
        return accountLoginPage.activity;
    }

    public static EditText getPasswordEdit(AccountLoginPage accountLoginPage) {
        return accountLoginPage.passwordEdit;
    }

    public static PopupWindow getAccountPopup(AccountLoginPage accountLoginPage) {
        return accountLoginPage.accountPopup;
    }

    public static void callDeviceReport(AccountLoginPage accountLoginPage) {
        accountLoginPage.reportDevice();
    }

    public static EditText getAccountEdit(AccountLoginPage accountLoginPage) {
        return accountLoginPage.accountEdit;
    }

    public static TextView getFocusText(AccountLoginPage accountLoginPage) {
        return accountLoginPage.focusText;
    }
}
