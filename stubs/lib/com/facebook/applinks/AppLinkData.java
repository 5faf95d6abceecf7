// Stand-in for the Facebook SDK's AppLinkData. No install came through a Facebook ad link unless a
// test calls setTestTargetUri; fetchDeferredAppLinkData hands that link, or null when there is
// none, to the handler on a worker thread, as the SDK does after asking its server.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static volatile Uri testTargetUri;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Test hook: the deferred link of this install; null means none. */
    public static void setTestTargetUri(Uri uri) {
        testTargetUri = uri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final Uri uri = testTargetUri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
            }
        }).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
