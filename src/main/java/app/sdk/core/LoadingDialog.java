package app.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Holds one dialog and its context statically; a new show dismisses the previous dialog if it is
 * still showing, then replaces the reference.
 */
public class LoadingDialog {
    public static Dialog dialog;
    public static Context context;

    public static Dialog showLoading(Context context, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = createDialog(context, message);
        return dialog;
    }

    public static void dismissDialog() {
        // The context is cast to Activity, so it must be one, or dismissal throws.
        if (context == null) return;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getDialog may be null if showOnUiThread was called but its runnable has not run
                // yet; then there is nothing to dismiss.
                if (getDialog() != null && getDialog().isShowing()) {
                    getDialog().dismiss();
                }
            }
        });
    }

    public static Dialog createDialog(Context ctx, String message) {
        context = ctx;
        // Resources are looked up by name at runtime, so the style, layout and id must exist in
        // the host app.
        int styleId = context.getResources().getIdentifier("gw_dialog", "style", context.getPackageName());
        dialog = new Dialog(context, styleId);//创建自定义样式dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = context.getResources().getIdentifier("progress_dialog_gw", "layout", context.getPackageName());
        View v = inflater.inflate(layoutId, null);// 得到加载view
        int textId = context.getResources().getIdentifier("gw_textView", "id", context.getPackageName());
        TextView loadText = v.findViewById(textId);
        loadText.setText(message);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // Outside touches still do not cancel, because setCancelable(false) on the next line
        // overrides this.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);//触摸外部不会取消
        dialog.show();
        return dialog;
    }

    public static Dialog getDialog() {
        return dialog;
    }

    /**
     * The context is stored before posting, so dismissDialog can run against it even before the
     * dialog exists.
     */
    public static void showOnUiThread(Context ctx, final String message) {
        context = ctx;
        if (context == null) return;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(ctx, message);
            }
        });
    }
}
