/*
 * Guides an in-app APK update. updateApk shows a dialog that cannot be dismissed, and on confirm
 * download enqueues the APK with the system DownloadManager. It stores the manager, the download
 * id and the activity in DownloadApkReceiver's static fields, shows a progress dialog fed by a
 * polling thread, and opens the system downloads list. checkUpate decides whether a version string
 * is newer than the installed one, and installApk launches the package installer on a downloaded
 * file. setContext must be given an Activity before updateApk, because the dialogs and the
 * download cast it to Activity.
 */
package com.mivivan.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.mivivan.sdk.Util.DownloadApkReceiver;
import com.mivivan.sdk.Util.SdkUtil;

import java.io.File;

public class AppUpdate {

    private static Context mContext = null;

    public static void setContext(Context context){
        mContext = context;
    }
    public static void updateApk(final String downloadUrl) {

        // A null or empty URL only logs, and no dialog appears.
        if(downloadUrl == null || downloadUrl.length() == 0){
            SdkUtil.LogInfo("downloadUrl不正确");
            return;
        }

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resource ids are looked up by name, so the strings come from the host app's
                // resources.
                int messageId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "sdk_update_message");
                int titleId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "sdk_update_title");
                int textId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "sdk_button_ok");

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(messageId));
                builder.setTitle(mContext.getResources().getString(titleId));
                builder.setPositiveButton(mContext.getResources().getString(textId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download(downloadUrl);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                // With no cancel path, the OK button is the only way to leave the dialog.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static boolean checkUpate(Context context, String version){

        // A missing or empty version always reports "no update".
        if(version == null || (version != null && version.length() == 0)){
            SdkUtil.LogInfo("Apk Upate","isUpate: 缺少新版本信息");
            return false;
        }

        String currentVersion = SdkUtil.getLocalVersion(context);

        // The string is split on literal dots; for example, "1.2.10" becomes ["1","2","10"].
        String[] versionList = version.split("\\.");
        String[] currentVersionList = currentVersion.split("\\.");
        // Versions with a different number of parts are treated as invalid, so "1.3" against
        // "1.2.0" returns false.
        if(versionList.length == currentVersionList.length){

            for(int i = 0; i < versionList.length; ++i){
                if(versionList[i].equals(currentVersionList[i])){
                    continue;
                }else{
                    // Decided by the first differing part: "1.2.10" against "1.2.9" compares 10 >
                    // 9 and returns true. parseInt throws on a non-numeric part.
                    return (Integer.parseInt(versionList[i]) > Integer.parseInt(currentVersionList[i])) ;
                }
            }
        }else{
            SdkUtil.LogInfo("Apk Upate","isUpate: 版本信息错误");
            return false;
        }
        // Reached when every part matches, so an equal version is not an update.
        return false;
    }

    private static void download(final  String downloadUrl){


        final Activity context = (Activity)mContext;

        // Shared with DownloadApkReceiver through static fields so it can act on the finished
        // download.
        DownloadApkReceiver.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadApkReceiver.activity = context;


        final Uri uri = Uri.parse(downloadUrl);
        if(uri == null){
            return;
        }

        // The saved file name is the last URL path segment; a path with no segments falls back to
        // "game_" plus the current millis plus ".apk".
        String[] pathSegments = uri.getPath().split("/");
        String fileName = "";
        String dirName = "/installdir";

        if(pathSegments.length > 0){
            fileName = pathSegments[pathSegments.length-1];
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Wi-Fi or mobile data are allowed, roaming is not, and the file goes into the
        // "/installdir" folder of public external storage.
        request = request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false)
                .setTitle("game_installer")
                .setDescription("game_installer")
                .setDestinationInExternalPublicDir(dirName, fileName.isEmpty() ? "game_" +System.currentTimeMillis()+".apk" : fileName);
        // The returned id is what both the progress poller and the receiver use to find this
        // download.
        DownloadApkReceiver.downloadId = DownloadApkReceiver.downloadManager.enqueue(request);

        // 显示下载条
        showDialog(DownloadApkReceiver.downloadId);

        // 跳转到下载列表
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // Opens the system downloads screen on top of the progress dialog.
        context.startActivity(i);

    }

    public static void showDialog(final long downloadId){
        final ProgressDialog progressDialog = new ProgressDialog(mContext);  // 进度条，在下载的时候实时更新进度，提高用户友好度
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        int titleId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "sdk_update_download_title");
        int messageId = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "sdk_update_download_message");
        progressDialog.setTitle(mContext.getResources().getString(titleId));
        progressDialog.setMessage(mContext.getResources().getString(messageId));
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setSecondaryProgress(0);
        progressDialog.setIndeterminate(false);
        // Together with the key listener, this keeps the dialog up until the polling thread
        // cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it cannot close the dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                     return true;
                }else{
                    return false;
                }

            }
        });
        progressDialog.show();

        new Thread() {
            public void run() {
                try {
                    float downloadRatio = 0;  // 下载进度比率
                    DownloadManager.Query query = null;
                    Cursor cursor;
                    query = new DownloadManager.Query();
                    // 多文件下载时通过循环并改变此处id来获取进度，也可以管理多个progressDialog，
                    query.setFilterById(downloadId);

                    // Polls every 500 ms until the ratio reaches 1, the download fails, or its row
                    // disappears.
                    while (downloadRatio < 1.0f) {
                        cursor = DownloadApkReceiver.downloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            int downLoadByte = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));  // 当前已下载数据量
                            int totalByte = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));  // 文件总大小
                            // For example, 5,242,880 of 10,485,760 bytes gives 0.5, which appears
                            // as 50 on the 0–100 bar.
                            downloadRatio = (float) downLoadByte / totalByte;
                            // A failed download never reaches its full size.
                            if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                cursor.close();
                                break;
                            }
                        } else {
                            // A cancelled or removed download has no row left.
                            if (cursor != null) cursor.close();
                            break;
                        }
                        cursor.close();
                        progressDialog.setProgress((int) (downloadRatio * 100));
                        Thread.sleep(500);
                    }
                    // Reached on completion, failure or removal alike, so the dialog always
                    // closes.
                    progressDialog.cancel();
                } catch (Exception e) {
                    progressDialog.cancel();
                    SdkUtil.LogInfo("GWSDK",e.toString());
                }
            }
        }.start();

    }

    public static void installApk(Activity activity,String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePath);
        if (!file.exists())
            return;
        // From Android N on, a content URI from the app's FileProvider, with authority packageName
        // + ".fileprovider", is needed to share the file with the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the installer read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            activity.finish();
            // Ends the whole process after starting the installer on this branch, not only the
            // activity.
            System.exit(0);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
