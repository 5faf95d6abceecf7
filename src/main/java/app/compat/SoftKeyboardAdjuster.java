/*
 * Resizes an activity's content view to the visible window area while the soft keyboard covers it,
 * and restores the first measured height afterwards. The constructor reads the status-bar height,
 * takes the first child of the content frame and registers a global-layout listener on it. That
 * listener calls adjustContentHeight on every layout pass. adjustContentHeight compares the
 * visible display frame with the root view height and rewrites the child's LayoutParams height
 * only when the visible height has changed.
 */
package app.compat;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 *
 * 部分游戏在弹出系统软键盘后，高度会铺满，导致无法通过Activity自适应输入框在软键盘上方的处理，
 * 这里通过监听 layout 大小变化，当变小时则认为是通过软键盘弹起，此时将内容区高度调整为可视区域高度
 */
public class SoftKeyboardAdjuster {

    /**
     * Cleared after the first layout pass, so originalHeight records the height seen before any
     * resizing.
     */
    public boolean needsAdjust = true;
    public int originalHeight;
    public int lastVisibleHeight;
    public int statusBarHeight;
    public View contentView;
    public Activity activity;
    public FrameLayout.LayoutParams contentParams;

    public SoftKeyboardAdjuster(Activity activity){
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight =  activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                if(needsAdjust){
                    originalHeight = contentView.getHeight();
                    needsAdjust = false;
                }
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        new SoftKeyboardAdjuster(activity);
    }

    public final int getVisibleHeight() {
        Rect r = new Rect();

        //contentView为Activity的根Window区域,getWindowVisibleDisplayFrame函数获取r（左、上、右、底）区域（指window在屏幕内容可视区域）
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public final void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first pass always adjusts. Later passes with the
        // same visible height skip requestLayout, which would otherwise trigger another layout
        // pass and another call.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewBottom = contentView.getRootView().getHeight();
            int usableHeight = rootViewBottom - visibleHeight;
            int heightDifference = rootViewBottom - visibleHeight;
            // More than a quarter of the root height hidden counts as an open keyboard. With root
            // 2000 and visible 1200, the hidden 800 exceeds 500, so the height becomes 1200 plus
            // the status bar on KitKat and later.
            if (usableHeight > rootViewBottom / 4) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                    contentParams.height = rootViewBottom - heightDifference + statusBarHeight;
                }else{
                    contentParams.height = rootViewBottom - heightDifference;
                }
            } else {
                // 恢复原始高度
                contentParams.height = originalHeight;
            }

            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
