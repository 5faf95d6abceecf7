/*
 * Drives a screen that either changes the signed-in account's password or resets it with a code
 * from an earlier step. attach reads the type, send_code and account extras and clears the eye
 * flags. bindViews looks up views by resource name and hides the current-password row for type
 * "2". onClick routes the two eye toggles, the confirm button and the back button. On confirm,
 * submit checks the fields, then sends type "1" to changePassword and any other type to the reset
 * path; both requests are signed, run on GWSDK.executor and report back on the UI thread,
 * finishing the page when status is 1.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.view.MainLoginActivity;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.bind.BindPage;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

public class ChangePasswordPage implements BindPage, View.OnClickListener {

    /**
     * Ids resolved in bindViews and matched in onClick to route each click.
     */
    public int currentEyeId;
    public int newEyeId;
    public int confirmButtonId;
    public int backButtonId;
    /**
     * Read from the Intent in attach. A missing "type" extra gives "1", the value the personal
     * centre sends.
     */
    public String type;  // 操作类型：1-修改密码，2-重置密码
    public String emptyMessage;  // 输入为空提示
    public String mismatchMessage;  // 新密码与确认密码不一致提示

    public EditText currentPasswordEdit;  // 当前密码输入框
    public EditText newPasswordEdit;  // 新密码输入框
    public EditText confirmPasswordEdit;  // 确认密码输入框
    public ImageView currentEyeIcon;  // 当前密码切换可见图标
    public ImageView newEyeIcon;  // 新密码切换可见图标

    public int eyeOpenRes;  // 眼睛图标资源ID（sdk_eye1）
    public int eyeClosedRes;  // 眼睛图标资源ID（sdk_eye2）

    /**
     * Code and account for the reset request, taken from the send_code and account extras; each is
     * null when its extra is missing.
     */
    public String sendCode;  // 重置密码验证码
    public String account;  // 账号
    /**
     * These flags start false in attach, so each eye toggle's first tap applies the
     * hidden-password input type and shows the sdk_eye2 icon.
     */
    public boolean currentVisible = false;  // 当前密码可见性切换状态
    public boolean newVisible = false;  // 新密码可见性切换状态
    public Activity activity;  // 关联的Activity

    public ChangePasswordPage() {
    }

    @Override
    public String getLayoutName() {
        // Resource name of the layout for this page; bindViews finds its views in it by name.
        return "change_password_activity";
    }

    @Override
    public void bindViews() {

        // 本地化提示文本
        emptyMessage = ResourceUtil.getString(activity, "enterYouPW");
        String verifyCodeHint = ResourceUtil.getString(activity, "enterMsgCode");
        mismatchMessage = ResourceUtil.getString(activity, "mimabuyizhi");

        // 加载眼睛图标资源
        eyeOpenRes = ResourceUtil.getDrawable(activity, "sdk_eye1");
        eyeClosedRes = ResourceUtil.getDrawable(activity, "sdk_eye2");

        currentEyeId = ResourceUtil.getId(activity, "iv_eye");
        newEyeId = ResourceUtil.getId(activity, "iv_eye2");

        confirmButtonId = ResourceUtil.getId(activity, "btn_ok");
        backButtonId = ResourceUtil.getId(activity, "iv_back");

        currentPasswordEdit = activity.findViewById(ResourceUtil.getId(activity, "et_now_pwd"));

        // The current-password row; hiding it for type "2" leaves only the new and confirm fields,
        // which is all the reset request uses.
        LinearLayout passwordInputLayout = activity.findViewById(ResourceUtil.getId(activity, "ll_pwd"));  // 当前密码输入布局

        confirmPasswordEdit = activity.findViewById(ResourceUtil.getId(activity, "et_new_pwd2"));

        newPasswordEdit = activity.findViewById(ResourceUtil.getId(activity, "et_new_pwd"));
        currentEyeIcon = activity.findViewById(currentEyeId);
        newEyeIcon = activity.findViewById(newEyeId);

        if (type.equals("2")) {
            // Only "2" hides the row; for other types it stays, and submit then requires a current
            // password.
            passwordInputLayout.setVisibility(View.GONE);
        }

        // 绑定点击事件
        activity.findViewById(confirmButtonId).setOnClickListener(this);
        activity.findViewById(backButtonId).setOnClickListener(this);
        currentEyeIcon.setOnClickListener(this);
        newEyeIcon.setOnClickListener(this);
    }

    @Override
    public void attach(Activity activity) {
        // Must run before bindViews, which reads type and looks up every view through activity.
        this.activity = activity;
        // 读取Intent参数
        type = activity.getIntent().getExtras().getString("type", "1");
        sendCode = this.activity.getIntent().getStringExtra("send_code");
        account = this.activity.getIntent().getStringExtra("account");
        currentVisible = false;
        newVisible = false;
    }

    /**
     * 点击事件
     *
     * @param view 视图
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == currentEyeId) {
            // 切换当前密码可见性
            if (!currentVisible) {
                // 隐藏密码
                currentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                currentEyeIcon.setBackgroundResource(eyeClosedRes);
            } else {
                // 显示密码
                currentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                currentEyeIcon.setBackgroundResource(eyeOpenRes);
            }
            currentVisible = !currentVisible;

            // 光标处于输入框末尾
            Editable editable = currentPasswordEdit.getText();
            // The cursor is put at the end of the text after the type change, e.g. at position 8
            // for an 8-character password.
            Selection.setSelection(editable, editable.length());
        }

        // Same toggle as above for the new-password field, with its own flag and icon.
        if (viewId == newEyeId) {
            // 切换新密码可见性
            if (!newVisible) {
                // 隐藏密码
                newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newEyeIcon.setBackgroundResource(eyeClosedRes);
            } else {
                // 显示密码
                newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                newEyeIcon.setBackgroundResource(eyeOpenRes);
            }
            newVisible = !newVisible;

            // 光标处于输入框末尾
            Editable editable = newPasswordEdit.getText();
            Selection.setSelection(editable, editable.length());
        }

        if (viewId == confirmButtonId) {
            // 确认按钮点击事件
            submit();
        }

        if (viewId == backButtonId) {
            // 返回按钮点击事件
            Intent intent = new Intent(activity, MainLoginActivity.class);
            // Back always returns to the account info screen, whatever the type.
            intent.putExtra("activityTypeEnum", "AccountInfoActivity");
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public final void submit() {
        // All three fields are trimmed, so a password of only spaces counts as empty.
        String currentPwd = currentPasswordEdit.getText().toString().trim();
        String newPwd = newPasswordEdit.getText().toString().trim();
        String confirmPwd = confirmPasswordEdit.getText().toString().trim();

        // 验证输入是否为空
        if (type.equals("2")){
            // For a reset, the current-password field is hidden, so only new and confirm must be
            // filled; | evaluates both tests and gives the same result as || here.
            if (newPwd.isEmpty() | confirmPwd.isEmpty()) {
                Toast.makeText(activity, emptyMessage, Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            // Every other type, including values other than "1", needs all three fields.
            if (currentPwd.isEmpty() | confirmPwd.isEmpty() | newPwd.isEmpty()) {
                Toast.makeText(activity, emptyMessage, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 验证新密码与确认密码是否一致
        if (!confirmPwd.equals(newPwd)) {
            // Compared after trimming, so "abc " and "abc" count as a match.
            Toast.makeText(activity, mismatchMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        // 根据操作类型执行修改或重置
        if (type.equals("1")) {
            // confirmPwd is sent as the new password; the check above makes it equal to newPwd.
            changePassword(currentPwd, confirmPwd);
        } else {
            // Any type other than "1" lands here, including one that passed the three-field check
            // above.
            resetPassword();
        }
    }

    // 重置密码
    public final void resetPassword() {
        // The reset path checks for empty fields and a match again, so it also refuses bad input
        // when called on its own.
        requestPasswordReset();
    }

    // 修改密码
    public final void changePassword(String oldPassword, String newPassword) {
        // 构建请求参数
        TreeMap<String, String> requestParams = new TreeMap<>();
        // Unlike the reset request, this one carries the cached session along with the old and new
        // passwords.
        requestParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        requestParams.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        requestParams.put("old_password", oldPassword);
        requestParams.put("new_password", newPassword);
        // Unix time in whole seconds, e.g. 12,345 ms gives 12.
        requestParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Signed over the sorted map before sign is added, so the signature does not cover itself.
        String sign = SdkUtil.signParams(requestParams, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        requestParams.put("sign", sign);

        // 显示加载提示并发送请求
        LoadingDialog.showOnUiThread(activity, "");

        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String responseData = SdkUtil.sendSignedRequest(ApiUrls.changePasswordUrl(), requestParams, 3);
                LoadingDialog.dismissDialog();
                SdkUtil.logDebug("URLMODIFY:", responseData);

                // 处理响应
                ChangePasswordPage.getActivity(ChangePasswordPage.this).runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed request gives a null responseData; the page then stays open
                        // with no message.
                        if (responseData == null) {
                            return;
                        }
                        try {
                            // Unlike the reset path, any non-null reply is parsed; text that is
                            // not JSON ends in the caught JSONException with no toast.
                            JSONObject jsonObject = new JSONObject(responseData);
                            String message = jsonObject.optString("message");
                            jsonObject.optJSONObject("data");
                            int status = jsonObject.optInt("status");
                            // Status 1 finishes the page; the server's message is toasted in both
                            // outcomes.
                            if (status == 1) {
                                ChangePasswordPage.getActivity(ChangePasswordPage.this).finish();
                            }
                            Toast.makeText(ChangePasswordPage.getActivity(ChangePasswordPage.this), message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    // 请求重置密码
    public final void requestPasswordReset() {
        String newPwd = newPasswordEdit.getText().toString().trim();
        String confirmPwd = confirmPasswordEdit.getText().toString().trim();

        // 验证输入是否为空
        if (newPwd.isEmpty() | confirmPwd.isEmpty() ) {
            Toast.makeText(activity, emptyMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(activity, mismatchMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        // 构建请求参数
        TreeMap<String, String> requestParams = new TreeMap<>();
        requestParams.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        // The reset request carries the code and account from the Intent instead of a session,
        // plus the new password.
        requestParams.put("code", sendCode);
        requestParams.put("account", account);
        requestParams.put("password", newPwd);
        requestParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String sign = SdkUtil.signParams(requestParams, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        requestParams.put("sign", sign);

        // 显示加载提示并发送请求
        LoadingDialog.showOnUiThread(activity, "Loading...");

        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                String responseData = SdkUtil.sendSignedRequest(ApiUrls.resetPasswordUrl(), requestParams, 1);
                SdkUtil.logDebug("URLRESET:", responseData);

                // 处理响应
                ChangePasswordPage.getActivity(ChangePasswordPage.this).runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingDialog.dismissDialog();
                        // Parsed only when the reply is non-null and contains both "status" and
                        // "data"; otherwise the dialog just closes.
                        if (responseData != null && responseData.contains("status") && responseData.contains("data")) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseData);
                                String message = jsonObject.optString("message");
                                jsonObject.optJSONObject("data");
                                int status = jsonObject.optInt("status");
                                // As in changePassword, status 1 finishes the page and the message
                                // is toasted either way.
                                if (status == 1) {
                                    ChangePasswordPage.getActivity(ChangePasswordPage.this).finish();
                                }
                                Toast.makeText(ChangePasswordPage.getActivity(ChangePasswordPage.this), message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void readArguments() {
        new TreeMap();
    }

    @Override
    public void finish() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this page handles no key events itself.
        return false;
    }

    public static Activity getActivity(ChangePasswordPage page) {
        return page.activity;
    }

}
