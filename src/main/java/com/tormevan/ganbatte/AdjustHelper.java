/*
 * Wraps the Adjust SDK as a lazily created singleton: onCreate builds the config, starts Adjust,
 * hooks activity pause and resume, schedules device-id lookup and tracks a start event. The two
 * device ids live in static fields filled asynchronously and are read by getUniqueID, getGpsAdID
 * and the attribution JSON. Attribution changes are turned into JSON and delivered to a Lua global
 * on the Cocos2d-x GL thread. Event tracking always runs on the main thread.
 */
package com.tormevan.ganbatte;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.platform.ResourceStrings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Adjust's Interaction.
 */

public class AdjustHelper {

    /**
     * Bound to the main Looper, so posting to it runs work on the UI thread whatever thread posts.
     */
    private final static Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Event token tracked once on startup; onCreate passes APP_START_TOKEN to the config as the
     * app token.
     */
    private static String APP_START_EVENT = "xxxxxxxx";
    private static String APP_START_TOKEN = "xxxxxxxxxxxx";

    /**
     * Filled by the Google ad id callback after the one-second delay; stays null until then.
     */
    private static String gps_adid;
    private static String adjust_adid;
    private static String adjst_attr_str;
    private static String ON_ATTR_CHANGED_LUA_G = "onAttributionChanged";


    /**
     * Holder idiom: the JVM creates sinstance on the first getInstance call, and class
     * initialization makes that creation happen exactly once across threads.
     */
    private static class AdjustInsHolder {

        private static final AdjustHelper sinstance = new AdjustHelper();
    }

    private AdjustHelper() {

    }

    public static final AdjustHelper getInstance() {
        return AdjustInsHolder.sinstance;
    }


    /**
     * Prefers the Google ad id; otherwise fetches the Adjust id on demand if not yet cached.
     * Returns "" when neither is available yet, for example right after startup before either
     * lookup has finished.
     */
    public String getUniqueID() {
        String uniqueID = getGpsAdID();
        if (!TextUtils.isEmpty(uniqueID)) {
            return uniqueID;
        }
        if (TextUtils.isEmpty(adjust_adid)) {
            initAdjustAdID();
        }
        if (!TextUtils.isEmpty(adjust_adid)) {
            return adjust_adid;
        }
        return "";
    }


    /**
     * The attribution listener is the only callback here that does work: it converts the
     * attribution to JSON on the SDK's callback thread, then queues the Lua call on the GL thread,
     * where the Lua state is used. The success and failure listeners are registered with empty
     * bodies.
     */
    private AdjustConfig initConfig(Application application, String appToken, String environment) {
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE); // set to VERBOSE
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(final AdjustAttribution attribution) {
                final String json = convertAttributionToJsonStr(attribution);
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(ResourceStrings.getAttributionCallback(), json);
                    }
                });
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {

            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {

            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {

            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {

            }
        });
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                return true;
            }
        });
        // Lets the SDK keep sending tracking requests while the app is in the background.
        config.setSendInBackground(true);
        config.setUrlStrategy(AdjustConfig.URL_STRATEGY_INDIA);
        return config;
    }


    /**
     * Order matters: Adjust.onCreate must receive the config before any event is tracked.
     * Registering the lifecycle callbacks makes every activity forward pause and resume to Adjust.
     */
    public void onCreate(Application application) {
        AdjustConfig config = initConfig(application, APP_START_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        delayToInitDeviceInfo();
        initAdjustAttribution();
        tryTrackEvent(APP_START_EVENT, "");
    }


    /**
     * Returns "" when the SDK has no attribution yet, otherwise the same JSON the Lua callback
     * receives.
     */
    public static String getAttribution() {
        AdjustAttribution attr = Adjust.getAttribution();
        if (attr != null) {
            return convertAttributionToJsonStr(attr);
        }
        return "";
    }


    /**
     * Runs inline when already on the main thread, so a main-thread caller sees the work finish
     * before the call returns; from other threads it is posted and runs later.
     */
    private static void runOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    /**
     * Queues the runnable on the Cocos2d-x GL renderer thread via the current surface view.
     */
    private static void runOnGLThread(Runnable r) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }


    public static String getGpsAdID() {
        return gps_adid;
    }

    public static String getAdjustAdID() {
        return adjust_adid;
    }

    /**
     * Example: paramsJson {"level":3,"mode":"pvp"} adds callback parameters level="3" and
     * mode="pvp". Invalid JSON is swallowed, so the event is still tracked without parameters. An
     * empty or null string skips parsing.
     */
    public static void tryTrackEvent(final String eventName, final String paramsJson) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AdjustEvent event = new AdjustEvent(eventName);
                if (!TextUtils.isEmpty(paramsJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(paramsJson);
                        Iterator<String> keys = jsonObject.keys();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            event.addCallbackParameter(key, String.valueOf(jsonObject.get(key)));
                        }
                    } catch (Exception ignored) {
                    }
                }
                Adjust.trackEvent(event);
            }
        });
    }

    public void onPause() {
        Adjust.onPause();
    }

    public void onResume() {
        Adjust.onResume();
    }

    public void appWillOpenUrl(Intent intent, Context context) {
        Adjust.appWillOpenUrl(intent.getData(), context);
    }


    private void initAdjustAttribution() {
    }

    /**
     * JSONObject.put with a null value removes the key, so null attribution fields are simply
     * absent. costAmount is checked for NaN because put with a NaN double throws JSONException.
     * gps_adid is included only once the ad id has been read.
     */
    private static String convertAttributionToJsonStr(AdjustAttribution attribution) {
        JSONObject json = new JSONObject();
        try {
            json.put("trackerToken", attribution.trackerToken);
            json.put("trackerName", attribution.trackerName);
            json.put("campaign", attribution.campaign);
            json.put("network", attribution.network);
            json.put("adgroup", attribution.adgroup);
            json.put("creative", attribution.creative);
            json.put("clickLabel", attribution.clickLabel);
            json.put("adid", attribution.adid);
            json.put("costType", attribution.costType);
            if (!TextUtils.isEmpty(gps_adid)) {
                json.put("gps_adid", gps_adid);
            }
            if (!Double.isNaN(attribution.costAmount)) {
                json.put("costAmount", attribution.costAmount);
            }
            json.put("costCurrency", attribution.costCurrency);
            json.put("fbInstallReferrer", attribution.fbInstallReferrer);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * The plain Handler binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The lookup runs only when both ids are still empty, which is the case on the
     * first call.
     */
    private void delayToInitDeviceInfo() {
        if (TextUtils.isEmpty(adjust_adid) && TextUtils.isEmpty(gps_adid)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initGpsAdID();
                    initAdjustAdID();
                }
            }, 1000);
        }
    }

    /**
     * The id arrives through a callback, so gps_adid stays empty until it fires.
     */
    private void initGpsAdID() {
        if (TextUtils.isEmpty(gps_adid)) {
            Adjust.getGoogleAdId(Cocos2dxActivity.getContext(), new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String s) {
                    gps_adid = s;
                }
            });
        }
    }

    /**
     * Can return null while the SDK has not yet received an id, which getUniqueID treats as empty
     * and retries on its next call.
     */
    private void initAdjustAdID() {
        adjust_adid = Adjust.getAdid();
    }

    /**
     * Only pause and resume forward to the singleton; the other lifecycle events are left empty.
     */
    private final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            getInstance().onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            getInstance().onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
