/*
 * Checks a server for a newer app version and, if one exists, prompts the user, downloads the APK
 * with DownloadManager, shows its progress, and starts the system installer when the
 * download-complete broadcast arrives. run posts the packageId on a thread pool and reads the JSON
 * reply on the UI thread. Any outcome other than a newer version calls OnEnterGame; a newer
 * version leads to updateApk, which calls OnUpdate. The static activity, dm and enqueue fields are
 * how download passes its manager and download id to onReceive.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;

import com.fzmlolgoogle.gw.R;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate extends BroadcastReceiver {
    /**
     * Static so that onReceive and the dialog callbacks can reach the activity that started the
     * update; each new AppUpdate overwrites it.
     */
    public static Activity activity = null;
    private String mAppVer = null;
    private String updateUrl = null;
    /**
     * Long.MIN_VALUE marks that no download has been enqueued yet; download replaces it with the
     * DownloadManager id, and onReceive ignores broadcasts while it still holds this value.
     */
    public static long enqueue = Long.MIN_VALUE;
    public static DownloadManager dm = null;
    public static int checkcode = -1;
    private IUpdateListener iUpdateListener = null;

    /**
     * The activity must also implement IUpdateListener, or the cast throws ClassCastException; it
     * gets OnEnterGame when no update is needed and OnUpdate when one starts.
     */
    public AppUpdate(Activity activity) {
        this.activity = activity;
        this.iUpdateListener = (IUpdateListener) this.activity;
    }

    public void run() {
        // The request body holds only the packageId taken from Gloable.appinfo.
        TreeMap<String, Object> data = new TreeMap<>();
        data.put("packageId", Gloable.appinfo.get("packageId"));

        // executeOnExecutor with THREAD_POOL_EXECUTOR runs this task in parallel instead of
        // queueing it behind other AsyncTasks on the serial default executor; doInBackground does
        // the blocking POST and onPostExecute handles the reply on the UI thread.
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object[] objects) {
                String result = GameUtils.sendPost("https://update-server.example/login-server/version", data, 2, "form");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                GameUtils.log("result--AppUpdate:" + result);
                try {
                    // Every path that does not reach updateApk calls OnEnterGame, so the game goes
                    // on without updating. This covers an empty reply, a nonzero code, malformed
                    // JSON and a server version that is not newer.
                    if (result != null && result.length() > 0) {
                        JSONObject jo = new JSONObject(result);
                        GameUtils.log("result--length:" + jo.length());
                        if (jo.getInt("code") == 0) {
                            // code = 0,返回正常
                            mAppVer = jo.getString("gameVer");
                            updateUrl = jo.getString("url");
                            // Passing false compares every version part, so even a higher last
                            // part, such as a patch number, triggers the update.
                            if (AppUpdate.checkUpate(activity, mAppVer, false)) {
                                updateApk(updateUrl);
                            } else {
                                iUpdateListener.OnEnterGame();
                            }
                        } else {
                            iUpdateListener.OnEnterGame();
                            GameUtils.log("!!!网络请求失败或未配置更新信息");
                        }

                    } else {
                        iUpdateListener.OnEnterGame();
                    }
                } catch (JSONException e) {
                    iUpdateListener.OnEnterGame();
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    // 更新apk
    public void updateApk(final String downloadUrl) {
        // A null or empty URL is only logged, and neither OnUpdate nor OnEnterGame is called in
        // that case.
        if (downloadUrl == null || downloadUrl.length() == 0) {
            GameUtils.log("downloadUrl不正确");

        } else {
            iUpdateListener.OnUpdate();

            // runOnUiThread lets this method be called from any thread, since dialogs must be
            // created and shown on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppUpdate.activity);
                    builder.setMessage(AppUpdate.activity.getResources().getString(R.string.update_message));
                    builder.setTitle(AppUpdate.activity.getResources().getString(R.string.update_title));
                    builder.setPositiveButton(AppUpdate.activity.getResources().getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    download(downloadUrl);

                                }
                            });

                    // Back and outside taps cannot dismiss the dialog, and OK is its only button,
                    // so the user's only choice is to start the download.
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                }
            });
        }
    }

    /**
     * Compares dot-separated integer versions left to right and returns true only when the server
     * one is higher. Example: server 1.2.10 against local 1.2.9 ties on 1 and 2, then 10 > 9 gives
     * true. 1.3 against 1.2.9 returns false because the part counts differ, and equal versions
     * fall through to false. With isCheckMinor set, reaching either of the last two parts returns
     * true, so 1.0.0 against 1.9.9 would count as newer.
     */
    private static boolean checkUpate(Context context, String serverVer, boolean isCheckMinor) {
        if (serverVer == null || (serverVer != null && serverVer.length() == 0)) {
            GameUtils.log("Apk Upate", "isUpate: 缺少新版本信息");
            return false;
        }

        String localVer = GameUtils.getLocalVersion(context);
        GameUtils.log("!!!localVer:" + localVer);

        String[] temp1 = serverVer.split("\\.");
        String[] temp2 = localVer.split("\\.");

        if (temp1.length != temp2.length) {
            return false;
        }

        for (int i = 0; i < temp1.length; i++) {
            // Each part must parse as an int, or Integer.parseInt throws NumberFormatException.
            int serverIntVarer = Integer.parseInt(temp1[i]);
            int localIntVerer = Integer.parseInt(temp2[i]);
            if (isCheckMinor && (i == temp1.length - 2 || i == temp1.length - 1)) {
                return true;
            }

            if (serverIntVarer > localIntVerer) {
                return true;
            }

            if (serverIntVarer < localIntVerer) {
                return false;
            }
        }

        return false;
    }

    /**
     * 点击更新按钮后开始下载->广播接收器监听下载完成事件->下载完成后自动触发安装程序并停止游戏进程
     */
    private void download(String downloadUrl) {
        // The manager and the returned id go into static fields so onReceive can query this
        // download when it completes.
        dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download may use Wi-Fi or mobile data but not roaming, and the timestamp in the file
        // name gives each attempt its own file in the public gwgame directory.
        DownloadManager.Request request = new DownloadManager
                .Request(Uri.parse(downloadUrl))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false)
                .setTitle("game_installer")
                .setDescription("game_installer")
                .setDestinationInExternalPublicDir("/gwgame", "game_installer" + System.currentTimeMillis() + ".apk");
        enqueue = dm.enqueue(request);
        showDialog(enqueue);
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then polls DownloadManager from a
     * background thread every 500 ms until the downloaded bytes reach the total size.
     */
    public void showDialog(final long downloadId) {

        final ProgressDialog dialogView = new ProgressDialog(activity);
        dialogView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogView.setTitle(AppUpdate.activity.getResources().getString(R.string.update_download_title));
        dialogView.setMessage(AppUpdate.activity.getResources().getString(R.string.update_download_message));
        dialogView.setMax(100);
        dialogView.setProgress(0);
        dialogView.setSecondaryProgress(0);
        dialogView.setIndeterminate(false);
        dialogView.setCancelable(false);
        // 拦截返回键
        dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Consuming KEYCODE_BACK keeps the dialog on screen for the whole download.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialogView.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    float progress = 0.0F;
                    Cursor c;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    while (progress < 1) {
                        c = dm.query(query);
                        if (c != null && c.moveToFirst()) {
                            // progress is the downloaded fraction. For 2,500,000 of 10,000,000
                            // bytes it is 0.25, shown as 25 on the dialog's scale of 100.
                            progress = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                    / (float) c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        }
                        dialogView.setProgress((int) (progress * 100));
                        sleep(500);
                    }
                    // The loop ends once progress reaches 1, meaning every byte has arrived; the
                    // install itself is started by onReceive, not here.
                    dialogView.cancel();
                } catch (Exception e) {
                    // Any exception, including an interrupt during sleep, closes the dialog and is
                    // logged.
                    dialogView.cancel();
                    GameUtils.log("!!!CSJS  " + e.toString());
                }
            }
        }.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GameUtils.log("!!!CSJS  DownloadDoneReceiver--onReceive");
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Ignores completion broadcasts that arrive before download has stored a manager and
            // an id.
            if (enqueue == Long.MIN_VALUE || dm == null) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueue);
            Cursor cur = dm.query(query);
            if (cur.moveToFirst()) {
                int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
                        GameUtils.log("installApk");
                        Uri uri = dm.getUriForDownloadedFile(enqueue);
                        GameUtils.log("installApk");
                        installApk(uri);// 触发安装程序对话框
                    }
                } else {
                    String fileName = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    installApk(fileName);// 触发安装程序对话框
                }
            }
        }
    }

    // 安装apk（7.0开始使用）
    private void installApk(Uri uri) {
        // Opens the system package installer with the APK MIME type and read permission on the
        // content URI. It then finishes the activity and exits the process so the running app is
        // closed; a null URI does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 在服务中开启activity必须设置flag,不然报android.util.AndroidRuntimeException:
        // Calling startActivity from outside of an Activity context requires
        // the FLAG_ACTIVITY_NEW_TASK flag
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (uri != null) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            activity.finish();
            System.exit(0);
        }
    }

    // 安装apk（7.0前）
    private void installApk(String fileName) {
        // Same launch as the Uri version, built from a file path instead; a null file name does
        // nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 在服务中开启activity必须设置flag,不然报android.util.AndroidRuntimeException:
        // Calling startActivity from outside of an Activity context requires
        // the FLAG_ACTIVITY_NEW_TASK flag
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fileName != null) {
            File file = new File(fileName);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);// 系统就会调用packageinstaller进行安装
            activity.finish();
            System.exit(0);
        }
    }
}
