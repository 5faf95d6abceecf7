/*
 * Base activity that keeps the window in full-screen immersive mode, lets content extend into
 * display cutouts, and routes the result of a permission request with code 100 to a Callback.
 * Immersive flags are applied in onCreate and reapplied whenever the system changes the UI
 * visibility, for example when the bars reappear after a swipe.
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.game.sdk.Callback;
import app.compat.HuaweiCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class BaseActivity extends Activity {
    public static Vector<HashMap<String, Integer>> downloadingFiles = new Vector<HashMap<String, Integer>>();
    public static Vector<String> downloadingUrls = new Vector<String>();
    /**
     * Must be set before a permission request with code 100 returns, since
     * onRequestPermissionsResult calls it without a null check.
     */
    public Callback permissionCallback;

    public void setImmersiveMode() {
        // KitKat and newer use sticky immersive flags, so bars revealed by a swipe show only
        // temporarily and the layout stays full-screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //for new api versions.
            final View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);
        } else {
            //for lower api versions.
            final View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android P the window may draw into the short-edge cutout area; older devices fall
        // back to HuaweiCompat when it reports a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams param = getWindow().getAttributes();
            param.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(param);
        } else if (HuaweiCompat.hasNotch(getApplicationContext())) {
            HuaweiCompat.applyNotchFlag(getWindow());
        }
        setImmersiveMode();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Any visibility other than exactly fullscreen plus hidden navigation, including
                // bars shown after a user swipe, triggers a full reapply of the flags.
                if (visibility != (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
                    setImmersiveMode();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which Android delivers when the request is interrupted, is
        // ignored, so no callback fires.
        if (requestCode == 100 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];

                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            // One denied permission is enough to report onCancel; when all are granted, onGranted
            // receives every requested permission, so two granted permissions give a two-element
            // list.
            if (deniedPermissions.isEmpty()) {
                Log.d("", "应用已授权完毕");
                permissionCallback.onGranted(Arrays.asList(permissions));
            } else {
                permissionCallback.onCancel();
            }
        }
    }
}
