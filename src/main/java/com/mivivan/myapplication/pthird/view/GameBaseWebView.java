/*
 * A WebView preset for game pages: the constructor applies JavaScript-enabled, uncached settings
 * and installs the two inner clients. GameWebViewClient replaces a failed page with a small static
 * HTML page and intercepts URLs that start with any of three continue-success prefixes. It hands
 * those URLs to notifyContinueSuccess, which forwards them to the callback set through
 * setContinueSuccessCallBack. JsChromeClient shows JavaScript alert and confirm calls as native
 * dialogs. The callback is optional: with none set, matched URLs are still kept from loading and
 * are only logged.
 */
package com.mivivan.myapplication.pthird.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.game.sdk.GameHelper;

public class GameBaseWebView extends WebView {
    public static final String TAG = GameBaseWebView.class.getSimpleName();
    /**
     * Set once in the constructor; used to build dialogs and checked before the error page is
     * built.
     */
    public Context context;

    public GameBaseWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // In a layout editor preview the settings and clients are skipped, leaving a plain
        // WebView.
        if (isInEditMode()) {
            return;
        }
        initWebSettings();
    }

    //覆写onReceivedError和shouldOverrideUrlLoading：页面加载出错时显示一个自定义的提示页面。
    public class GameWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // With no context held, the method returns without replacing the failed page.
            if (context == null) {
                GameHelper.log(TAG, "mContext 异常 ");
                return;
            }
            GameHelper.log(TAG, "加载异常提示信息");
            StringBuffer sb = new StringBuffer();

            sb.append("<html><head><meta http-equiv='X-UA-Compatible' content='IE=edge; charset=utf-8'>")
                    .append("<meta name='viewport' content='initial-scale=1.0, maximum-scale=1, user-scalable=no'>")
                    .append("<style>\n" +
                            "        h5 {\n" +
                            "            text-align: center;\n" +
                            "            color: #5E5E5E;\n" +
                            "        }\n" +
                            "    </style>")
                    .append("<meta charset='utf-8'  content='1'></head><body> ")
                    .append("<h5>")
                    .append("")
                    .append("</h5>")
                    .append("  </body></html>");
            // The markup is loaded as data with a null base URL and history URL, replacing what
            // the view showed for the failed load.
            view.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GameHelper.log(TAG, "shouldOverrideUrlLoading url: " + url);

            // Matching is by prefix, so anything after a prefix, such as a query string, still
            // matches; a null URL falls through and is loaded normally.
            if (url != null && (url.startsWith("yxd_continue_success_url_value") || url.startsWith("https://login.example/login-server/continue_success") || url.startsWith("https://login-dev.example/login-server/continue_success"))) {

                notifyContinueSuccess(url);
                // Returning true stops the WebView from loading the matched URL itself.
                return true;
            }
            return false;
        }
    }

    public class JsChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true below makes the page wait until the dialog resolves the JsResult; the
            // dialog cannot be cancelled, so its OK button is the only way out and it always
            // confirms.
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Both buttons resolve the JsResult, so the page's confirm() gets true for OK and
            // false for Cancel; because the dialog is not cancellable, one of the two must be
            // pressed.
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    result.confirm();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    result.cancel();
                }
            }).setCancelable(false).create().show();

            return true;
        }
    }

    public interface ContinueSuccessCallback {
        void onSuccess(String url);
    }

    /**
     * Null until setContinueSuccessCallBack is called; each call replaces it.
     */
    public ContinueSuccessCallback continueCallback;


    public void setContinueSuccessCallBack(ContinueSuccessCallback callBack) {
        this.continueCallback = callBack;
    }

    public void initWebSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        // Makes the layout width follow the page's viewport meta tag.
        webSettings.setUseWideViewPort(true);
        //覆盖 WebChromeClient 的 onJsAlert、onJsConfirm 方法, 以对话框显示 alert 和 confirm.
        setWebChromeClient(new JsChromeClient());
        setWebViewClient(new GameWebViewClient());
    }


    public void notifyContinueSuccess(String url) {
        GameHelper.log(TAG, "continueSuccess ");
        // The field is read into a local once, so the null check and the call use the same
        // reference even if the field changes in between.
        ContinueSuccessCallback callback = this.continueCallback;
        if (callback != null) {
            callback.onSuccess(url);
        }
    }


}
