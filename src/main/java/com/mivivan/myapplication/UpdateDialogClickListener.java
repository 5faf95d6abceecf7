package com.mivivan.myapplication;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialog dialog;

    public UpdateDialogClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Type 3 opens the store, with updateUrl passed as the store app's package. The other
        // types download updateUrl; ApkGenX installs it when the download completes.
        if (dialog.updateType == 3) {
            ApkGenX.openStore(ApkGenX.activityRef.get(), dialog.updateUrl);
        } else {
            ApkGenX.downloadManager = (DownloadManager) ApkGenX.activityRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
            ApkGenX.downloadId = ApkGenX.downloadManager.enqueue(new DownloadManager.Request(Uri.parse(dialog.updateUrl)));
        }
        d.dismiss();
    }
}
