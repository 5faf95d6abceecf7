/*
 * Reads display measurements from the given context: dp-to-px conversion, status bar height,
 * screen width and height, and orientation. Each method queries the window manager or resources on
 * its own, with no shared state.
 */
package app.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * dp为单位，转换为px
     *
     * @param context 上下文
     * @param valueDp dp值
     * @return px值
     */
    public static int dpToPx(Context context, int valueDp) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        // Integer arithmetic truncates, so at 420 dpi, 10 dp gives 4200 / 160 = 26 px instead of
        // 26.25.
        return (valueDp * dm.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * 获取状态栏的高度
     *
     * @param context 上下文环境
     * @return px值
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // If the system has no such resource, getIdentifier returns 0 and getDimensionPixelSize
        // throws Resources.NotFoundException.
        return resources.getDimensionPixelSize(resourceId);
    }

    public static int getScreenWidth(Context ctx) {
        // The context must be an Activity, or the cast throws ClassCastException.
        WindowManager windowManager = ((Activity) ctx).getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        // Returns -1 when no window manager is available.
        if (null == windowManager) return -1;

        Point size = new Point();
        // getRealSize includes the system bars, while the pre-API-17 getSize does not, so the
        // height differs across versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size.y;
    }

    public static int getOrientation(Context ctx) {
        return ctx.getResources().getConfiguration().orientation;
    }
}
