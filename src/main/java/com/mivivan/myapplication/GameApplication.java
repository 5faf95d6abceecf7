package com.mivivan.myapplication;

import android.app.Application;

import app.game.sdk.SdkWrapper;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkWrapper.getInstance().onApplicationCreate(this);
    }
}
