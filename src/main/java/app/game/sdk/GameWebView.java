/*
 * Hosts the game page in a WebView that exposes a JsBridge to page scripts as the object "native"
 * and serves game resources from local storage when it can. The constructor runs initWebView,
 * which creates the bridge before configureSettings registers it. Each resource request is
 * intercepted. A local copy chosen by ResourceCache's file state and the stored version prefs is
 * tried first, then an unzipped package or the bundled assets. A miss is queued for download while
 * the WebView fetches it itself. Load errors on gameUrl move to gameSecondUrl, and failures with
 * no usable fallback show a retry-or-quit dialog.
 */
package app.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.InputStream;

import app.resource.ResourceCache;
import app.sdk.core.ResourceUtil;

public class GameWebView extends WebView {

    /**
     * Used for intents, assets and preferences; showLoadFailDialog casts it to Activity, so the
     * error dialog path needs an Activity context.
     */
    public Context context;
    /**
     * Stays null until initWebView runs, including while the WebView superclass constructor
     * executes; setHandler and getHandler check for that.
     */
    public JsBridge jsBridge = null;

    public GameWebView(Context context) {
        super(context);
        this.context = context;
        initWebView(context);
    }

    /**
     * The bridge must exist before configureSettings, because that method passes it to
     * addJavascriptInterface; swapping the two calls would register null.
     */
    public final void initWebView(Context context) {
        jsBridge = new JsBridge(context);
        configureSettings();
    }

