/*
 * Drives an in-app update flow. parseUpdateJson reads update_url and update_type from a JSON
 * string on the main thread, then handleUpdate posts an UpdateDialog to the UI thread. The
 * dialog's button either opens the store or enqueues a DownloadManager download. When registered
 * as a receiver, onReceive picks up the completion of that download, hands the file to the package
 * installer and ends the process. The static activityRef, downloadId and downloadManager fields
 * are shared by every step, so the constructor must run before any of them.
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import app.game.sdk.GameHelper;
import app.compat.IntentResolver;
import app.sdk.core.ResourceUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkGenX extends BroadcastReceiver {
    /**
     * Long.MIN_VALUE marks that no download has been enqueued; onReceive ignores completion
     * broadcasts until UpdateDialogClickListener stores a real id here.
     */
    public static long downloadId = Long.MIN_VALUE;
    public static DownloadManager downloadManager;
    /**
     * Weak, so holding it does not keep the activity alive; every method dereferences it without a
     * null check, so they assume the activity still exists.
     */
    public static WeakReference<Activity> activityRef;

    public ApkGenX(Activity activity) {
        // Overwrites the static reference, so the most recently constructed instance decides which
        // activity all static methods and UpdateDialog use.
        activityRef = new WeakReference<>(activity);
    }


    /**
     * 比较版本
     */
    public static boolean isUpdateAvailable(Context context, String releaseVersion, boolean isForceUpdate) {
        // Null or empty version text leaves nothing to compare, so no update is reported.
        if (releaseVersion == null || (releaseVersion != null && releaseVersion.length() == 0)) {
            GameHelper.log("checkUpate 缺少新版本信息");
            return false;
        }

        String appVersion = GameHelper.getAppVersionName(context);
        // Compares dot-separated parts as integers from left to right, only over the shorter
        // array. For example, release 1.2.3 against app 1.1.9 is equal at index 0 and returns true
        // at index 1, while release 1.2 against app 1.2.1 runs out of parts and returns false. A
        // part that is not a number makes Integer.parseInt throw NumberFormatException.
        String[] releaseVersionArray = releaseVersion.split("\\.");
        String[] appVersionArray = appVersion.split("\\.");
        int min = Math.min(releaseVersionArray.length, appVersionArray.length);
        for (int i = 0; i < min; i++) {
            int releaseV = Integer.parseInt(releaseVersionArray[i]);
            int appV = Integer.parseInt(appVersionArray[i]);
            // With isForceUpdate, reaching either of the release's last two parts returns true
            // before they are compared. For example, forced release 1.0.0 against app 1.5.0
            // matches at index 0, then returns true at index 1. A difference in an earlier part
            // still decides first.
            if (isForceUpdate && (i == releaseVersionArray.length - 2 || i == releaseVersionArray.length - 1)) {
                return true;
            }
            if (releaseV > appV) {
                return true;
            } else if (releaseV < appV) {
                return false;
            }
        }
        return false;
    }

    /**
     * 跳转到Google Play
     */
    public static void openStore(Context context, String packageName) {
        // The market URI uses this app's own package name, while the packageName argument
        // restricts which app may handle the intent.
        Activity activity = activityRef.get();
        String packName = activity.getPackageName();

        try {
            Uri uri = Uri.parse("market://details?id=" + packName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // 设置 Google Play 的包名
            marketIntent.setPackage(packageName);
            // 设置新的 Task
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //解析用户是否有 Google Play
            boolean canResolve = IntentResolver.canResolveIntent(activity, marketIntent);
            // When the store can open the intent, the activity is finished and the process ends,
            // so the error dialog below is reached only when no handler was found.
            if (canResolve) {
                //打开 Google Play
                context.startActivity(marketIntent);
                activity.finish();
                System.exit(0);
            }

            String title = ResourceUtil.getStringResource(activityRef.get(), "genx_title");
            String message = ResourceUtil.getStringResource(activityRef.get(), "genx_store_err");
            String btnOk = ResourceUtil.getStringResource(activityRef.get(), "button_ok");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message); // 设置提示内容
            // The only way out of this non-cancelable dialog: it finishes the context, which must
            // be an Activity for the cast to succeed, then ends the process.
            builder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                    dialog.dismiss(); // 关闭弹框
                    System.exit(0);
                }
            });

            AlertDialog dialog = builder.create();
            // Removes the dimming behind the dialog.
            dialog.getWindow().setDimAmount(0.0f);
            dialog.setCancelable(false); // 设置为false禁止点击外部和返回键
            dialog.setCanceledOnTouchOutside(false); //设置点击外部不关闭
            dialog.show(); // 显示弹框

            // 解析 Google Play 失败
        } catch (Exception e) {
            // Any exception from parsing, resolving or showing the dialog ends here as a long
            // toast instead of propagating.
            String err = ResourceUtil.getStringResource(activityRef.get(), "genx_err_tip");
            Toast.makeText(activityRef.get(), err, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 解析json
     */
    @SuppressLint("StaticFieldLeak")
    public void parseUpdateJson(String str) {
        // doInBackground only hands the string through, so the real work happens in onPostExecute
        // on the main thread.
        new AsyncTask<Object, Object, String>() {
            @Override
            public String doInBackground(Object[] objects) {
                return str;
            }

            @Override
            public void onPostExecute(String data) {
                if (data == null || data.isEmpty()) return;
                try {
                    // getString and getInt throw JSONException when a key is missing or cannot be
                    // read as the needed type; the exception is only printed and no update is
                    // shown.
                    JSONObject json = new JSONObject(data);
                    String updateUrl = json.getString("update_url");
                    int updateType = json.getInt("update_type");
                    handleUpdate(updateUrl, updateType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 监听下载的结果
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // Skips completion broadcasts that arrive before UpdateDialogClickListener has stored
            // a manager and an id.
            if (downloadId == Long.MIN_VALUE || downloadManager == null) return;

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Looks up only the stored download; an unknown id gives an empty cursor, and
            // moveToFirst then skips everything.
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                // Android 7.0 及以上则获取下载文件的uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Installs only when the status column reports success;
                    // getUriForDownloadedFile supplies a content URI for the finished file.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                        installApk(uri);
                    }

                    // 低于 Android 7.0 则获取下载文件的路径
                } else {
                    String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    installApkFromFile(filePath);
                }
            }
        }
    }

    // 根据新版本文件的 Uri 地址执行安装
    public final void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null uri leaves the intent unused and nothing happens.
        if (uri != null) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Grants the installer read access to the content URI; the activity is then finished
            // and the process exits right after the installer is started.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityRef.get().startActivity(intent);
            activityRef.get().finish();
            System.exit(0);
        }
    }

    // 根据新版本文件的路径地址执行安装
    public final void installApkFromFile(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (path != null) {
            File file = new File(path);
            // Wraps the path in a file URI; onReceive takes this path only below Android 7.0.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityRef.get().startActivity(intent);
            activityRef.get().finish();
            System.exit(0);
        }
    }

    /**
     * 升级提示，类型 3 时跳转至应用商店
     */
    public void handleUpdate(String updateUrl, int updateType) {
        // Rejects a missing URL before any dialog is built.
        if (updateUrl == null || updateUrl.isEmpty()) {
            GameHelper.log("updateUrl为空");
            return;
        }

        // Posted through the activity so the dialog is built on the UI thread, whichever thread
        // calls handleUpdate.
        Runnable run = new UpdateDialog(this, updateType, updateUrl);
        activityRef.get().runOnUiThread(run);
    }
}
