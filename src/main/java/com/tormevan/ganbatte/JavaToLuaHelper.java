/*
 * Dispatches string-keyed calls from the Lua side to Android platform helpers, with one dispatcher
 * per call shape: boolean, string, void, void with a listener ID, void with a string payload, and
 * int with a listener ID. Each dispatcher switches on the key and falls back to a neutral result
 * (false, "", 0 or no action) for an unknown key. The private methods below do the work for the
 * payload-carrying calls. Several of them cast the holder's context to AppActivity, so an activity
 * context must be in place before they run. openWebView and copyToClipboard hand their work to the
 * UI thread, and the side-panel path stores its popup in the static popupWindow.
 */
package com.tormevan.ganbatte;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import app.platform.AppContextHolder;
import app.platform.ClipboardHelper;
import app.platform.DeviceInfoHelper;
import app.platform.InstallReferrerHelper;
import app.platform.LocationProvider;
import app.platform.LuaCallbacks;
import app.platform.PermissionHelper;
import app.platform.ResourceStrings;
import app.platform.VibrationHelper;

import java.util.UUID;

import org.json.JSONObject;

public class JavaToLuaHelper {

    /**
     * Holds the latest side-panel popup from either bridge's openWebView so MyWebView can close it. It stays null
     * until the first side panel opens.
     */
    public static PopupWindow popupWindow;

    /**
     * Only IsInstallReferrerDataReady is recognised; any other key returns false, the same value
     * as data that is not ready yet.
     */
    public static boolean callMethodReturnBool(String key){
        switch (key) {


            case "IsInstallReferrerDataReady": {
                return InstallReferrerHelper.isDataReady();
            }

            default: return false;
        }
    }



    public static String callMethodReturnString(String key) {

        // Starts as the empty string, which is what every unmatched key returns.
        String result = "";

        switch (key) {
            case "appVersion": {
                result = ResourceStrings.getAppVersion();
                break;
            }

            case "appChannel": {
                result = ResourceStrings.getAppChannel();
                break;
            }

            // With an advertising ID the result is stable: ID "abc" and package "p" give "abcp" on
            // every call. Without one it is a random UUID plus the package name plus the current
            // millis, so each call returns a different value and nothing here stores it.
            case "uniqueID": {
                String currentGaid = AdjustHelper.getGpsAdID();

                if (currentGaid != null && !currentGaid.isEmpty()) {
                    result = currentGaid + AppContextHolder.getContext().getPackageName();
                }
                else {
                    result = UUID.randomUUID().toString() + AppContextHolder.getContext().getPackageName() + System.currentTimeMillis();
                }
                break;
            }

            case "plugInVersion": {
                result = ResourceStrings.getPlugInVersion();
                break;
            }

            // Returns AdjustHelper's value as is, without the null and empty check that uniqueID
            // applies.
            case "getGaid": {
                result = AdjustHelper.getGpsAdID();
                break;
            }

            case "getDeviceInfo": {
                result = DeviceInfoHelper.getDeviceInfo();
                break;
            }

            case "getCurrentLocation": {
                result = LocationProvider.getInstance().getCurrentLocation();
                break;
            }

            case "getInstallReferrerData": {
                result = InstallReferrerHelper.getData();
                break;
            }

            default: break;
        }

        return result;
    }




    /**
     * Fire-and-forget actions; an unknown key does nothing.
     */
    public static void callMethodVoid(String key) {

        switch (key) {


            case "setVibrate": {
                VibrationHelper.vibrate(true);
                break;
            }

            case "initLocationInfo": {
                LocationProvider.getInstance().initLocationInfo();
                break;
            }

            case "requestInstallReferrerData": {
                InstallReferrerHelper.requestData(AppContextHolder.getAppContext());
                break;
            }
            case "exitGame": {
                AppActivity appActivity = (AppActivity)AppContextHolder.getContext();
                // finish() only schedules the activity's close; System.exit(0) then ends the whole
                // process at once, so nothing after it runs.
                appActivity.finish();

                System.exit(0);
                break;

            }

            case "changeOrientationToLandscape": {

                AppContextHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                break;
            }

            case "changeOrientationToPortrait": {
                AppContextHolder.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }

            default: break;
        }
    }




    /**
     * Only getDeniedPermissionCnt is recognised; for any other key the listener ID is ignored.
     */
    public static void callMethodVoidWithListener(String key, int listenerID) {

        switch (key) {

            case "getDeniedPermissionCnt": {
                PermissionHelper.getDeniedPermissionCount(listenerID);
                break;
            }

            default: break;
        }
    }





