/*
 * An Activity that hosts SDK screens and is driven by messages posted to the static
 * messageHandler. The callback toggles a progress bar, adds or removes a close button, reports
 * login and logout results to GWSDK and finishes the activity for several codes. onCreate applies
 * the orientation from meta-data, loads the activity_sdk layout by resource name, registers a
 * receiver that finishes the activity on a broadcast, and marks SdkConstants.sdkActivityActive.
 * onDestroy undoes these steps for the newest instance. The back key is swallowed, so the activity
 * closes only through messages, the broadcast or other calls to finish.
 */
package com.mivivan.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.core.SdkConstants;
import app.sdk.core.SdkUtil;

public class SDKActivity extends Activity {
    /**
     * Replaced on every onCreate, so only the newest instance receives messages. Cleared in
     * onDestroy of the instance that created it.
     */
    public static Handler messageHandler;
    /**
     * The handler this instance created, kept so onDestroy can tell whether the static handler
     * still belongs to this instance.
     */
    private Handler ownHandler;
    public ProgressBar progressBar = null;
    public IntentFilter receiverFilter;
    public BroadcastReceiver closeReceiver = null;
    public ImageButton closeButton = null;
    public LinearLayout closeLayout = null;

    public final void addCloseButton() {
        // Views and drawables are looked up by name at runtime, so gw_zfCloseLayout must exist in
        // the current layout and gw_zfclose among the drawables; an unknown id resolves to 0,
        // findViewById then returns null, and addView below throws.
        closeLayout = this.findViewById(this.getResources().getIdentifier("gw_zfCloseLayout", "id", getPackageName()));
        closeButton = new ImageButton(this);
        // Zeroing the background alpha leaves only the image visible.
        this.closeButton.getBackground().setAlpha(0);
        this.closeButton.setImageResource(this.getResources().getIdentifier("gw_zfclose", "drawable", this.getPackageName()));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the button only removes the button; the activity stays open.
                removeCloseButton();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeLayout.addView(closeButton, layoutParams);
    }

    public final void removeCloseButton() {
        // Returns when addCloseButton has never run, because closeLayout is set only there.
        if (this.closeLayout == null) {
            return;
        }
        this.closeLayout.removeView(this.closeButton);
        this.closeButton = null;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        SdkUtil.logDebug("onActivityResult");
        super.onActivityResult(requestCode, responseCode, intent);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No orientation is requested on API 26. Otherwise the gameOrientation meta-data is
        // matched case-insensitively: "landscape" requests landscape and "portrait" requests
        // portrait. A missing or other value keeps the default.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            final String gameOrientation = (String) SdkUtil.getMetaData(this, "gameOrientation");
            if (gameOrientation == null || !"landscape".equals(gameOrientation.toLowerCase())) {
                if (gameOrientation != null && "portrait".equals(gameOrientation.toLowerCase())) {
                    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // The Handler is created here without an explicit looper, so it uses the looper of the
        // thread running onCreate, the main thread, and messageCallback always runs there.
        messageHandler = ownHandler = new Handler(this.messageCallback);

        this.setContentView(this.getResources().getIdentifier("activity_sdk", "layout", getPackageName()));

        // Another component can finish this activity by broadcasting this action.
        receiverFilter = new IntentFilter("com.mivivan.action.rmSDKActivityBroadcast");
        closeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                SdkUtil.logDebug("GWSDK", "BroadcastReceiver");
                SDKActivity.this.finish();
            }
        };
        // From API 33 a receiver for non-system broadcasts must declare whether it is exported;
        // RECEIVER_EXPORTED also accepts broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, receiverFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(closeReceiver, receiverFilter);
        }
        // Stays true from the end of onCreate until onDestroy of the newest instance.
        SdkConstants.sdkActivityActive = true;
    }

    @Override
    public void onDestroy() {
        this.messageCallback = null;
        this.progressBar = null;
        // Dropping queued messages keeps them from reaching this instance after it is
        // destroyed. A newer instance's handler stays in place.
        ownHandler.removeCallbacksAndMessages(null);
        // The active flag is cleared only together with the handler, so it stays true while a
        // newer instance is alive.
        if (SDKActivity.messageHandler == ownHandler) {
            SDKActivity.messageHandler = null;
            SdkConstants.sdkActivityActive = false;
        }
        // Each instance registers its own receiver in onCreate, and each one unregisters it here.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving the activity with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SdkUtil.logDebug("SDKActivity onResume");
    }

    @Override
    public void onCreate(Bundle bundle, PersistableBundle persistentState) {
        super.onCreate(bundle, persistentState);
    }

    public Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message message) {
            // Codes not listed below are ignored.
            switch (message.what) {
                case SDKGlobal.LoadFinsh: {
                    // Nothing happens while progressBar is null.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                    break;
                }
                case SDKGlobal.LoadStart: {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                    break;
                }
                // Apart from the two SDKGlobal constants, the codes are literal values. This one
                // reports to GWSDK without finishing, whereas 10003 reports and then finishes.
                case 100016: {
                    GWSDK.getInstance().onLogoutSuccess();
                    SdkUtil.logDebug("LOGOUT_SUCCESS");
                    break;
                }
                case 10015: {
                    SDKActivity.this.finish();
                    break;
                }
                case 10012: {
                    removeCloseButton();
                    break;
                }
                case 10011: {
                    addCloseButton();
                    break;
                }
                case 10007: {
                    SdkUtil.logDebug("PAY_SUCCESS");
                    SDKActivity.this.finish();
                    break;
                }
                case 10003: {
                    SdkUtil.logDebug("LOGIN_SUCCESS");
                    // onLoginSuccess runs before finish, so GWSDK is told while this activity is
                    // still open.
                    GWSDK.getInstance().onLoginSuccess();
                    SDKActivity.this.finish();
                    break;
                }
                case 10002: {
                    SdkUtil.logDebug("LOGIN_FAIL");
                    SDKActivity.this.finish();
                    break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    };
}
