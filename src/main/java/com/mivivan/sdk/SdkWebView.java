/*
 * A WebView that hosts the SDK's HTML pages and connects them to native code. Both constructors
 * run init, which creates an H5Bridge for the same context and configures the settings, a
 * WebViewClient that routes navigations and some pay requests, and a WebChromeClient. It then
 * exposes the bridge to JavaScript as "native". setHandler must be called before any page loads,
 * because page start and finish events post LoadStart and LoadFinsh to that Handler; setHandler
 * also passes the same Handler on to the bridge.
 */
package com.mivivan.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.sdk.Util.SdkUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SdkWebView extends WebView {

	private Context mContext;

	private H5Bridge h5Bridge = null;
	/**
	 * Null until setHandler is called; onPageStarted and onPageFinished post to it without a null
	 * check.
	 */
	private  Handler mHandler=null;
	public  SdkWebView(Context context){
		super(context);
		init(context);
	}

	public SdkWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		this.mContext = context;
		this.h5Bridge =new H5Bridge(mContext);
		initWebView();
	}
	public void setHandler(Handler h){
		SdkUtil.LogInfo("SdkWebView","setHandler");
		this.mHandler = h;
		// init always creates h5Bridge, so this forwarding keeps the view and the bridge posting
		// to one Handler.
		if(this.h5Bridge!=null){
			this.h5Bridge.setmHandler(h);
		}
	}

	private void initWebView() {
		// 发布版本需要将这个dubug开关关闭: only a debuggable build turns it on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		WebSettings settings = getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);// 设置适应Html5 的一些方法
		// 200 MB: 1024 * 1024 * 200 = 209715200 bytes.
		settings.setAppCacheMaxSize(1024 * 1024 * 200);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Returning null lets the WebView fetch the URL itself; it stays null for other
				// URLs and when the fetch below throws.
				WebResourceResponse response = null;
				// This callback runs on a WebView worker thread, so the blocking connection does
				// not hold up the UI. The request is made by hand so that its Referer header
				// carries URLBase.
				if(url.contains("mmpayweb-bin/checkmweb")) {
					try {
						URL mUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(3000);
						conn.setRequestMethod("GET");
						conn.setRequestProperty("Referer", SDKGlobal.URLBase);
						conn.connect();
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							// The Content-Encoding header is passed as the encoding argument and
							// may be null.
							response = new WebResourceResponse("text/html", conn.getHeaderField("Content-Encoding"), conn.getInputStream());
						} else {
							// A reply other than 200 gives an empty body; from Lollipop on, its
							// status code is passed through to the page.
							response = new WebResourceResponse("", "", null);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								response.setStatusCodeAndReasonPhrase(conn.getResponseCode(), "");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return response;
			}



			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				SdkUtil.LogInfo("Loading:"+url);

				// This check comes before the http branch because a URLWXPay address also starts
				// with URLBase + "/" and would otherwise load as a web page. split takes a regex,
				// and with a limit of 2 everything after the first match becomes the path; for
				// example, URLBase + "/gwfile/x/y.html" gives "/x/y.html".
				if(url.contains(SDKGlobal.URLWXPay)){
					String path = url.split(SDKGlobal.URLWXPay, 2)[1];
					// getCanonicalPath resolves ".." and links, so "<files>/../x" is compared as a
					// path outside the files folder and is not loaded; the URL is consumed either
					// way.
					try {
						// Only a file inside the app's files folder is opened.
						if (new File(Uri.parse("file://" + path).getPath()).getCanonicalPath()
								.startsWith(mContext.getFilesDir().getCanonicalPath() + File.separator)) {
							view.loadUrl("file://"+path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				// An alipay URL is handed to whatever app handles it; if starting that app throws,
				// a localized toast is shown instead.
				if (url.startsWith("alipays:") || url.startsWith("alipay")) {
					try {
						SdkUtil.startActivityUtil(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						int alipay_not_installed_id = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "alipay_not_installed");
						SdkUtil.printToast(mContext.getResources().getString(alipay_not_installed_id));
					}

					return true;
				}
                if(url.startsWith("local://")){
                    view.loadUrl("file://"+mContext.getFilesDir().toString() + "/h5sdk/index.html?" + Math.random() + "#" + url.substring(8));
                    return  true;
                }

				// This is the same pay URL that shouldInterceptRequest watches for; loading it
				// again with extraHeaders keeps the Referer on the navigation.
				if(url.contains("mmpayweb-bin/checkmweb")){
					SdkUtil.LogInfo("url:"+url);
					Map<String, String> extraHeaders = new HashMap<>();
					SdkUtil.LogInfo("urlBase:"+SDKGlobal.URLBase);
					extraHeaders.put("Referer", SDKGlobal.URLBase);
					view.loadUrl(url,extraHeaders);
					return true;
				}

				if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// The pay URL is started only when some installed activity resolves it;
					// otherwise a localized toast is shown.
					boolean isIntentSafe = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS).size() > 0;

					if(!isIntentSafe){
						SdkUtil.LogInfo("未检查到微信客户端");
						int wx_not_installed_id = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "wx_not_installed");
						SdkUtil.printToast(mContext.getResources().getString(wx_not_installed_id));
					}else{
						SdkUtil.LogInfo("启动微信客户端开始");
						SdkUtil.startActivityUtil(intent);
						SdkUtil.LogInfo("启动微信客户端完成");
					}
					return true;
				}

				if (url.startsWith("http") || url.startsWith("https")) {
					// Pages in this view reach the native bridge, so only the SDK's own server
					// stays here; a page from another origin opens in the browser.
					if (url.startsWith(SDKGlobal.URLBase + "/")) {
						view.loadUrl(url);
					} else {
						SdkUtil.startActivityUtil(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					return true;
				}
				// Any other scheme is swallowed, because returning true stops the WebView from
				// loading it.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				SdkUtil.LogInfo("mHandler.sendEmptyMessage(SdkUtil.LoadStart)");
				mHandler.sendEmptyMessage(SDKGlobal.LoadStart);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				SdkUtil.LogInfo("onPageFinished mHandler.sendEmptyMessage(SdkUtil.LoadFinsh)");
				mHandler.sendEmptyMessage(SDKGlobal.LoadFinsh);
			}
		});

		setWebChromeClient(new WebChromeClient() {
			// These overrides only defer to the default behaviour.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			// 网页加载进度显示
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// JavaScript is turned on only after both clients are set; the bridge's annotated methods
		// then become reachable from page script as window.native.
		settings.setJavaScriptEnabled(true);

        addJavascriptInterface(h5Bridge, "native");
	}
}
