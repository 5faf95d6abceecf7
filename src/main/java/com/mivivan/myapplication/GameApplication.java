/*
 * Sets up the SDK when the process starts, then gives the Wemix manager a stub platform adapter.
 */
package com.mivivan.myapplication;

import android.app.Application;

import app.game.sdk.SdkWrapper;
import app.game.sdk.wemix.WemixManager;
import app.game.sdk.wemix.platform.StubWemixPlatform;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkWrapper.getInstance().onApplicationCreate(this);
        WemixManager.getInstance().platformAdapter = new StubWemixPlatform();
    }
}
