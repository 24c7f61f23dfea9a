/*
 * Checks the two ways openWebView shows a page. Chat type one starts MyWebViewActivity full screen
 * in portrait, with a close marker added to the URL; other chat types show the page in
 * JavaToLuaHelper's popup window. Closing is tested from both ends: the page's rummyWeb JavaScript
 * interface, and a navigation to the closewebview host.
 */
package com.tormevan.ganbatte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewTest extends AppTestCase {

    /**
     * Builds a main-frame GET request with a user gesture and returns the WebViewClient's
     * shouldOverrideUrlLoading answer; true means the client took the URL and the web view will
     * not load it.
     */
    private static boolean navigate(WebView view, String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    @Test
    public void chatTypeOneOpensFullScreenPageThatClosesItself() throws Exception {
        JNIApi.openWebView("https://example.test/chat?a=1", "1", "1");
        // Runs the work openWebView posted, so the started intent is there to read.
        idleFor(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The URL already has a query, so the marker is joined with &: ...chat?a=1 becomes
        // ...chat?a=1&f=closewebview.
        assertEquals("https://example.test/chat?a=1&f=closewebview", intent.getStringExtra("url"));

        MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
        // The content frame's first child is a layout, and that layout's first child is the web
        // view.
        MyWebView view = (MyWebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("https://example.test/chat?a=1&f=closewebview", shadowOf(view).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(page.getActionBar().isShowing());

        ((MyWebView.JSInterface) shadowOf(view).getJavascriptInterface("rummyWeb")).closeWebView();
        // Idling runs the posted close, after which the page is finishing.
        luaCalls();
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherChatTypesShowPopupThatNavigationCloses() throws Exception {
        JavaToLuaHelper.callMethodVoidWithJsonStr("openWebView", "{\"url\":\"https://example.test/x\",\"orientationType\":\"0\"}");
        idleFor(100);
        // The JSON call without a chat type starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        JNIApi.openWebView("https://example.test/side", "0", "2");
        idleFor(100);
        // Chat type 2 shows the page in the popup instead of starting an activity.
        assertTrue(JavaToLuaHelper.popupWindow.isShowing());
        MyWebView view = (MyWebView) ((ViewGroup) JavaToLuaHelper.popupWindow.getContentView()).getChildAt(0);
        assertEquals("https://example.test/side", shadowOf(view).getLastLoadedUrl());

        // An ordinary URL returns false, so the web view loads it itself; the closewebview host
        // returns true and starts the close.
        assertFalse(navigate(view, "https://example.test/next"));
        assertTrue(navigate(view, "https://closewebview/?done=1"));
        // Gives the close up to 200 rounds of 10 ms, about 2 s, idling the main looper each round
        // so posted work runs, and stops as soon as the popup is hidden.
        for (int i = 0; i < 200 && JavaToLuaHelper.popupWindow.isShowing(); i++) {
            Thread.sleep(10);
            luaCalls();
        }
        assertFalse(JavaToLuaHelper.popupWindow.isShowing());
    }
}
