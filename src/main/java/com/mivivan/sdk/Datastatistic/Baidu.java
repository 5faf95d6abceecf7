/*
 * Implements every IDataStatistic method as an empty body, so routing events through this class
 * sends nothing and never reads args or the context.
 */
package com.mivivan.sdk.Datastatistic;

import android.app.Application;
import android.content.Context;

public class Baidu implements IDataStatistic {
    @Override
    public void init(Context context) {
    }

    @Override
    public void onCreate(Context startActivity) {

    }

    @Override
    public void onStart(Context startActivity) {

    }

    @Override
    public void onResume(Context startActivity) {

    }

    @Override
    public void onPause(Context startActivity) {

    }

    @Override
    public void onStope(Context startActivity) {

    }

    @Override
    public void onDestroy(Context startActivity) {

    }

    /**
     * Does no application-level setup, whereas AppsFlyer initializes its SDK in this hook.
     */
    @Override
    public void applicationOnCreate(Application application) {

    }

    @Override
    public void statistic(Context context, String args) {

    }

    @Override
    public void registRole(Context context, String args) {

    }

    @Override
    public void registAccount(Context context, String args) {

    }

    @Override
    public void enter(Context startActivity,String args) {

    }

    @Override
    public void exit(Context context, String args) {

    }

    @Override
    public void updateRoleInfo(Context context, String args) {

    }

    @Override
    public void costdiAmond(Context context, String args) {

    }

    /**
     * Purchases are ignored, so nothing is reported for this backend even after a successful
     * payment.
     */
    @Override
    public void purchase(Context context, String args) {

    }

    @Override
    public void logInitiateCheckoutEvent(Context context, String args) {

    }

    @Override
    public void achieve(Context context, String args) {

    }

    @Override
    public void tutorialComplete(Context context, String args) {

    }

    @Override
    public void vipLevelChange(Context context, String args) {

    }

    @Override
    public DataType getType() {
        // Returns null, and DataType has no constant pointing to this class, so it cannot be
        // picked through DataType.getClz.
        return null;
    }
}
