/*
 * Builds a dialog holding a WebView with JavaScript and DOM storage enabled, loading the given URL
 * and sized to fill the screen. The caller shows it.
 */
package game.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen dialog that shows a pay page (checkout or SKU order URL) in a WebView.
 */
public class WebDialog extends Dialog {

    public WebDialog(Activity activity) {
        super(activity);
    }

    public static WebDialog create(Activity activity, String url, String title) {
        WebDialog dialog = new WebDialog(activity);
        // A null or empty title drops the title bar; requestWindowFeature must run before any
        // content is set, so the title is settled first.
        if (TextUtils.isEmpty(title)) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.setContentView(webView);
        // Both sides set to MATCH_PARENT make the window fill the screen instead of taking the
        // dialog's default size.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
