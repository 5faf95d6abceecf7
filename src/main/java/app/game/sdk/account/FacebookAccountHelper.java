package app.game.sdk.account;

import android.content.Context;

import com.facebook.applinks.AppLinkData;

import app.callback2.ResultCallback;

import java.util.TreeMap;

/**
 * Fetches Facebook's deferred deep link and hands it to the callback's onData as
 * {facebookddl: link}, the Facebook counterpart of the googleddl report. Nothing is handed on
 * when the install came without a link.
 */
public class FacebookAccountHelper {

    /**
     * Returns at once. The handler runs later, when the SDK has fetched the link, so onData may be
     * called after init has returned.
     */
    public void init(Context context, final ResultCallback callback) {
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // With no link or no target URI this returns without calling the callback, so
                // onData never gets an empty map.
                if (appLinkData == null || appLinkData.getTargetUri() == null) return;
                TreeMap<String, String> params = new TreeMap<>();
                params.put("facebookddl", appLinkData.getTargetUri().toString());
                callback.onData(params);
            }
        });
    }
}
