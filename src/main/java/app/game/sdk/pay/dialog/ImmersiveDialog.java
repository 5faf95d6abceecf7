package app.game.sdk.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * Loading dialog shown while an order is requested. It takes the activity's system UI flags and
 * stays unfocusable while it opens, so the game's immersive mode does not drop.
 */
public class ImmersiveDialog extends Dialog {

    public ImmersiveDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the game's current system UI flags onto the dialog's window, so opening it does
        // not bring the system bars back.
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Override
    public void show() {
        // The window is unfocusable while it is shown, so showing it does not reset the copied
        // flags. Focus is given back only after super.show, so the order matters.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
