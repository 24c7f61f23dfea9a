/*
 * Full-screen activity that hosts one MyWebView filling its window and loads the url extra from
 * its intent. It uses the OrientationType extra to set the screen orientation and hides the action
 * bar. MyWebView calls closeCurrActivity when the page asks to close.
 */
package com.tormevan.ganbatte;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MyWebViewActivity extends Activity {
    private MyWebView myWebView;

    /**
     * The web view is stopped and destroyed before the activity finishes; it must not be used
     * after destroy().
     */
    public void closeCurrActivity() {
        myWebView.stopLoading();
        myWebView.destroy();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        myWebView = new MyWebView(this);
        // A height of 0 with weight 1 lets the web view take all the vertical space left in the
        // root layout.
        myWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        rootView.addView(myWebView);

        setContentView(rootView);

        // 從Intent中獲取網址參數並加載到WebView中
        String url = getIntent().getStringExtra("url");
        // A null or empty url leaves the web view blank.
        if(!TextUtils.isEmpty(url)) {
            myWebView.loadUrl(url);
        }

        String OrientationType = getIntent().getStringExtra("OrientationType");

        // Without the extra, the requested orientation is left unchanged.
        if(!TextUtils.isEmpty(OrientationType)){
            setScreenOrientation(OrientationType);
        }
        ActionBar actionBar = getActionBar();
        actionBar.hide();
    }

    public void setScreenOrientation(String OrientationType){
        // "1" means portrait; any other value, such as "0" or "2", means landscape.
        int screenOrientation = OrientationType.equals("1") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(screenOrientation);
    }
}
