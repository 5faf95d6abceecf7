/*
 * Handles the system download-complete broadcast by asking DownloadManager about the single
 * download whose id is held in a static field. If that download succeeded, it hands the local file
 * path to AppUpdater for installation. The id and the manager must be stored in the static fields
 * before the broadcast arrives, or the receiver returns without doing anything.
 */
package com.mivivan.sdk.Util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.sdk.core.AppUpdater;
import app.sdk.core.SdkUtil;

public class DownloadApkReceiver extends BroadcastReceiver {

    /**
     * Long.MIN_VALUE means no download is tracked; onReceive returns early while it holds this
     * value.
     */
    public static long downloadId = Long.MIN_VALUE;
    public static DownloadManager downloadManager;
    public static Activity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkUtil.logInfo("GWSDK","DownloadDoneReceiver--onReceive");

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            if (downloadId == Long.MIN_VALUE || downloadManager == null) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            // Only the first row is read; a query that finds no row installs nothing.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    SdkUtil.logInfo("installApk");

                    String apkPath = "";
                    // Above API 23 the path comes from the local_uri column; if that column is
                    // null, apkPath stays empty and is still passed on.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String uriString = c.getString(c.getColumnIndex("local_uri"));
                        if (uriString != null) {
                            apkPath = Uri.parse(uriString).getPath();
                        }
                    } else {
                        apkPath = c.getString(c.getColumnIndex("local_filename"));
                    }
                    SdkUtil.logInfo("installApk:" + apkPath);
                    AppUpdater.installApkFromPath(apkPath);
                }
            }
        }
    }

}
