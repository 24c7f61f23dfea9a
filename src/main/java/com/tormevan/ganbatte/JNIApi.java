/*
 * Static entry points called from the Lua side through the Cocos2d-x bridge, mostly thin forwards
 * to platform helpers, ResourceStrings and AdjustHelper. All rely on AppContextHolder holding the
 * AppActivity. Work that touches views or needs the UI thread is posted to the main looper or run
 * via runOnUiThread. Results for asynchronous calls go back through LuaCallbacks, keyed by the
 * caller's requestId.
 */
package com.tormevan.ganbatte;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.platform.AppContextHolder;
import app.platform.ClipboardHelper;
import app.platform.DeviceInfoHelper;
import app.platform.LocationProvider;
import app.platform.LuaCallbacks;
import app.platform.PermissionHelper;
import app.platform.ResourceStrings;
import app.platform.VibrationHelper;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JNIApi {
    /**
     * Main-looper handler used by runOnUIThread to hop onto the UI thread.
     */
    private final static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recent popup shown by openWebView; it is overwritten on each call.
     */
    public static PopupWindow popupWindow;

    private static void runOnGLThread(Runnable r) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }

    /**
     * Runs inline on the main thread, otherwise posts to uiHandler.
     */
    private static void runOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }
    public static String getDeviceInfo() {
        return DeviceInfoHelper.getDeviceInfo();
    }

    public static String getCurrentLocation() {
        return LocationProvider.getInstance().getCurrentLocation();
    }

    public static void initLocationInfo() {
        LocationProvider.getInstance().initLocationInfo();
    }

    public static void getDeniedPermissionCnt(int request_code) {
        PermissionHelper.getDeniedPermissionCount(request_code);
    }

    public static void setVibrate() {
        VibrationHelper.vibrate(true);
    }

    public static void tryRequestPermissionWithString(String permissionName, int request_code) {
        PermissionHelper.requestPermissionWithString(permissionName, request_code);
    }

    public static int tryRequestPermissions(int request_code) {
        return PermissionHelper.requestPermissions(request_code);
    }

    public static String appVersion() {
        return ResourceStrings.getAppVersion();
    }

    public static String appChannel() {
        return ResourceStrings.getAppChannel();
    }

    public static String plugInVersion() {
        return ResourceStrings.getPlugInVersion();
    }

    public static String getGaid() {
        return AdjustHelper.getGpsAdID();
    }

    /**
     * Example: ad id "abc" and package "p.q" give "abcp.q", stable across calls. Without an ad id,
     * the result is a random UUID, the package name and the current millis, so it differs on every
     * call.
     */
    public static String uniqueID() {
        String id = AdjustHelper.getGpsAdID();
        String packageName = AppContextHolder.getContext().getPackageName();
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            id = id + packageName + System.currentTimeMillis();
        } else {
            id = id + packageName;
        }
        return id;
    }

    /**
     * Starts a generic VIEW intent; if no app handles the URI, ActivityNotFoundException
     * propagates to the caller.
     */
    public static void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        AppContextHolder.getContext().startActivity(i);
    }

    /**
     * First targets the given package with the URI; if that start throws, it retries with a
     * generic VIEW intent, and a second failure is only printed.
     */
    public static void openUrlWithPackage(String packageName, final String openUrl) {
        final Activity ins = (AppActivity) AppContextHolder.getContext();
        Intent packageIntent = new Intent();
        packageIntent.setPackage(packageName);
        packageIntent.setData(Uri.parse(openUrl));
        try {
            ins.startActivity(packageIntent);
        } catch (Exception e) { // 아무것도 없는 경우에 해당합니다.
            try {
                Uri uri = Uri.parse(openUrl);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                ins.startActivity(i);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void copyToClipboard(String copyString, int requestId) {
        final AppActivity ins = (AppActivity)AppContextHolder.getContext();
        // The callback is registered before the copy is posted, so invokeCallback can find it when
        // the runnable runs.
        LuaCallbacks.registerCallback(ResourceStrings.getBridgeKey(), requestId);
        try {
            ins.runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardHelper.copy(copyString);
                    LuaCallbacks.invokeCallback(ResourceStrings.getBridgeKey(), copyString, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void changeOrientationToPortrait() {
        AppActivity ins = AppContextHolder.getActivity();

        ins.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void changeOrientationToLandscape() {
        AppActivity ins = AppContextHolder.getActivity();
        ins.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Runs after 100 ms on the main thread. chatType "1" opens MyWebViewActivity with
     * "&f=closewebview" appended, so a URL ending "?a=1" becomes "?a=1&f=closewebview". Any other
     * chatType shows an in-window popup instead.
     */
    public static void openWebView(final String url, final String OrientationType,final String chatType) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                AppActivity ins = (AppActivity) AppContextHolder.getContext();


                if (chatType.equals("1")) {
                    Intent i = new Intent(ins, MyWebViewActivity.class);
                    i.putExtra("url", url + "&f=closewebview");
                    i.putExtra("OrientationType", OrientationType);
                    ins.startActivity(i);
                } else {
                    MyWebView myWebView = new MyWebView(ins);
                    myWebView.loadUrl(url);

                    LinearLayout linearLayout = new LinearLayout(ins);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.addView(myWebView);

                    DisplayMetrics dm = new DisplayMetrics();
                    ins.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;

                    // With a 1080-pixel-wide screen the web view is 540 wide with a 540 left
                    // margin, placing it on the right half.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, height);
                    params.setMargins(width / 2, 0, 0, 0);
                    params.gravity = Gravity.END;
                    myWebView.setLayoutParams(params);

                    // The popup covers the whole screen and is kept in the public static field and in
                    // JavaToLuaHelper's, which MyWebView closes. Each call replaces the previous reference.
                    popupWindow = JavaToLuaHelper.popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These explicit sizes replace the WRAP_CONTENT given in the constructor, so
                    // the popup spans the full screen.
                    popupWindow.setWidth(width);
                    popupWindow.setHeight(height);
                    // Focusable with INPUT_METHOD_NEEDED lets the web view receive key input and
                    // bring up the soft keyboard.
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.showAtLocation(ins.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                }
            }
        }, 100);
    }


    /**
     * Answers on the UI thread via LuaCallbacks.sendResult with the strings "true" or "false". A
     * null or empty package gives "false", as does NameNotFoundException.
     */
    public static void isAppInstalled(String packageName, int requestId) {
        final Activity ins = (AppActivity) AppContextHolder.getContext();
        try {
            ins.runOnUiThread(new Runnable() {
                public void run() {
                    if (packageName == null || "".equals(packageName)) {
                        LuaCallbacks.sendResult(requestId, "false");
                        return ;
                    }
                    try {
                        AppContextHolder.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        LuaCallbacks.sendResult(requestId, "true");
                    } catch (PackageManager.NameNotFoundException e) {
                        LuaCallbacks.sendResult(requestId, "false");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shows a chooser titled chooseMsg; an empty packageName leaves the chooser open to any
     * app that accepts plain text.
     */
    public static void shareViaOtherApp(String packageName, String message, String chooseMsg) {
        final Activity ins = (AppActivity) AppContextHolder.getContext();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        if (!TextUtils.isEmpty(packageName)) {
            shareIntent.setPackage(packageName);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        Intent linkSharing = Intent.createChooser(shareIntent, chooseMsg);
        try {
            ins.startActivity(linkSharing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Targets one fixed package; if it is not installed, startActivity throws
     * ActivityNotFoundException and a long toast is shown on the UI thread instead.
     */
    public static void shareViaWhatsApp(final String message) {
        final AppActivity appIns = (AppActivity)AppContextHolder.getContext();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            appIns.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                appIns.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(appIns, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void exitGame() {
        AppActivity ins = (AppActivity)AppContextHolder.getContext();
        ins.finish();
        // Ends the process right after finishing the activity, so later lifecycle callbacks are
        // not guaranteed to run.
        System.exit(0);
    }
}
