/*
 * Shows a prompt window over the current activity through WindowManager, using one shared
 * instance. init must run first to store the activity and the screen size. showFloatingWindow
 * removes any earlier view, inflates the layout for the state and adds it; removeFloatingView
 * takes it down. The USER_INFO_STATE prompt closes on its close or no button or the back key, and
 * its yes button also saves a screenshot after 200 ms.
 */
package app.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.callback2.FloatingState;
import app.sdk.core.ScreenUtils;
import app.sdk.core.SdkUtil;
import app.ui.resources.IdRes;
import app.ui.resources.LayoutIds;

public class FloatingWindow implements View.OnClickListener {
    public Context context;
    public Activity activity;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public View rootView;
    public WindowManager windowManager;
    public Button closeButton;
    public Button cancelButton;
    public Button confirmButton;

    public static FloatingWindow getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Holder idiom: the JVM creates the instance when get is first called, and class loading makes
     * that creation thread-safe.
     */
    public static class InstanceHolder {
        public static final FloatingWindow instance = new FloatingWindow();

        public static FloatingWindow get() {
            return instance;
        }
    }

    /**
     * Builds params with an RGBA_8888 surface and the given size and offset; the window type
     * depends on whether the device runs Android O or later.
     */
    @SuppressLint("WrongConstant")
    public static WindowManager.LayoutParams createLayoutParams(int width, int height, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = 133110;
        } else {
            params.type = 133074;
        }
        params.format = PixelFormat.RGBA_8888;
        params.width = width;
        params.height = height;
        params.x = x;
        params.y = y;
        return params;
    }

    /**
     * Removing a view that is not attached throws; the exception is caught and logged, so repeated
     * calls are harmless.
     */
    public void removeFloatingView() {
        if (windowManager != null && rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (Exception e) {
                SdkUtil.logInfo("windowManager 没有子view");
            }
        }
    }

    /**
     * Runs showFloatingWindow on the activity's UI thread with x set to minus half the screen
     * width, e.g. -540 for a width of 1080.
     */
    public void showStateOnUiThread(final FloatingState state) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                FloatingWindow.this.showFloatingWindow(state, -screenWidth * 1 / 2, 0);
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == IdRes.gw_logout_close ||
                view.getId() == IdRes.gw_user_info_hint_no) {
            removeFloatingView();
            return;
        }
        if (view.getId() == IdRes.gw_user_info_hint_yes) {
            removeFloatingView();

            // Handler() binds to the UI thread that delivers the click, and the 200 ms delay lets
            // the removal take effect before the screenshot is taken.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    SdkUtil.saveScreenshot(activity);
                }
            }, 200L);
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the screen size is
     * read once here.
     */
    public void init(Context context) {
        SdkUtil.logDebug("GWFloatingShow, init start.");
        this.context = context;
        this.activity = ((Activity) context);
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @SuppressLint("WrongConstant")
    public void showFloatingWindow(FloatingState state, int x, int y) {
        SdkUtil.logDebug("GWFloatingShow, showFloatingWindow start.");
        // Clears any earlier prompt first, so at most one view from this instance is attached.
        removeFloatingView();
        this.windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        this.rootView = LayoutInflater.from(this.context).inflate(LayoutIds.gw_save_user_info_hint, null);
        WindowManager.LayoutParams params;
        switch (state) {
            case USER_INFO_STATE:
                this.rootView = LayoutInflater.from(this.context).inflate(LayoutIds.gw_save_user_info_hint, null);
                // Focus is requested so that back-key events reach this view's key listener.
                this.rootView.setFocusable(true);
                this.rootView.setFocusableInTouchMode(true);
                this.rootView.requestFocus();
                this.rootView.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        // Only the key-up of back is consumed; other keys pass through.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                            FloatingWindow.this.removeFloatingView();
                            return true;
                        }
                        return false;
                    }
                });
                // Width is three quarters of the screen, e.g. 810 for 1080, and the height wraps
                // the content.
                params = createLayoutParams(this.screenWidth * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0);
                this.closeButton = this.rootView.findViewById(IdRes.gw_logout_close);
                this.cancelButton = this.rootView.findViewById(IdRes.gw_user_info_hint_no);
                this.confirmButton = this.rootView.findViewById(IdRes.gw_user_info_hint_yes);
                this.closeButton.setOnClickListener(this);
                this.cancelButton.setOnClickListener(this);
                this.confirmButton.setOnClickListener(this);
                break;
            default:
                // A 160 by 160 window offset by -screenHeight*7/11; with a height of 1920 that is
                // -1221 after integer division.
                params = createLayoutParams(160, 160, -this.screenHeight * 7 / 11, 0);
        }
        // Whatever type createLayoutParams chose is replaced here, before the view is added.
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        this.windowManager.addView(this.rootView, params);
    }
}
