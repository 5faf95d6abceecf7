/*
 * Confirms a completed binding by showing the account and the bound value passed in by the
 * previous screen. attach reads the account, phone and real_name extras, and bindViews fills the
 * labels and swaps in e-mail texts when type is "2". The OK button either opens the ID card screen
 * or just closes the page.
 */
package account.security;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivivan.sdk.view.MainLoginActivity;

import app.bind.BindPage;
import app.sdk.core.ResourceUtil;

public class BindPhoneSuccessPage implements BindPage {
   public Activity activity;
   public String account;
   public String phone;
   public String realName;

   @Override
   public String getLayoutName() {
      return "bind_phone_success_activity";
   }

   @Override
   public void readArguments() {
   }

   @Override
   public void attach(Activity activity) {
      this.activity = activity;
      // getExtras() is called directly, so this page expects to be started with extras present.
      this.account = this.activity.getIntent().getExtras().getString("account", "");
      // real_name defaults to "0"; only "1" leads to IdCardActivity when OK is pressed.
      this.realName = this.activity.getIntent().getExtras().getString("real_name", "0");
      this.phone = this.activity.getIntent().getExtras().getString("phone", "");
   }

   @Override
   public void bindViews() {
      // The back icon is hidden, so the OK button is the way out of this page.
      this.activity.findViewById(ResourceUtil.getId(this.activity, "iv_back")).setVisibility(View.GONE);
      TextView accountTextView = this.activity.findViewById(ResourceUtil.getId(this.activity, "tv_account"));
      TextView phoneTextView = this.activity.findViewById(ResourceUtil.getId(this.activity, "tv_phone"));
      TextView bindedPhoneTextView = this.activity.findViewById(ResourceUtil.getId(this.activity, "tv_bindphone"));
      Button okButton = this.activity.findViewById(ResourceUtil.getId(this.activity, "btn_ok"));
      // The phone extra fills two labels; the type "2" branch below changes only other label
      // texts, not these values.
      bindedPhoneTextView.setText(this.phone);
      phoneTextView.setText(this.phone);
      accountTextView.setText(this.account);
      okButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // When real_name is "1" the ID card screen opens before this page closes; in every
            // case the page finishes.
            if(realName.equals("1")) {
               Intent intent = new Intent(activity, MainLoginActivity.class);
               intent.putExtra("activityTypeEnum", "IdCardActivity");
               intent.putExtra("account", account);
               intent.putExtra("real_name", realName);
               activity.startActivity(intent);
            }

            activity.finish();
         }
      });
      // type "2" shows the e-mail texts instead of the phone ones
      String from = this.activity.getIntent().getStringExtra("type");
      // A missing type extra gives null, which keeps the phone texts.
      if(from != null && from.equals("2")) {
         TextView useHintTextView = this.activity.findViewById(ResourceUtil.getId(this.activity, "yhnkyzjsysjzhDesc"));
         useHintTextView.setText(ResourceUtil.getString(this.activity, "bindemailuse"));
         TextView boundLabelTextView = this.activity.findViewById(ResourceUtil.getId(this.activity, "tv_bddsjhmDesc"));
         boundLabelTextView.setText(ResourceUtil.getString(this.activity, "bindingemail"));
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

   @Override
   public void finish() {
   }
}
