/*
 * Shows the signed-in user's account details and sends the user on to follow-up screens. attach
 * stores the host Activity, bindViews looks up the views by resource name and wires every
 * clickable row to onClick, and readArguments then fetches the profile on GWSDK.executor and fills
 * the labels on the UI thread. The fetched account, user_id, mobile and email are kept in fields
 * that onClick later passes as Intent extras to MainLoginActivity, and whether mobile or email is
 * empty decides between the bind screen and the check screen. submitNickname posts an edited
 * nickname in the same signed way and updates the label when the server accepts it.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import app.sdk.core.ResourceUtil;
import app.sdk.core.SdkUtil;

/**
 * The page is also its own click handler: every listener registered in bindViews is this object,
 * and onClick tells the views apart by the ids stored in the int fields.
 */
public class AccountInfoPage implements BindPage, View.OnClickListener {
   public LinearLayout changePwdLayout;
   public TextView accountText;
   public TextView nicknameText;
   public Activity activity;
   public RelativeLayout emailLayout;
   public RelativeLayout phoneLayout;
   public TextView phoneText;
   public TextView emailText;
   public int nicknameSubmitId;
   public EditText nicknameInput;
   public ImageView nicknameSubmitIcon;
   public int logoutButtonId;
   public ImageView avatarView;
   public LinearLayout phoneContainer;
   public int emailRowId;
   public int phoneLinearLayoutId;
   public int avatarId;
   public int nicknameRowId;
   public LinearLayout nicknameLayout;
   public int changePwdId;
   public int closeButtonId;
   public int phoneRowId;
   /**
    * account, mobile and email stay null until readArguments gets a status 1 reply; after that a
    * key missing from the reply leaves them as "" through optString, which onClick reads as not
    * bound.
    */
   public String account;
   public String mobile;
   /**
    * Starts as "" rather than null, so the user_id extra is "" if the profile never loaded.
    */
   public String userId = "";
   public String email;

