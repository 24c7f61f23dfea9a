/*
 * WebView subclass used both as the side panel opened by JavaToLuaHelper and inside
 * MyWebViewActivity. Each of the three constructors runs init, which enables JavaScript, DOM
 * storage and zoom, turns off caching, and sends navigation through a client that watches for a
 * close URL. Pages can also ask to close through the JavaScript object that is registered on each
 * loadUrl. Both close routes end in closeWebViewCall, which dismisses the shared side-panel popup
 * if it is showing and finishes the hosting MyWebViewActivity if there is one.
 */
package com.tormevan.ganbatte;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

public class MyWebView extends WebView {
    /**
     * The two checks are independent, so one call can both dismiss the popup and close the
     * activity. The dismiss is posted to the main looper, and that task reads the static field
     * again when it runs, so it dismisses whichever popup is stored at that moment.
     */
    public void closeWebViewCall() {
        PopupWindow popupWindow = JavaToLuaHelper.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            JavaToLuaHelper.popupWindow.dismiss();
                        }
                    });
                }
            });
            thread.start();
        }

        // The view must be built with an Activity context, because this cast is unchecked.
        Activity activity = (Activity) getContext();
        if (activity instanceof MyWebViewActivity) {
            /*  在ui线程中执行代码*/
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyWebViewActivity) activity).closeCurrActivity();
                }
            });
        }
    }

    @SuppressLint("JavascriptInterface")
    public class JSInterface {
        private Context context;

        @JavascriptInterface
        public void showToast(String toast) {
            // Only logs the text at error level; no toast is shown.
            Log.e("showToast", toast);
        }

        @JavascriptInterface
        public void closeWebView() {
            closeWebViewCall();
        }
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context) {
        super(context);
        init();
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Removing the old object first keeps a single object bound under the name rummyWeb,
        // however many URLs are loaded; pages reach closeWebView and showToast through it.
        this.removeJavascriptInterface("rummyWeb");
        // 將AppJS接口添加到WebView的JavaScript環境中s
        this.addJavascriptInterface(new JSInterface(), "rummyWeb");
    }

    private void init() {

        // 设置编码
        getSettings().setDefaultTextEncodingName("utf-8");

        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // 开启 DOM storage API 功能
        getSettings().setDomStorageEnabled(true);
        // 关闭webview中缩放按键
        getSettings().setDisplayZoomControls(false);
        // 设置支持javascript
        getSettings().setJavaScriptEnabled(true);
        // 缓存设置
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebChromeClient(new WebChromeClient());
        // 处理导航
        setWebViewClient(new WebViewClient() {
            @Override

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString(); // 获取当前页面的URL
                Log.d("getUrl", "Current URL: " + url);
                if (url.indexOf("https://closewebview/") != -1) {
                    closeWebViewCall();
                    return true;
                } else {
                    return false;
                }

            }
        });
    }

    public void onDestroy() {
        // Passing true also removes the disk cache files, not just the in-memory cache.
        clearCache(true);
    }


}
