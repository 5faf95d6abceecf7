/*
 * Shows a full-screen tip dialog with a message and two buttons, and finds its layout and views by
 * resource name at run time. The constructor stores the message. onCreate binds the views and only
 * then attaches the click handlers, and show resizes the window once it exists. Each button
 * forwards to an optional listener held in a field, so listeners may be set before or after the
 * dialog is shown.
 */
package app.game.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.sdk.core.ResourceUtil;

public class ConnectTipDialog extends Dialog {
    public Button confirmButton;
    public Button cancelButton;
    public TextView tipContent;
    public final Context context;
    public ConfirmListener confirmListener;
    public CancelListener cancelListener;
    /**
     * Copied into the text view only in bindViews, so changing it after onCreate does not update
     * the dialog.
     */
    public String message; // 弹窗显示内容

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    // 确认弹窗回调接口
    public interface ConfirmListener {
        void onConfirm();
    }

    // 取消弹窗回调接口
    public interface CancelListener {
        void onCancel();
    }

    public ConnectTipDialog(@NonNull Context context, String message) {
        // The theme is resolved by name through ResourceUtil, not by a compiled resource id.
        super(context, ResourceUtil.getStyleId(context, "custom_dialog_style"));
        this.message = message;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "connect_tip"));
        // Touches outside do not close the dialog; the back key is not blocked here.
        setCanceledOnTouchOutside(false);
        // 初始化控件
        bindViews();
        // Must follow bindViews, since the buttons are null until they are bound.
        setListeners();
    }

    @Override
    public void show() {
        super.show();
        // The attributes are changed after super.show so that they apply to the window that show
        // has attached.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;

        // 设置全屏
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    /**
     * **设置按钮点击事件**
     */
    public final void setListeners() {
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time. Neither handler dismisses the dialog, so the
                // listener has to.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 绑定所有控件
     */
    public final void bindViews() {
        confirmButton = findViewById(ResourceUtil.getIdRes(context, "btn_ok"));
        cancelButton = findViewById(ResourceUtil.getIdRes(context, "btn_no"));
        tipContent = findViewById(ResourceUtil.getIdRes(context, "tipConten"));
        tipContent.setText(message);
    }
}
