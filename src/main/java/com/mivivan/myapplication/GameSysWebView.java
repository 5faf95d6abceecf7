/*
 * A WebView that exposes a JSBridge to page scripts as "native" and configures the view for a
 * game. It serves resource files from a local cache directory or the bundled assets through
 * WebViewUrlProtocol. When a resource is not available locally, it queues the file for a
 * background download to its cache path. Links stay in this view only when they are on the current
 * page's host, and every constructor runs initWebView. setHandler and getHandler both go through
 * the bridge, so the bridge's handler is the one that counts.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import java.io.File;
import java.io.InputStream;

public class GameSysWebView extends WebView implements IGameWebView{
    public JSBridge jsBridge = null;
    /**
     * Stored alongside the bridge's copy, but getHandler reads the bridge, not this field.
     */
    private Handler mHandler = null; // 主activity中的handler，用来给主进程发消息

    @Override
    public void setHandler(Handler handler) {
        // A handler is stored only when the bridge exists, which initWebView ensures for every
        // constructor.
        if( jsBridge!= null){
            mHandler = handler;
            jsBridge.setHandler(handler);
        }
    }

    @Override
    public Handler getHandler() {
        return jsBridge.getHandler();
    }

    public GameSysWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView(context);
    }

    /**
     * The bridge is created before initSettings because initSettings registers it with
     * addJavascriptInterface.
     */
    private void initWebView(Context context) {
        jsBridge = new JSBridge(context);
        initSettings();
    }

    private void initSettings(){
        //能否显示网页中的缩放按钮
        getSettings().setDisplayZoomControls(true);
        //是否阻塞加载网络图片
        getSettings().setBlockNetworkImage(false);
        //是否自动加载图片
        getSettings().setLoadsImagesAutomatically(true);
        //默认文本编码
        getSettings().setDefaultTextEncodingName("utf-8");
        //支持js对window的进行操作，开发js弹窗时需要
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //支持文件的访问，默认是开启的
        getSettings().setAllowFileAccess(true);
        //布局的算法，这是默认优先级的算法
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //不支持缩放
        getSettings().setSupportZoom(false);
        //显示缩放按钮,放大缩小把手
        getSettings().setBuiltInZoomControls(true);
        //是否使用一个WebContentProvider处理内容的访问
        getSettings().setAllowContentAccess(true);
        //此属性用于支持当前页面设定的viewport，如果页面中没有就用UseWideViewPort的方式
        getSettings().setUseWideViewPort(true);
        //是否支持多窗口
        getSettings().setSupportMultipleWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(getSettings().getMixedContentMode());

        }
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheMaxSize(Long.MAX_VALUE);

        // 插件
        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置是否每次都要从网络上加载数据，还是使用本地缓存
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages loaded from file URLs may not read other files or cross-origin content.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        // Page scripts reach the bridge as window.native; on API 17 and later only its methods
        // annotated with @JavascriptInterface can be called.
        setWebContentsDebuggingEnabled(true); //是否允许通过chrome:inspect/#devices ,远程调试 apk
        // 注册给JS调用的桥接对象
        addJavascriptInterface(jsBridge, "native");
        //是否允许执行js代码
        getSettings().setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本页面的域名内加载（带有JS桥接对象），其他网站在外部打开
                String host = Uri.parse(url).getHost();
                // Same-host links load in this view; other links, and any link followed while the
                // view has no current URL, open in an external ACTION_VIEW activity. Returning
                // true stops the WebView's own navigation, leaving only the explicit loadUrl.
                if (host != null && view.getUrl() != null && host.equals(Uri.parse(view.getUrl()).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        GameUtils.log(">>>无法打开：" + url);
                    }
                }
                return  true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                String filePath = WebViewUrlProtocol.urlStr2FilePath(url);
                if(filePath != null && WebViewUrlProtocol.isResFile(filePath)){
                    boolean isLocalFile = WebViewUrlProtocol.isFileInLocal(filePath, url);
                    if(isLocalFile){
                        String sdFilePath = WebViewUrlProtocol.getCacheDir() + filePath;
                        InputStream inputStream = WebViewUrlProtocol.getInputStreamFromStorage(sdFilePath);

                        boolean isNeedReadAssets = false;
                        if(inputStream == null){
                            isNeedReadAssets = true;
                            GameUtils.log(">>>读Assets:" +filePath);
                            inputStream = WebViewUrlProtocol.getInputStreamFromAssets(filePath);
                        }

                        if (inputStream != null){
                            if(!isNeedReadAssets){
                                GameUtils.log(">>>读取SD卡:" +sdFilePath);
                            }
                            String mime = WebViewUrlProtocol.getMIMEType(url);
                            return new WebResourceResponse(mime, "utf-8", inputStream);
                        }
                    }

                    // 如果没有本地文件，直接下载
                    String filePathProtocol = WebViewUrlProtocol.toLocalPath(url);
                    if(filePathProtocol != null){
                        File file=new File(filePathProtocol);
                        if(!file.exists() ) {
                            File parentFile = new File( file.getParent());
                            if(!parentFile.exists()){
                                parentFile.mkdirs();
                            }
                        }
                        GameUtils.log(">>>从网络下载:" + url + "   存储:>>>" + filePathProtocol);
                        WebViewUrlProtocol.addAsyncTask(url, filePathProtocol);
                    }else{
                        GameUtils.log(">>>路径错误：" + url);
                    }

                }else{
                    // URLs that are not resource files, or that cannot be mapped to a path, are
                    // left to the WebView.
                    GameUtils.log(">>>未拦截处理：" + url);
                }

                return null;
            }
        });

        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
    }

    @Override
    public void evaluateJavascript0(String script) {
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                GameUtils.log("成功执行了:" + s);
            }
        });
    }
}
