/*
 * Declares the contract each analytics backend implements: Android lifecycle hooks, an
 * application-start hook and game event callbacks. Each event method receives a JSON string args
 * whose keys are chosen by the implementation, such as purchaseAmount for purchase or role_level
 * for updateRoleInfo.
 */
package com.mivivan.sdk.Datastatistic;

import android.app.Application;
import android.content.Context;

public interface IDataStatistic {
    /**
     * AppsFlyer only logs here, while FacebookAnalysis creates its logger here, so init has to run
     * before FacebookAnalysis can record events.
     */
    void init(Context context);

    void onCreate(Context startActivity);

    void onStart(Context startActivity);

    void onResume(Context startActivity);

    void onPause(Context startActivity);

    void onStope(Context startActivity);

    void onDestroy(Context startActivity);

    /**
     * AppsFlyer initializes and starts its SDK here, using the Application rather than an activity
     * context.
     */
    void applicationOnCreate(Application application);

    /**
     * 游戏登入成功
     */
    void statistic(Context context, String args);

    /**
     * 注册角色后调用，角色ID，角色等级，区服ID，计费代码，充值实际金额
     */
    void registRole(Context context, String args);

    /**
     * 账号注册，注册后调用注册方式
     */
    void registAccount(Context context, String args);

    /**
     * 进入游戏,游戏ID等
     */
    void enter(Context context, String args);

    /**
     * 退出账号，账号退出后调用
     */
    void exit(Context context, String args);

    /**
     * 玩家升级时调用，返回角色ID，角色等级
     */
    void updateRoleInfo(Context context, String args);

    /**
     * 玩家消耗钻石等虚拟货币时调用
     */
    void costdiAmond(Context context, String args);

    /**
     * 玩家充值成功时调用
     */
    void purchase(Context context, String args);

    /**
     * 游戏发起支付时触发
     */
    void logInitiateCheckoutEvent(Context context, String args);

    /**
     * 完成成就时调用，成就描述
     */
    void achieve(Context context, String args);

    /**
     * 完成新手引导时调用
     */
    void tutorialComplete(Context context, String args);

    /**
     * 玩家VIP等级变化时调用
     */
    void vipLevelChange(Context context, String args);


    /**
     * Every implementation in this package returns null here.
     */
    DataType getType();
}
