/*
 * Base for reward ads that keeps one AdCallback and forwards load, failure, reward, show and close
 * events to it. Each forward is skipped when the callback is null. Subclasses supply initAd, pause
 * and resume handling, and the AdInterface methods; onApplicationCreate and onStart default to
 * doing nothing.
 */
package app.reward.base;

import android.app.Application;

import app.reward.ad.AdInterface;
import app.reward.callback.AdCallback;

public abstract class BaseRewardAd implements AdInterface {
    public AdCallback mCallback;

    public BaseRewardAd(AdCallback adCallback) {
        this.setAdCallBack(adCallback);
    }


    /**
     * Replaces any earlier callback; passing null silences all five forwarding methods.
     */
    public void setAdCallBack(AdCallback callBack) {
        this.mCallback = callBack;
    }

    public void loadSuccess() {
        if (this.mCallback != null) {
            mCallback.onLoadSuccess();
        }
    }

    public void onFail(String errorCode,String errorMsg) {
        if (this.mCallback != null) {
            mCallback.onFail(errorCode,errorMsg);
        }
    }

    public void onReward() {
        if (this.mCallback != null) {
            mCallback.onReward();
        }
    }

    public void onShow() {
        if (this.mCallback != null) {
            mCallback.onShow();
        }
    }

    public void onClose() {
        if (this.mCallback != null) {
            mCallback.onClose();
        }
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void initAd();

    @Override
    public abstract boolean isAdReady();

    @Override
    public abstract void loadAd();

    @Override
    public abstract void showAd();

    public void onApplicationCreate(Application application) {}

    public void onStart() {}
}