    public final void configureSettings() {
        getSettings().setDisplayZoomControls(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportMultipleWindows(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(getSettings().getMixedContentMode());
        }
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The WebView's HTTP cache is bypassed, so reuse of game files comes from the interception
        // in shouldInterceptRequest below.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page scripts is on when either the config debug flag or the
            // helper's log flag is set.
            setWebContentsDebuggingEnabled(GameConfig.debugEnabled || GameHelper.logEnabled);
        }
        // Page scripts call each @JavascriptInterface method of the bridge as
        // native.<method>(...); JavaScript is enabled right after so the first page already sees
        // it.
        addJavascriptInterface(jsBridge, "native");
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                super.onPageStarted(webView, str, bitmap);
            }

            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                handleLoadError(webResourceRequest);
            }

            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                handleLoadError(webResourceRequest);
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // Only pages of the current page's host load here, where the native bridge is
                // registered; any other site opens outside the game.
                String host = Uri.parse(str).getHost();
                if (host != null && webView.getUrl() != null && host.equals(Uri.parse(webView.getUrl()).getHost())) {
                    webView.loadUrl(str);
                } else {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
                    } catch (Exception ignored) {
                    }
                }
                // Returning true stops the WebView's own navigation in both branches; if no
                // activity can open the URL, the exception is swallowed and nothing happens.
                return true;
            }

            public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
                // A URL that ResourceCache cannot map gives a null relative path, and then
                // localPath stays null as well.
                String relativePath = ResourceCache.toRelativePath(str);
                int fileState = ResourceCache.getFileState(relativePath);
                // State 3 hands the request straight back to the WebView with no local lookup and
                // no download.
                if (fileState == 3) {
                    return null;
                }
                String localPath = relativePath != null ? ResourceCache.toLocalPath(relativePath) : null;
                InputStream inputStream = null;
                // State 2 serves an existing local copy with no version check.
                if (relativePath != null && fileState == 2) {
                    if (new File(localPath).exists()) {
                        inputStream = ResourceCache.openLocalStream(localPath);
                    }
                } else if (relativePath == null || fileState != 1) {
                    inputStream = null;
                } else if (new File(localPath).exists()) {
                    // State 1 serves an existing local copy only when checkResourceVersion returns
                    // 0, meaning the stored version pref names exactly this relative path.
                    if (checkResourceVersion(context, str, relativePath) == 0) {
                        inputStream = ResourceCache.openLocalStream(localPath);
                    }
                } else if (relativePath.contains("main.js")) {
                    GameHelper.saveGameVersion(context, "gameVer", "");
                } else if (relativePath.contains("data.ss")) {
                    GameHelper.saveGameVersion(context, "dataVer", "");
                } else if (relativePath.contains("preload.ss")) {
                    GameHelper.saveGameVersion(context, "preloadVer", "");
                }
                if (inputStream == null) {
                    // Fallback: with a zip key set, the file is read from the unzipped package;
                    // otherwise from APK assets, where main.js and data.ss sit at the asset root
                    // and every other file sits under "res/", e.g. "img/a.png" is opened as
                    // "res/img/a.png". A missing asset throws, and the catch leaves the stream
                    // null.
                    if (!TextUtils.isEmpty(GameHelper.getZipKey())) {
                        inputStream = ResourceCache.openLocalStream(ResourceCache.getUnzipPath(relativePath));
                    } else {
                        AssetManager assets = context.getAssets();
                        try {
                            if (relativePath.contains("main.js") || relativePath.contains("data.ss")) {
                                inputStream = assets.open(relativePath);
                            } else {
                                inputStream = assets.open("res/" + relativePath);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (inputStream != null) {
                    GameHelper.logDownload(localPath + "的 stream 不为空，无需下载");
                    // Any stream found is returned as a 200 response with a MIME type derived from
                    // the URL and the shared ResourceCache headers.
                    return new WebResourceResponse(ResourceCache.getMimeType(str), "utf-8", 200, "OK", ResourceCache.headers, inputStream);
                }
                GameHelper.logDownload(localPath + "文件需要下载");
                // Nothing local: the target folder is created, the file is queued for download to
                // localPath, and null lets the WebView load it from the network this time.
                ensureParentDir(localPath);
                ResourceCache.enqueueDownload(str, localPath);
                return null;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int i) {
            }
        });
    }

    /**
     * Acts only on API 21+, where the request URL is available. With no gameSecondUrl, a failed
     * gameUrl request shows the dialog. With one, a failed gameUrl request loads gameSecondUrl,
     * and a failed gameSecondUrl request shows the dialog. Failures on other URLs, such as
     * unrelated resources, are ignored. Because gameUrl is checked first, a URL matching both
     * counts as a game URL.
     */
    public final void handleLoadError(WebResourceRequest webResourceRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GameHelper.log("onReceivedHttpError : retry to load index.html; url= " + webResourceRequest.getUrl());
            String secondUrl = getSecondUrl();
            if (TextUtils.isEmpty(secondUrl)) {
                if (isGameUrl(webResourceRequest.getUrl().toString())) {
                    showLoadFailDialog(context);
                }
            } else if (isGameUrl(webResourceRequest.getUrl().toString())) {
                GameHelper.log("加载备用域名= " + secondUrl);
                // "&t=" plus the current milliseconds is joined onto the fallback URL, so each
                // retry requests a different address.
                loadUrl(new StringBuffer(secondUrl).append("&t=").append(System.currentTimeMillis()).toString());
            } else if (isSecondUrl(webResourceRequest.getUrl().toString())) {
                showLoadFailDialog(context);
            }
        }
    }

    /**
     * Returns 0 when the recorded version pref for main.js, data.ss or preload.ss equals
     * relativePath, and 1 otherwise; any other file always gets 1. Example: pref "v1/main.js" and
     * request "v2/main.js" with v1's file present: v1's folder is cleared, the pref is reset, and
     * 1 is returned, so the caller falls back to the zip or the assets.
     */
    public int checkResourceVersion(Context context, String url, String relativePath) {
        if (relativePath.contains("main.js")) {
            String gameVersionPref = GameHelper.getGameVersionPref(context, "gameVer");
            if (gameVersionPref == null || gameVersionPref.isEmpty()) {
                return 1;
            }
            if (relativePath.equals(gameVersionPref)) {
                return 0;
            }
            File file = new File(ResourceCache.toLocalPath(gameVersionPref));
            if (!file.exists()) {
                return 1;
            }
            // The whole parent folder of the old version is removed, not just the one file, before
            // the pref is reset.
            ResourceCache.clearDir(file.getParent());
            GameHelper.saveGameVersion(context, "gameVer", "");
            return 1;
        } else if (relativePath.contains("data.ss")) {
            String dataVersionPref = GameHelper.getGameVersionPref(context, "dataVer");
            if (dataVersionPref == null || dataVersionPref.isEmpty()) {
                return 1;
            }
            if (relativePath.equals(dataVersionPref)) {
                return 0;
            }
            File dataFile = new File(ResourceCache.toLocalPath(dataVersionPref));
            if (!dataFile.exists()) {
                return 1;
            }
            ResourceCache.clearDir(dataFile.getParent());
            GameHelper.saveGameVersion(context, "dataVer", "");
            return 1;
        } else {
            if (relativePath.contains("preload.ss")) {
                String preloadVersionPref = GameHelper.getGameVersionPref(context, "preloadVer");
                if (preloadVersionPref == null || preloadVersionPref.isEmpty()) {
                    return 1;
                }
                if (relativePath.equals(preloadVersionPref)) {
                    return 0;
                }
                File preloadFile = new File(ResourceCache.toLocalPath(preloadVersionPref));
                // Unlike the branches above, a missing old preload file falls through to the same
                // final return of 1.
                if (preloadFile.exists()) {
                    ResourceCache.clearDir(preloadFile.getParent());
                    GameHelper.saveGameVersion(context, "preloadVer", "");
                }
            }
            return 1;
        }
    }

    /**
     * The message text comes from this.context, while the dialog is built on dialogContext;
     * runOnUiThread lets this be called from any thread.
     */
    public void showLoadFailDialog(Context dialogContext) {
        String message = ResourceUtil.getString(this.context, "game_load_fail");
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                final ConnectTipDialog dialog = new ConnectTipDialog(dialogContext, message);
                dialog.setConfirmListener(new ConnectTipDialog.ConfirmListener() {
                    public void onConfirm() {
                        dialog.dismiss();
                        // Confirm reloads whatever page is current, which after a fallback is the
                        // gameSecondUrl page.
                        GameWebView.this.reload();
                    }
                });
                dialog.setCancelListener(new ConnectTipDialog.CancelListener() {
                    public void onCancel() {
                        dialog.dismiss();
                        ((Activity) dialogContext).finish();
                        // Cancel finishes the activity and then ends the whole process.
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Creates only the missing parent folders of a not-yet-existing file; an existing file leaves
     * the disk untouched.
     */
    public void ensureParentDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            File parentDir = new File(file.getParent());
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        }
    }

    /**
     * Forwarded to the bridge so JavaScript calls reach this Handler; before initWebView there is
     * no bridge and the call does nothing.
     */
    public void setHandler(Handler handler) {
        if (jsBridge != null) {
            jsBridge.setHandler(handler);
        }
    }

    /**
     * Overrides View.getHandler: the bridge's Handler when one is set, otherwise the WebView's
     * own.
     */
    public Handler getHandler() {
        GameHelper.log("GameSysWebView", "getHandler jsBridge:" + this.jsBridge);
        if (jsBridge == null || jsBridge.getHandler() == null) {
            return super.getHandler();
        }
        return this.jsBridge.getHandler();
    }

    /**
     * The script's result is discarded; below API 19 the script is not run at all.
     */
    public void evaluateJs(String str) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(str, new ValueCallback<String>() {
                public void onReceiveValue(String str) {
                }
            });
        }
    }

    /**
     * May be null or empty; handleLoadError treats both as no fallback.
     */
    public final String getSecondUrl() {
        return GameConfig.urlMap.get("gameSecondUrl");
    }

    public boolean isSecondUrl(String str) {
        return str.contains(GameConfig.urlMap.get("gameSecondUrl"));
    }

    /**
     * Matches by substring, so a request counts when its full URL contains the configured gameUrl
     * anywhere; isSecondUrl does the same for gameSecondUrl.
     */
    public boolean isGameUrl(String str) {
        return str.contains(GameConfig.urlMap.get("gameUrl"));
    }
}
