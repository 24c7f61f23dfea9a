/*
 * The Cocos2d-x entry activity: it publishes itself to AppContextHolder, passes the launch intent
 * and later intents to Adjust, and forwards permission answers to PermissionHelper.
 */
package com.tormevan.ganbatte;

import android.content.Intent;
import android.os.Bundle;

import app.platform.AppContextHolder;
import app.platform.PermissionHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher: holds itself for the Lua bridges, starts Adjust and hands it the intents that
 * open the app.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so any bridge call that needs the context or the
        // activity finds this one.
        AppContextHolder.setContext(this);
        AdjustHelper.getInstance().onCreate(getApplication());
        // AdjustHelper is started before it is given the launch intent.
        AdjustHelper.getInstance().appWillOpenUrl(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        setIntent(intent);
        AdjustHelper.getInstance().appWillOpenUrl(intent, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper turns grantResults into a denied count for the Lua function whose id is
        // requestCode.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
