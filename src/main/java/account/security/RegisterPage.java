/*
 * Runs the account-registration screen. When it opens, it asks the server for a generated account
 * and password and fills them into the fields; the register button then sends the entered pair for
 * registration. bindViews resolves view and drawable ids by name and wires the clickable views to
 * onClick, which uses the view id to choose navigation, submitRegister, the agreement toggle or
 * the password-visibility toggle. Both network calls build a TreeMap of parameters, sign it with
 * the app key, run on GWSDK.executor and pass the parsed result back to the UI thread through
 * runOnUiThread. A successful registration notifies the SDK and opens the success page, passing
 * the credentials and the raw response as extras.
 */
package account.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import app.sdk.core.PolicyHelper;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

public class RegisterPage implements BindPage, View.OnClickListener {
    public Activity activity;
    public EditText accountField;
    public EditText passwordField;
    public ImageView eyeImage;
    public ImageView checkImage;
    /**
     * submitRegister refuses to send until this is true; only the check-box click flips it, and
     * attach resets it to false.
     */
    public boolean agreementChecked = false;
    /**
     * Starts true from attach. The first eye click applies the password input type and the
     * eyeClosedRes icon, then sets this to false; the next click applies the visible-password type
     * and eyeOpenRes.
     */
    public boolean passwordHidden = true;

    public String emptyPasswordMsg;
    public String emptyAccountMsg;

    /**
     * Shown on the check box while agreementChecked is true; resource 0 clears the image again.
     */
    public int checkedIconRes;
    public int eyeOpenRes;
    public int eyeClosedRes;

    /**
     * These ids are filled by name in bindViews and compared in onClick to decide which action a
     * click triggers.
     */
    public int backButtonId;
    public int registerButtonId;
    public int loginLinkId;
    public int phoneRegisterLinkId;
    public int checkBoxId;
    public int eyeButtonId;
    public int privacyTextId;


