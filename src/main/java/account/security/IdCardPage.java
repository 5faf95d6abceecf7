/*
 * Runs the real-name verification screen. bindViews shows the close button, hides the back button
 * and wires the close and confirm clicks. On confirm, the name and ID number are checked, signed
 * with the app id, time and the login session from SdkConstants.cachedParams, and sent on the
 * shared executor. The server's message is toasted on the UI thread, and the activity finishes
 * when status is 1.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivivan.sdk.GWSDK;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.bind.BindPage;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

/**
 * 实名认证页
 */
public class IdCardPage implements BindPage, View.OnClickListener {

    public Activity activity;
    public ImageView closeButton;
    public EditText nameEdit, cardEdit;
    public int closeButtonId, confirmButtonId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void readArguments() {

    }

    @Override
    public void bindViews() {
        closeButtonId = ResourceUtil.getId(activity, "iv_close");
        int nameEditTextId = ResourceUtil.getId(activity, "et_name");
        int cardEditTextId = ResourceUtil.getId(activity, "et_card");
        confirmButtonId = ResourceUtil.getId(activity, "btn_ok");

        closeButton = activity.findViewById(closeButtonId);
        nameEdit = activity.findViewById(nameEditTextId);
        cardEdit = activity.findViewById(cardEditTextId);

        // This screen leaves only through close or a successful verification, so the back button
        // is hidden.
        closeButton.setVisibility(View.VISIBLE); //显示关闭按钮
        activity.findViewById(ResourceUtil.getId(activity, "iv_back")).setVisibility(View.GONE);//隐藏“返回”按钮

        //给控件添加点击事件
        closeButton.setOnClickListener(this);
        activity.findViewById(confirmButtonId).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == closeButtonId) {

            //关闭按钮
            activity.finish();

        } else if (id == confirmButtonId) {

            //确认按钮，这会将用户输入的姓名和身份证号等信息报给服务器进行实名认证
            String card = cardEdit.getText().toString().trim();
            String userName = nameEdit.getText().toString().trim();
            // The card is read first but the name is validated first; with both empty only the
            // name toast appears.
            if (userName.isEmpty()) {

                //如果姓名为空
                String mesg = ResourceUtil.getString(activity, "enterRealName");
                Toast.makeText(activity, mesg, Toast.LENGTH_SHORT).show();
                return;
            }
            if (card.isEmpty()) {

                //如果输入的身份证为空
                String mesg = ResourceUtil.getString(activity, "PleaseEnterIDnumber");
                Toast.makeText(activity, mesg, Toast.LENGTH_SHORT).show();
                return;
            }
            final TreeMap<String, String> params = new TreeMap<>();
            params.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
            // The session comes from the values cached by a successful login; this page relies on
            // that login having run.
            params.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
            params.put("real_name", userName);
            params.put("idcard", card);
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            // 获取签名
            String generateSign = SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName));
            params.put("sign", generateSign);
            LoadingDialog.showOnUiThread(activity, "");
            GWSDK.executor.execute(new Runnable() {
                @Override
                public void run() {
                    String url = ApiUrls.realnameUrl();

                    final String result = SdkUtil.sendSignedRequest(url, params, 1);
                    // Dismissed on the executor thread once the request returns, whether or not it
                    // succeeded.
                    LoadingDialog.dismissDialog();
                    SdkUtil.logDebug("URLRBIND:", result);
                    //判断返回的数据的合法性
                    if (result != null && result.contains("status") && result.contains("data")) {
                        getActivity(IdCardPage.this).runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String message = json.optString("message");
                                    int status = json.optInt("status");
                                    // Finish is requested before the toast; the toast still shows
                                    // using the activity as its context.
                                    if (status == 1) { //成功
                                        activity.finish();
                                    }
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getLayoutName() {
        return "idcard_activity";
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

    }

    /**
     * Lets the anonymous runnable reach the activity for runOnUiThread.
     */
    public static Activity getActivity(IdCardPage idCardPage) {
        return idCardPage.activity;
    }
}