    /**
     * The payload is JSON only for openWebView, openUrlWithPackage and shareViaOtherApp; openUrl
     * takes jsonStr as the raw URL.
     */
    public static void callMethodVoidWithJsonStr(String key, String jsonStr) {

        switch (key) {

            case "openWebView": {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // All three keys are required string fields. A missing key or bad JSON throws,
                    // and the empty catch drops the request so no web view opens. The JSON key
                    // orientationType reaches MyWebViewActivity as the extra OrientationType.
                    openWebView(jsonObj.getString("url"), jsonObj.getString("orientationType"), jsonObj.getString("chatType"));
                } catch (Exception e) {
                }

                break;
            }
            case "openUrl": {
                // openUrl has no try block, so a failure to start the viewer propagates to the
                // caller of this dispatcher.
                openUrl(jsonStr);
                break;
            }
            case "openUrlWithPackage": {
                openUrlWithPackage(jsonStr);
                break;
            }

            case "shareViaOtherApp": {
                shareViaOtherApp(jsonStr);
                break;
            }


            default: break;
        }
    }




    public static void callMethodVoidWithJsonStrAndListener(String key, String jsonStr, int listenerID) {


        // The whole switch is wrapped, so any exception from either handler is swallowed;
        // copyToClipboard treats jsonStr as the plain text to copy.
        try {
            switch (key) {

                case "copyToClipboard": {
                    copyToClipboard(jsonStr, listenerID);
                    break;
                }

                case "tryRequestPermissionWithString": {
                    PermissionHelper.requestPermissionWithString(jsonStr, listenerID);
                    break;
                }

                default: break;
            }
        }
        catch (Exception e){
        }

    }





    /**
     * For the known key it returns whatever PermissionHelper.requestPermissions returns, and 0
     * otherwise.
     */
    public static int callMethodReturnIntWithListener(String key, int listenerID) {

        switch (key) {

            case "tryRequestPermissions": {
                return PermissionHelper.requestPermissions(listenerID);

            }

            default: return 0;
        }
    }







    //此下是實際功能



    private static void shareViaOtherApp(String jData){
        // Expects JSON with string fields url, packageName and title, all required. The url is
        // sent as plain text through a chooser titled with title. A non-empty packageName limits
        // the send to that app, while an empty one lets the chooser list every app that accepts
        // text/plain.
        try {
            JSONObject jsonObject = new JSONObject(jData);
            String url = jsonObject.getString("url");
            String packageName = jsonObject.getString("packageName");
            String title = jsonObject.getString("title");

            final Activity activity = (AppActivity)AppContextHolder.getContext();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");

            if(!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }

            intent.putExtra(Intent.EXTRA_TEXT, url);
            Intent chooserIntent = Intent.createChooser(intent, title);

            activity.startActivity(chooserIntent);
        }

        catch (Exception e){
            // Parse and start failures are only printed; nothing is reported back to Lua.
            e.printStackTrace();
        }
    }



    /**
     * Tries to open url in the named app first. If that startActivity throws, it retries with a
     * plain ACTION_VIEW intent and no package, so any handler can take the URL. Errors outside the
     * two launch attempts, such as bad JSON, reach the outer catch and are dropped silently.
     */
    private static void openUrlWithPackage(String jData) {


        try {
            JSONObject jsonObject = new JSONObject(jData);
            String url = jsonObject.getString("url");
            String packageName = jsonObject.getString("packageName");
            final Activity activity = (AppActivity)AppContextHolder.getContext();

            // This first intent carries only a package and data, with no action set.
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setData(Uri.parse(url));

            try {
                activity.startActivity(intent);
            }
            catch (Exception e){
                try {
                    Uri uri = Uri.parse(url);
                    Intent mainIntent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(mainIntent);
                }
                catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }
        catch (Exception e){
        }

    }



    /**
     * value is the URL itself, not JSON. The activity is started from the holder's context rather
     * than from a cast activity.
     */
    private static void openUrl(String value){
        Uri uri = Uri.parse(value);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        AppContextHolder.getContext().startActivity(intent);
    }




    /**
     * copyText is the raw text from Lua; it is placed on the clipboard on the UI thread.
     */
    private static void copyToClipboard(String copyText, int listenerID)
    {
        final Activity activity = (AppActivity)AppContextHolder.getContext();



        // The listener is registered under the bridge key before the UI task is posted, so it is
        // already in place when invokeCallback runs. That callback then receives the copied text
        // and true.
        LuaCallbacks.registerCallback(ResourceStrings.getBridgeKey(), listenerID);

        try {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ClipboardHelper.copy(copyText);

                    LuaCallbacks.invokeCallback(ResourceStrings.getBridgeKey(),copyText, true);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }







    /**
     * The 100 ms delayed post on the main looper makes the UI work run on the UI thread whichever
     * thread called in, and only after this method has returned.
     */
    private static void openWebView(String url,String OrientationType,String chatType) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Activity activity = (AppActivity) AppContextHolder.getContext();
                // chatType "1" starts MyWebViewActivity full screen; any other value shows a side
                // panel in a popup over the current activity.
                if (chatType.equals("1")) {
                    Intent intent = new Intent(activity, MyWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("OrientationType", OrientationType);
                    activity.startActivity(intent);
                } else {
                    final MyWebView myWebView = new MyWebView(activity);
                    myWebView.loadUrl(url);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.addView(myWebView);
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;

                    // 計算半邊寬度

                    int halfWidth = screenWidth / 2;
                    // Example: a 1080-pixel-wide screen gives halfWidth 540, so the web view is
                    // 540 wide and full height, and the left margin of 540 pushes it into the
                    // right half. With an odd width such as 1081, both parts are 540 and one pixel
                    // column is left at the right edge.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(halfWidth, screenHeight);

                    params.setMargins(halfWidth, 0, 0, 0);

                    params.gravity = Gravity.END;
                    myWebView.setLayoutParams(params);

                    // The popup is sized to the whole screen, so its left half is the layout's
                    // empty margin and the page shows on the right. Assigning the static field
                    // replaces any earlier reference, so closeWebViewCall can only reach the most
                    // recent panel.
                    popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setWidth(screenWidth);
                    popupWindow.setHeight(screenHeight);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    // Being focusable, together with INPUT_METHOD_NEEDED, lets the soft keyboard
                    // appear for text fields in the page.
                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                }
            }

        }, 100);
    }


}
