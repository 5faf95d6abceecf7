/*
 * Posts a local notification from inside the game and, on Android 13 and later, obtains the
 * notification permission first. requestPermission sends at once when the permission is not needed
 * or is already held. Otherwise it either stores the notification on the shared singleton and asks
 * for the permission, or shows a rationale dialog at most once every seven days, tracked by a
 * timestamp in a stored file. The activity's permission result must be forwarded to
 * onPermissionResult so the stored notification is then sent. showNotification builds the
 * notification, creates its channel where required and posts it under one fixed id.
 */
package app.push;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.game.sdk.GameHelper;
import app.sdk.core.ResourceUtil;
import app.game.sdk.util.ExitDialog;
import app.game.sdk.utils.FileStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    public static final String TAG = "zzg";
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * object. The pending fields below live on this single instance.
     */
    public static NotificationHelper instance;

    /**
     * Hold the activity and content of one notification waiting for the permission result. A
     * second request before that result overwrites them.
     */
    public Activity activity;
    public int pendingIcon;
    public String pendingTitle;
    public String pendingText;

    public synchronized static NotificationHelper getInstance() {
        if (instance == null){
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * 从应用内发送通知
     */
    public final void showNotification(Activity activity, int smallIcon, String title, String text){
        try {
            // 构建 PendingIntent
            int requestCode = 0;
            // Icon fallback chain: a non-positive id tries the launcher icon, then a fallback
            // lookup, and the method gives up without posting if both yield no resource.
            if (smallIcon <= 0)
                smallIcon = ResourceUtil.getIconId(activity, "ic_launcher");
            if (smallIcon <= 0)
                smallIcon = ResourceUtil.getFallbackIconId(activity, "ic_launcher");
            if (smallIcon <= 0){
                GameHelper.log(TAG,"smallIcon 图标无效，请检查icon配置");
                return;
            }

            // Tapping the notification reopens the calling activity's own class. CLEAR_TOP brings
            // an existing instance forward by closing the activities above it, and ONE_SHOT lets
            // the PendingIntent be used only once.
            ComponentName componentName = new ComponentName(activity.getPackageName(), activity.getClass().getName());
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, requestCode, intent,
                    PendingIntent.FLAG_ONE_SHOT|
                            PendingIntent.FLAG_IMMUTABLE);

            // 默认铃声
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // 创建 Notification
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(activity, "channel_1")
                            .setSmallIcon(smallIcon)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent);

            // 获取 NotificationManager
            NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

            // Android 8.0 (API 级别 26) 及以上版本需要通知通道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uses the same channel id as the builder above. On versions below O,
                // NotificationCompat ignores the channel id.
                NotificationChannel notificationChannel =
                        new NotificationChannel("channel_1", "game activity", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // 发送 Notification
            notificationManager.notify(0, notificationBuilder.build());
        }catch (Exception e){
            // Any failure while building or posting is only printed, so the caller gets no error.
            e.printStackTrace();
        }
    }

    /**
     * 运行时权限，请求通知权限的结果
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        GameHelper.log(TAG,"onRequestPermissionsResult requestCode: "+requestCode);
        // 20011 must match the request code passed in requestPermission; the pending notification
        // is sent once after the result arrives, whatever was granted, then cleared with its
        // activity so a later result does not resend it and the activity is not kept.
        if (requestCode == 20011 && !TextUtils.isEmpty(pendingTitle) && activity != null) {
            showNotification(activity, pendingIcon, pendingTitle, pendingText);
            pendingTitle = null;
            activity = null;
        }
    }

    /**
     * 通知权限 ：（android 33 以下，不需要权限）
     * 初次安装，在游戏内第一次需要弹出系统提示框提示玩家打开，玩家选择拒绝打开后，则此后一星期内都不再提示了；
     * 游戏内保存上一次弹出提示框的时间戳，此后一周内不再弹出游戏内提示框；
     * 若时间超过一周，则再弹出游戏内提示框。
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(Activity activity, int smallIcon, String title, String text) {

        // Below API 33 there is no runtime notification permission, so the notification goes out
        // at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            GameHelper.log(TAG,"API Level <  33 ，直接发送通知");
            showNotification(activity, smallIcon, title, text);
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            GameHelper.log(TAG,"有通知权限 ");
            showNotification(activity, smallIcon, title, text);
            return;
        }

        GameHelper.log(TAG,"没通知权限 ");
        boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
        GameHelper.log(TAG,"shouldSow: "+shouldShowRationale);
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial, so this path asks the system. The notification is held until
        // onPermissionResult runs with request code 20011.
        if (!shouldShowRationale){
            this.activity = activity;
            this.pendingIcon = smallIcon;
            this.pendingTitle = title;
            this.pendingText = text;

            String[] permissions = new String[] { Manifest.permission.POST_NOTIFICATIONS };
            PermissionHelper.getInstance().requestPermissions(activity, permissions, 20011);
            return;
        }

        //rationale
        String permissionStr = FileStore.readFile(activity, "/permissionInfo.txt");
        GameHelper.log(TAG, "permissionStr:" + permissionStr);

        // The rationale branch never sends the notification. It only shows the dialog, at most
        // once a week, using the startTime saved in the file.
        try {
            // An empty or missing file means no rationale has been shown yet, so the current time
            // is recorded and the dialog is shown.
            if (TextUtils.isEmpty(permissionStr)) {
                Map<String, Object> checkMap = new HashMap<>();
                checkMap.put("startTime", System.currentTimeMillis());
                FileStore.writeFile(activity, "/permissionInfo.txt", checkMap);
                ExitDialog.showRationale(activity);
            }else{
                long startTime = new JSONObject(permissionStr).getLong("startTime");
                // 3600000 * 24 * 7 is 604,800,000 ms, one week, which still fits in an int before
                // being widened to long for the comparison.
                if ((System.currentTimeMillis() - startTime) > (3600000 * 24 * 7)) {
                    GameHelper.log(TAG,"上次提示还过了一星期，再弹申请提示框" + permissionStr);
                    ExitDialog.showRationale(activity);

                    // The timestamp is rewritten only when the dialog was shown, so the seven-day
                    // window restarts from this display.
                    Map<String, Object> checkMap = new HashMap<>();
                    checkMap.put("startTime", System.currentTimeMillis());
                    FileStore.writeFile(activity, "/permissionInfo.txt", checkMap);
                }
                else{
                    GameHelper.log(TAG,"上次提示还没到一星期，不弹申请提示框");
                }
            }
        } catch (JSONException e) {
            // Stored text that is not a JSON object with a startTime field skips the dialog and
            // leaves the file unchanged, so the same failure repeats on every later call.
            e.printStackTrace();
        }
    }


}
