package com.mivivan.myapplication;

import android.content.DialogInterface;

public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialog dialog;

    public UpdateDialogClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Only type 3 opens the store, with updateUrl passed as the store app's package. Every
        // other type only closes the dialog.
        if (dialog.updateType == 3) {
            ApkGenX.openStore(ApkGenX.activityRef.get(), dialog.updateUrl);
        }
        d.dismiss();
    }
}
