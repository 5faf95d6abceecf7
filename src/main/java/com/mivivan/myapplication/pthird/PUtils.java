/*
 * Static helpers for Android UI code: converting dp to pixels, testing whether a touch falls
 * outside an EditText, reading the screen orientation, hiding the soft keyboard and putting a
 * Dialog window into full-screen immersive mode. The methods share no state and can be called in
 * any order, each working only on the arguments it is given.
 */
package com.mivivan.myapplication.pthird;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class PUtils
{

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
     * results to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpToPx(Context ctx, float dpValue)
    {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 判断触摸点是否在EditText区域之外
     */
    public static boolean isTouchOutsideEditText(View v, MotionEvent event)
    {
        // A null view, or any view that is not an EditText, is never treated as touched outside,
        // so the result is false.
        if (v != null && (v instanceof EditText))
        {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // The bounds are compared with strict inequalities, so a touch exactly on an edge
            // counts as outside: with left 100 and width 200, right is 300 and x = 300 returns
            // true.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 判断横竖屏
     */
    public static boolean isLandscape(Context mContext)
    {
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Any orientation other than landscape or portrait, such as undefined, is treated as
        // landscape, so only a portrait configuration returns false.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * 隐藏键盘
     */
    public static Boolean hideKeyboard(Context ctx, View fromView)
    {

        // The window token is read from this same view, so the keyboard is hidden for the window
        // the view is attached to.
        fromView.clearFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
        }
        // Returns false in every case, whether or not the input manager was found.
        return false;
    }

    //设置全屏
    public static void setFullScreen(Dialog dialog)
    {

        //全屏并去掉标题栏
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature has to run before the dialog's content is set, so call this helper before
        // the content is installed.
        window.requestFeature(Window.FEATURE_NO_TITLE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new OnApplyWindowInsetsListener()
            {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
                {
                    // Consuming the system window insets keeps the decor view from padding its
                    // content for the system bars.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        // Only the navigation bar is hidden at first; the listener below applies the fuller flag
        // set.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        window.getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility)
                    {
                        // Any change in system UI visibility, such as bars reappearing after a
                        // touch, resets the flags; IMMERSIVE_STICKY lets swiped-in bars hide again
                        // by themselves, and the LAYOUT flags keep the content laid out as if the
                        // bars were absent.
                        int hideType = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                        window.getDecorView().setSystemUiVisibility(hideType);
                    }
                });
    }
}
