/*
 * Runnable posted by ApkGenX.handleUpdate that builds and shows, on the UI thread, a
 * non-cancelable update prompt from string resources. Its OK button goes to
 * UpdateDialogClickListener with the stored type and URL.
 */
package com.mivivan.myapplication;

import android.app.AlertDialog;

import app.sdk.core.ResourceUtil;

public class UpdateDialog implements Runnable {
    public final int updateType;
    public final String updateUrl;

    /**
     * The ApkGenX argument is not kept; only the type and URL are stored for the click listener.
     */
    public UpdateDialog(ApkGenX apkGenX, int updateType, String updateUrl) {
        this.updateType = updateType;
        this.updateUrl = updateUrl;
    }

    @Override
    public void run() {
        String textMessage = ResourceUtil.getStringResource(ApkGenX.activityRef.get(), "genx_message");
        String textTitle = ResourceUtil.getStringResource(ApkGenX.activityRef.get(), "genx_title");
        String btnOk = ResourceUtil.getStringResource(ApkGenX.activityRef.get(), "button_ok");
        AlertDialog.Builder builder = new AlertDialog.Builder(ApkGenX.activityRef.get());
        builder.setMessage(textMessage);
        builder.setTitle(textTitle);
        builder.setPositiveButton(btnOk, new UpdateDialogClickListener(this));

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
