// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction until stopTracking
// and is told of each change of the current AccessToken.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> trackers = new ArrayList<>();

    public AccessTokenTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void currentChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> copy;
        synchronized (trackers) {
            copy = new ArrayList<>(trackers);
        }
        for (AccessTokenTracker tracker : copy) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
