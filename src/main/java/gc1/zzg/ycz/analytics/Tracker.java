/*
 * Common contract for analytics backends: setup calls, game and account events whose details the
 * shown implementations parse as JSON strings, and lifecycle callbacks.
 */
package gc1.zzg.ycz.analytics;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.Purchase;

public interface Tracker {

    /**
     * In both implementations this creates the client that every event method uses, so it must run
     * before them.
     */
    void initialize(Context context);

    void configure(Application app);

    void logRegister(Context context, String data);

    void logLogin(Context context, String data);

    void logRoleCreate(Context context, String data);

    void logAccountLogin(Context context, String data);

    void logPurchase(Context context, String data, Purchase purchase);

    // 完成某一关
    void logStageComplete(Context context, String id);

    // 玩家升级
    void logLevel(Context context, String data);

    // 玩家VIP升级
    void logVipLevel(Context context, String data);

    void logRemainDay(Context context, String data);

    void onResume(Context context);

    void onPause(Context context);

    void onStart(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onLowMemory(Context context);
}
