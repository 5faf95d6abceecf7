package app.sdk.core.window;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.sdk.core.SdkUtil;
import app.ui.resources.IdRes;
import app.ui.resources.LayoutIds;

/**
 * The personal-centre float button, laid over the Activity's content. A tap on the logo calls
 * Callback.onClick; the close control hides the button and calls Callback.onClose.
 */
public class FloatWindow {

    public interface Callback {
        void onClick();

        void onClose();
    }

    public Context context;
    public Callback callback;
    public View rootView;

    /**
     * The context must be an Activity, because show and hide cast it.
     */
    public FloatWindow(Context context, final Callback callback) {
        this.context = context;
        this.callback = callback;
        // The view is inflated once with no parent. The same view is then added and removed on
        // every show and hide.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.gw_float_window, null);
        rootView.findViewById(IdRes.center_float_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
        rootView.findViewById(IdRes.gw_float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click already runs on the UI thread, so hide removes the button before onClose
                // is called.
                hide();
                callback.onClose();
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * Adds the button at the left edge of the Activity's content; the text describes the tap.
     */
    public void show(String description) {
        SdkUtil.logDebug("FloatWindow", "show");
        // Returns if the button is already showing. A second add would throw, because a view can
        // have only one parent.
        if (rootView.getParent() != null) return;
        rootView.setContentDescription(description);
        ((Activity) context).addContentView(rootView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Removes the button on the UI thread, so it may be called from a worker thread.
     */
    public void hide() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This check makes a second hide, or a hide before show, do nothing.
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
            }
        });
    }
}