   @Override
   public void readArguments() {
      // A TreeMap iterates in sorted key order, so the parameters reach signParams in the same
      // order whatever order they are put in.
      final TreeMap<String,String> map = new TreeMap<>();
      map.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
      map.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
      // Unix time in seconds, by integer division: 12345678 ms becomes 12345.
      map.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
      // the signature covers every parameter put before it
      String signature = SdkUtil.signParams(map, SdkConstants.requestParams.get(SdkConstants.appKeyName));
      map.put("sign", signature);
      // The dialog is dismissed on the UI thread as soon as the request returns, before the
      // response is checked.
      LoadingDialog.showOnUiThread(this.activity, "Loading...");
      GWSDK.executor.execute(new Runnable() {
         @Override
         public void run() {
            // The blocking request runs off the UI thread, and the result is posted back with
            // runOnUiThread because Android views may only be touched on that thread.
            String responseBody = SdkUtil.sendSignedRequest(ApiUrls.userInfoUrl(), map, 3);
            AccountInfoPage.this.activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  LoadingDialog.dismissDialog();
                  // A null or blank body leaves the page as it is and shows no message.
                  if(responseBody != null && responseBody.trim().length() > 0) {
                     SdkUtil.logDebug("URLUserInfo", responseBody);

                     try {
                        JSONObject resp = new JSONObject(responseBody);
                        int status = resp.getInt("status");
                        // Any other status is ignored and earlier field values stay; a body
                        // without a status key throws JSONException, which is only printed.
                        if(status == 1) {
                           JSONObject data = resp.getJSONObject("data");
                           AccountInfoPage.this.account = data.optString("account");
                           AccountInfoPage.this.userId = data.optString("user_id");
                           AccountInfoPage.this.mobile = data.optString("mobile");
                           AccountInfoPage.this.email = data.optString("email");
                           String nick = data.optString("nickname");
                           // Both prefixes are string resources looked up by name; the account
                           // label puts a space before the value, the bind labels put none.
                           String hasBindDesc = ResourceUtil.getString(AccountInfoPage.this.activity, "hasBindDesc");
                           String loginAccountDesc = ResourceUtil.getString(AccountInfoPage.this.activity, "AcHasfixDesc");
                           AccountInfoPage.this.accountText.setText(loginAccountDesc + " " + AccountInfoPage.this.account);
                           AccountInfoPage.this.nicknameText.setText(nick);
                           // An empty mobile leaves the phone label unchanged, since "" marks an
                           // unbound phone.
                           if(!"".equals(AccountInfoPage.this.mobile)) {
                              AccountInfoPage.this.phoneText.setText(hasBindDesc + AccountInfoPage.this.mobile);
                           }

                           if(!"".equals(AccountInfoPage.this.email)) {
                              AccountInfoPage.this.emailText.setText(hasBindDesc + AccountInfoPage.this.email);
                           }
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
    * Called from onClick when the submit icon is tapped; it needs bindViews to have run, because
    * it reads nicknameInput and hides nicknameLayout.
    */
   public final void submitNickname() {
      // Because of the trim, input of only spaces counts as empty and is rejected with a toast,
      // with no request sent.
      String nicknameValue = this.nicknameInput.getText().toString().trim();
      if(nicknameValue.isEmpty()) {
         String errorMsg = ResourceUtil.getString(this.activity, "unsetupNickNameDesc");
         Toast.makeText(this.activity, errorMsg, Toast.LENGTH_SHORT).show();
      } else {
         final TreeMap<String,String> map = new TreeMap<String,String>();
         map.put(SdkConstants.appIdKey, SdkConstants.requestParams.get(SdkConstants.appIdKey));
         map.put(SdkConstants.sessionKey, SdkConstants.cachedParams.get(SdkConstants.sessionKey));
         map.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
         // The nickname goes in before signing so the signature covers it as well; "sign" itself
         // is added afterwards.
         map.put("nickname", nicknameValue);
         String signature = SdkUtil.signParams(map, SdkConstants.requestParams.get(SdkConstants.appKeyName));
         map.put("sign", signature);
         LoadingDialog.showOnUiThread(this.activity, "Loading...");
         GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
               String responseBody = SdkUtil.sendSignedRequest(ApiUrls.setNicknameUrl(), map, 3);
               AccountInfoPage.this.activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     LoadingDialog.dismissDialog();
                     // The edit panel closes whatever the outcome, even with no response.
                     AccountInfoPage.this.nicknameLayout.setVisibility(View.GONE);
                     if(responseBody != null && responseBody.trim().length() > 0) {
                        SdkUtil.logDebug("URLNICKNAMESET", responseBody);

                        try {
                           JSONObject resp = new JSONObject(responseBody);
                           int status = resp.getInt("status");
                           String message = resp.optString("message");
                           // The label changes only on status 1, but the server's message is shown
                           // as a toast for every reply that parses, success or not; a missing
                           // message key gives an empty toast.
                           if(status == 1) {
                              AccountInfoPage.this.nicknameText.setText(nicknameValue);
                           }

                           Toast.makeText(AccountInfoPage.this.activity, message, Toast.LENGTH_SHORT).show();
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

   @Override
   public String getLayoutName() {
      return "account_info_activity";
   }

   @Override
   public void attach(Activity activity) {
      this.activity = activity;
   }

   /**
    * Must run after attach, since every lookup goes through this.activity. Ids are resolved by
    * name through ResourceUtil, and the ids that onClick compares against are kept in fields.
    */
   @Override
   public void bindViews() {
      int nicknameTextId = ResourceUtil.getId(this.activity, "tv_nickname");
      int modifyIconId = ResourceUtil.getId(this.activity, "iv_xiugai");
      int accountTextId = ResourceUtil.getId(this.activity, "tv_account");
      this.logoutButtonId = ResourceUtil.getId(this.activity, "btn_logout");
      this.changePwdId = ResourceUtil.getId(this.activity, "ll_change_pwd");
      this.closeButtonId = ResourceUtil.getId(this.activity, "iv_close");
      int phoneTextId = ResourceUtil.getId(this.activity, "tv_phone");
      int emailTextId = ResourceUtil.getId(this.activity, "tv_email");
      this.phoneRowId = ResourceUtil.getId(this.activity, "rl_phone");
      this.phoneLinearLayoutId = ResourceUtil.getId(this.activity, "ll_phone");
      this.emailRowId = ResourceUtil.getId(this.activity, "rl_email");
      this.avatarId = ResourceUtil.getId(this.activity, "iv_touxiang");
      this.nicknameRowId = ResourceUtil.getId(this.activity, "rl_nickname");
      int nicknameLayoutId = ResourceUtil.getId(this.activity, "ll_nickname");
      int nicknameEditId = ResourceUtil.getId(this.activity, "et_nickname");
      this.nicknameSubmitId = ResourceUtil.getId(this.activity, "iv_nicknamex");
      this.nicknameText = this.activity.findViewById(nicknameTextId);
      RelativeLayout nicknameRow = this.activity.findViewById(this.nicknameRowId);
      this.accountText = this.activity.findViewById(accountTextId);
      this.changePwdLayout = this.activity.findViewById(this.changePwdId);
      this.emailLayout = this.activity.findViewById(this.emailRowId);
      this.phoneText = this.activity.findViewById(phoneTextId);
      this.emailText = this.activity.findViewById(emailTextId);
      this.phoneLayout = this.activity.findViewById(this.phoneRowId);
      this.phoneContainer = this.activity.findViewById(this.phoneLinearLayoutId);
      this.avatarView = this.activity.findViewById(this.avatarId);
      this.nicknameLayout = this.activity.findViewById(nicknameLayoutId);
      this.nicknameInput = this.activity.findViewById(nicknameEditId);
      this.nicknameSubmitIcon = this.activity.findViewById(this.nicknameSubmitId);
      // Every listener is this page, so onClick dispatches on the view id.
      this.phoneLayout.setOnClickListener(this);
      nicknameRow.setOnClickListener(this);
      this.changePwdLayout.setOnClickListener(this);
      this.activity.findViewById(this.closeButtonId).setOnClickListener(this);
      this.activity.findViewById(this.logoutButtonId).setOnClickListener(this);
      this.avatarView.setOnClickListener(this);
      this.emailLayout.setOnClickListener(this);
      this.nicknameSubmitIcon.setOnClickListener(this);
      // only one of the phone and e-mail rows is shown
      if(SdkConstants.registerMode.equals("2")) {
         this.phoneLayout.setVisibility(View.GONE);
         this.emailLayout.setVisibility(View.VISIBLE);
      } else {
         this.phoneLayout.setVisibility(View.VISIBLE);
         this.emailLayout.setVisibility(View.GONE);
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   }

   /**
    * Returning false reports that no key event, back included, is handled by this page.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return false;
   }

   /**
    * Each branch that opens another screen also finishes this one, so going back does not return
    * here; the screen shown inside MainLoginActivity is chosen by the activityTypeEnum extra.
    */
   @Override
   public void onClick(View view) {
      int viewId = view.getId();
      Intent intent;
      // Opens the password change screen with type "1"; no account data is passed.
      if(viewId == this.changePwdId) {
         intent = new Intent(this.activity, MainLoginActivity.class);
         intent.putExtra("activityTypeEnum", "ChangePwdActivity");
         intent.putExtra("type", "1");
         this.activity.startActivity(intent);
         this.activity.finish();
      } else if(viewId == this.phoneRowId) {
         String targetPage = "CheckCodeActivity";
         String type = "2";
         // An empty mobile leads to BindPhoneActivity with type "2"; a non-empty one leads to
         // CheckCodeActivity with an empty type. A null mobile, before a load succeeds, takes the
         // second path.
         if("".equals(this.mobile)) {
            targetPage = "BindPhoneActivity";
         } else {
            type = "";
         }

         intent = new Intent(this.activity, MainLoginActivity.class);
         intent.putExtra("activityTypeEnum", targetPage);
         intent.putExtra("account", this.account);
         intent.putExtra("mobile", this.mobile);
         intent.putExtra("user_id", this.userId);
         intent.putExtra("type", type);
         this.activity.startActivity(intent);
         this.activity.finish();
      } else if(viewId == this.closeButtonId) {
         this.activity.finish();
      } else if(viewId == this.logoutButtonId) {
         // Clearing cachedParams drops the session value that readArguments and submitNickname
         // sign with, before the SDK is told of the logout.
         SdkConstants.cachedParams.clear();
         GWSDK.getInstance().onLogoutSuccess();
         SdkUtil.logDebug("LOGOUT_SUCCESS");
         this.activity.finish();
      } else {
         if(viewId == this.emailRowId) {
            intent = new Intent(this.activity, MainLoginActivity.class);
            // Unbound e-mail goes to BindEmailActivity with type "1". A bound one goes to
            // CheckCodeActivity with type "2". A null email, before a load succeeds, counts as
            // bound here, as in the phone branch.
            if("".equals(this.email)) {
               intent.putExtra("activityTypeEnum", "BindEmailActivity");
               intent.putExtra("type", "1");
            } else {
               intent.putExtra("activityTypeEnum", "CheckCodeActivity");
               intent.putExtra("type", "2");
            }

            intent.putExtra("account", this.account);
            // The address is sent under the "mobile" extra key, the same key the phone branch uses
            // for the number.
            intent.putExtra("mobile", this.email);
            intent.putExtra("user_id", this.userId);
            this.activity.startActivity(intent);
            this.activity.finish();
         } else if(viewId == this.nicknameRowId) {
            // Only shows the edit panel; submitNickname hides it again once its request returns.
            this.nicknameLayout.setVisibility(View.VISIBLE);
         } else if(viewId == this.nicknameSubmitId) {
            this.submitNickname();
         }

      }
   }

   @Override
   public void onDestroy() {
   }

   @Override
   public void finish() {
   }
}