    @Override
    public void readArguments() {
        // The dialog is dismissed on the worker thread as soon as the request returns, whatever
        // the outcome.
        LoadingDialog.showOnUiThread(activity, "");
        // The generate request carries only the app id and a time in seconds, and it is signed
        // before "sign" is added.
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        String sign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        params.put("sign", sign);
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = SdkUtil.sendSignedRequest(ApiUrls.generateUserUrl(), params, 1);
                LoadingDialog.dismissDialog();
                // the response carries the generated password, so only its size is logged
                SdkUtil.logDebug("URLGENERATE:", response == null ? null : response.length() + " chars");
                // A missing response, or one without both words, ends here with no toast, which
                // leaves the fields empty.
                if (response == null || !response.contains("status") || !response.contains("data")) {
                    return;
                }
                // The fields may only be changed on the main thread, so parsing and updating
                // happen inside runOnUiThread.
                getActivity(RegisterPage.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt yields 0 when status is missing, so a response without a
                            // status takes the failure branch and shows the server message.
                            final int status = json.optInt("status");
                            final String message = json.optString("message");
                            if (status!=1){
                                SdkUtil.logInfo("数据类型转换失败");
                                Toast.makeText(RegisterPage.getActivity(RegisterPage.this), message, Toast.LENGTH_SHORT).show();
                            }else {
                                JSONObject data = json.optJSONObject("data");
                                // getString throws JSONException when account is absent, and the
                                // catch only prints it; optString gives "" for a missing password.
                                String account = data.getString("account");
                                String password = data.optString("password");
                                getAccountField(RegisterPage.this).setText(account);
                                getPasswordField(RegisterPage.this).setText(password);
                                Editable etext = getAccountField(RegisterPage.this).getText();
                                // Moves the caret to the end of the generated account text.
                                Selection.setSelection(etext, etext.length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }


    @Override
    @SuppressLint("ResourceType")
    public void onClick(View view) {
        int viewId = view.getId();
        // Back returns to the main entry screen and closes this page.
        if (viewId == backButtonId) {
            Intent intent = new Intent(activity,MainLoginActivity.class);
            intent.putExtra("activityTypeEnum","MainActivity");
            activity.startActivity(intent);
            activity.finish();
        } else if (viewId == registerButtonId) {
            this.submitRegister();
        } else if (viewId == phoneRegisterLinkId) {
            Intent intent = new Intent(activity,MainLoginActivity.class);
            // Register mode "2" switches this link to email registration; any other mode opens
            // phone registration, which matches the label set in bindViews.
            if (SdkConstants.registerMode.equals("2")){
                intent.putExtra("activityTypeEnum","RegisterEmailActivity");
            }else {
                intent.putExtra("activityTypeEnum","RegisterPhoneActivity");

            }
            activity.startActivity(intent);
            activity.finish();

        } else if (viewId == loginLinkId) {
            Intent intent = new Intent(activity,MainLoginActivity.class);
            intent.putExtra("activityTypeEnum","AccountLoginActivity");
            activity.startActivity(intent);
            activity.finish();
        } else if (viewId == checkBoxId) {
            if (!agreementChecked) {
                checkImage.setImageResource(checkedIconRes);
            } else {
                // Resource id 0 clears the check image, which shows the unchecked state.
                checkImage.setImageResource(0);
            }
            agreementChecked = !agreementChecked;
        } else if (viewId == eyeButtonId) {
            if (passwordHidden) {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeImage.setBackgroundResource(eyeClosedRes);
            } else {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeImage.setBackgroundResource(eyeOpenRes);
            }
            passwordHidden = !passwordHidden;
            // After the input type changes, the caret is placed at the end of the password.
            Editable text = passwordField.getText();
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public String getLayoutName() {
        return "register_activity";
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        agreementChecked = false;
        passwordHidden = true;
    }

    @Override
    public void finish() {
    }

    public final void submitRegister() {
        // Both inputs are trimmed. The checks run in order (account, then password, then
        // agreement), and the first one that fails shows its toast and stops.
        String password = passwordField.getText().toString().trim();
        String account = accountField.getText().toString().trim();
        if (account.isEmpty()) {
            Toast.makeText(activity, emptyAccountMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(activity, emptyPasswordMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!agreementChecked) {
            String agreementMsg = ResourceUtil.getString(activity, "qgxzcxyhyszc");
            Toast.makeText(activity, agreementMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // The parameters are signed with the app key over account, password, app id and time
        // before "sign" itself is added.
        final TreeMap<String,String> params = new TreeMap<>();
        params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
        params.put("password", password);
        params.put("account", account);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        String sign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));
        params.put("sign", sign);
        // The dialog appears only after validation passes, so input that is rejected never shows
        // it.
        LoadingDialog.showOnUiThread(activity, "");
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = SdkUtil.sendSignedRequest(ApiUrls.registerUrl(), params, 1);
                LoadingDialog.dismissDialog();
                // the response carries the session, so only its size is logged
                SdkUtil.logDebug("YXD REGISTER:", response == null ? null : response.length() + " chars");
                // As with the generate call, an unusable response returns silently after the
                // dialog has been dismissed.
                if (response == null || !response.contains("status") || !response.contains("data")) {
                    return;
                }
                getActivity(RegisterPage.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject data = json.optJSONObject("data");
                            String message = json.optString("message");
                            int status = json.optInt("status");
                            // Only status 1 continues. Any other status, including 0 for a missing
                            // status, shows the server message and leaves the user on this page.
                            if (status==1){
                                String realName = data.optString("real_name");
                                Intent intent = new Intent(getActivity(RegisterPage.this), MainLoginActivity.class);
                                intent.putExtra("activityTypeEnum","RegisterSuccessActivity");
                                // These extras are the ones LoginSuccessPage.attach reads:
                                // account, pwd, real_name and the full response as data, which
                                // handleLoginResult parses again for its status and data fields.
                                intent.putExtra("account",account);
                                intent.putExtra("pwd",password);
                                intent.putExtra("real_name",realName);
                                intent.putExtra("data",response);
                                // This JSON describes the registration for notifyRegister;
                                // isSuccess is always 1 because this branch runs only on status 1.
                                JSONObject loginObject = new JSONObject();
                                loginObject.put("account",account);
                                loginObject.put("method","account");
                                loginObject.put("platform","yoxido");
                                loginObject.put("isSuccess",1);

                                // The SDK is notified before the success page starts and before
                                // this activity finishes.
                                GWSDK.getInstance().notifyRegister(getActivity(RegisterPage.this),loginObject.toString());
                                getActivity(RegisterPage.this).startActivity(intent);
                                getActivity(RegisterPage.this).finish();
                            }else{
                                Toast.makeText(getActivity(RegisterPage.this), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void bindViews() {
        // This label replaces the phone-registration link text in register mode "2".
        String register_email_desc = ResourceUtil.getString(activity, "emailRegistDesc");
        emptyPasswordMsg = ResourceUtil.getString(activity, "enterYouPW");
        emptyAccountMsg = ResourceUtil.getString(activity, "enterYouAC");

        backButtonId = ResourceUtil.getIdRes(activity, "iv_back");
        int accountFieldId = ResourceUtil.getIdRes(activity, "et_account");
        int passwordFieldId = ResourceUtil.getIdRes(activity, "et_pwd");
        registerButtonId = ResourceUtil.getIdRes(activity, "btn_register");
        loginLinkId = ResourceUtil.getIdRes(activity, "tv_login");
        phoneRegisterLinkId = ResourceUtil.getIdRes(activity, "tv_phone_register");
        checkBoxId = ResourceUtil.getIdRes(activity, "iv_check");
        eyeButtonId = ResourceUtil.getIdRes(activity, "iv_eye");
        privacyTextId = ResourceUtil.getIdRes(activity, "tv_privacy_policy");

        checkedIconRes = ResourceUtil.getDrawableRes(activity, "sdk_gou");
        eyeOpenRes = ResourceUtil.getDrawableRes(activity, "sdk_eye1");
        eyeClosedRes = ResourceUtil.getDrawableRes(activity, "sdk_eye2");

        // Each id must exist in the register_activity layout; findViewById returns null for a
        // missing view, and the listener setup below would then fail.
        checkImage = activity.findViewById(checkBoxId);
        accountField = activity.findViewById(accountFieldId);
        passwordField = activity.findViewById(passwordFieldId);
        eyeImage = activity.findViewById(eyeButtonId);

        TextView phoneRegisterView = activity.findViewById(phoneRegisterLinkId);
        activity.findViewById(backButtonId).setOnClickListener(this);
        activity.findViewById(registerButtonId).setOnClickListener(this);
        phoneRegisterView.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        eyeImage.setOnClickListener(this);
        activity.findViewById(loginLinkId).setOnClickListener(this);

        TextView policyTextView = activity.findViewById(privacyTextId);
        String policeStr = ResourceUtil.getString(activity, "sdk_agreements_and_policies");
        SdkUtil.logDebug("policeStr:",policeStr);
        // PolicyHelper turns the agreement text into styled text; LinkMovementMethod makes its
        // clickable spans respond to taps.
        CharSequence styledText = PolicyHelper.buildPolicyText(activity, policeStr);
        policyTextView.setText(styledText);
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The colour shown on a tapped link is white with alpha 0x0d out of 0xff, so it is almost
        // transparent.
        policyTextView.setHighlightColor(Color.parseColor("#0dffffff"));
        policyTextView.setVisibility(View.VISIBLE);
        // Mode "0" hides the phone link but keeps its space (INVISIBLE); mode "2" relabels it for
        // email; any other mode leaves it as it is.
        if (SdkConstants.registerMode.equals("0")){
            phoneRegisterView.setVisibility(View.INVISIBLE);
        }else if (SdkConstants.registerMode.equals("2")){
            phoneRegisterView.setText(register_email_desc);
        }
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
    }

    /**
     * These static accessors let the anonymous Runnables reach the page's activity and fields
     * through RegisterPage.this.
     */
    public static Activity getActivity(RegisterPage page) {
        return page.activity;
    }

    public static EditText getAccountField(RegisterPage page) {
        return page.accountField;
    }

    public static EditText getPasswordField(RegisterPage page) {
        return page.passwordField;
    }

}
