/*
 * Shows an update prompt and carries out the chosen update through a shared static context set by
 * setAppContext; most methods read it and cast it to Activity, so it must hold a running Activity
 * first. The prompt's button either opens an app market page (mode 3) or queues the apk with
 * DownloadManager, keeping the manager and download id in DownloadApkReceiver's static fields for
 * the install step. installApkFromPath and installApkFromUri hand the apk to the system installer,
 * then finish the activity and end the process. isNewerVersion compares the installed version name
 * with a given one part by part.
 */
package app.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mivivan.sdk.Util.DownloadApkReceiver;

import app.ui.resources.IdRes;
import app.ui.resources.LayoutIds;

import java.io.File;

public class AppUpdater {
    /**
     * Must be an Activity: showUpdateDialog, openAppMarket and both install methods cast it.
     */
    public static Context appContext;

    /**
     * From Lollipop on, the dialog uses the yxd_update_apk layout with gw_update_app as its button
     * and ignores touches outside; older versions build a titled dialog from string resources
     * looked up by name. In both, mode 3 passes apkUrl to openAppMarket as the package of the
     * market app, and any other mode downloads from apkUrl.
     */
    public static void showUpdateDialog(final String apkUrl, final int updateMode) {

        if (appContext == null) {
            SdkUtil.logDebug("AppUpdate, updateApkOrAab was failed. mContext is null.");
            return;
        }
        final Activity activity = (Activity) appContext;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(LayoutIds.yxd_update_apk);
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Looked up after show(), because the dialog's content view is only created then.
            dialog.findViewById(IdRes.gw_update_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateMode == 3) {
                        openAppMarket(getAppContext(), apkUrl);
                    } else {
                        downloadApk(apkUrl);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            Resources resources = appContext.getResources();
            // getIdentifier returns 0 when no resource has that name.
            int updateMessage = resources.getIdentifier("sdk_update_message", "string", appContext.getPackageName());
            int updateTitle = resources.getIdentifier("sdk_update_title", "string", appContext.getPackageName());
            int buttonText = resources.getIdentifier("sdk_button_ok", "string", appContext.getPackageName());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(updateTitle)
                    .setMessage(updateMessage);

            builder.setPositiveButton(buttonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (updateMode == 3) {
                                openAppMarket(getAppContext(), apkUrl);
                            } else {
                                downloadApk(apkUrl);
                            }
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // Other modes download the apk; DownloadApkReceiver (registered at login) installs it when done.
    public static void downloadApk(String apkUrl) {
        // The manager and the id from enqueue go into static fields so the install step can ask
        // for the finished file's Uri by id; the file lands in the app-specific external files
        // directory as game_installer.apk.
        DownloadApkReceiver.downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setDestinationInExternalFilesDir(appContext, null, "game_installer.apk");
        DownloadApkReceiver.downloadId = DownloadApkReceiver.downloadManager.enqueue(request);
    }

    public static Context getAppContext() {
        return appContext;
    }


    /**
     * Opens the market page for this app's own package, limited to the app named by targetPackage,
     * then finishes the activity and exits. Without a matching handler it shows a toast and exits
     * after 2 seconds on a background thread, leaving the toast time to show. If starting the
     * market fails, only a toast is shown and the app keeps running.
     */
    public static void openAppMarket(final Context context, String targetPackage) {
        String currentPackageName = appContext.getPackageName();
        try {
            Uri uri = Uri.parse("market://details?id=" + currentPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(targetPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (SdkUtil.isIntentAvailable(appContext, intent)) {
                context.startActivity(intent);
                ((Activity) appContext).finish();
                System.exit(0);
            } else {
                Toast toast = Toast.makeText(context, "未安装应用商店,请安装应用商店后进行更新", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            ((Activity) getAppContext()).finish();
                            System.exit(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(appContext, "跳转应用商店失败，请手动打开应用商店进行更新。", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Before Android 7 the file at apkPath is passed as a file Uri; from Android 7 on the path is
     * not used and the Uri comes from the id stored by downloadApk, so downloadApk must have run
     * in this process.
     */
    public static void installApkFromPath(String apkPath) {
        File file = new File(apkPath);
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (apkPath != null) {
            // From Android 7 a file Uri may not leave the app: the installer gets the download's content Uri.
            Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? DownloadApkReceiver.downloadManager.getUriForDownloadedFile(DownloadApkReceiver.downloadId) : Uri.fromFile(file);
            /* 设置一个启动安装的Intent */
            intent1.setDataAndType(contentUri, "application/vnd.android.package-archive");
            /* 授予目标应用一个临时权限进行安装 */
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            appContext.startActivity(intent1);
            ((Activity) appContext).finish();
            System.exit(0);
        }
    }

    /**
     * Example: current "1.2.9" and new "1.2.10" differ first in the third part, 9 < 10, so true;
     * equal versions return false. A part that is not a plain integer makes Integer.parseInt
     * throw, and nothing here catches it. A null or empty new version returns false.
     */
    public static boolean isNewerVersion(Context context, String newVersionName) {
        if (newVersionName == null || (newVersionName != null && newVersionName.length() == 0)) {
            SdkUtil.logDebug("ApkGenX(), Apk Upate", "isUpate: 缺少新版本信息");
            return false;
        }
        String currentVersionName = SdkUtil.getVersionName(context);
        String[] split1 = currentVersionName.split("\\.");
        String[] split2 = newVersionName.split("\\.");
        int version1, version2;
        // A part that one version lacks counts as 0, so 1.0.0.1 is newer than 1.0.0.
        int maxVersionLen = Math.max(split1.length, split2.length);
        for (int i = 0; i < maxVersionLen; i++) {
            version1 = i < split1.length ? Integer.parseInt(split1[i]) : 0;
            version2 = i < split2.length ? Integer.parseInt(split2[i]) : 0;
            if (version1 == version2) {
                continue;
            }
            if (version1 > version2) {
                return false;
            } else if (version1 < version2) {
                return true;
            }
        }
        return false;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Same installer launch as installApkFromPath for a Uri the caller already has; a null Uri
     * does nothing.
     */
    public static void installApkFromUri(Uri fileUri) {
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fileUri != null) {
            /* 设置一个启动安装的Intent */
            intent1.setDataAndType(fileUri, "application/vnd.android.package-archive");
            /* 授予目标应用一个临时权限进行安装 */
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            appContext.startActivity(intent1);
            ((Activity) appContext).finish();
            System.exit(0);
        }
    }
}
