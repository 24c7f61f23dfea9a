/*
 * Base for the Robolectric tests. Before each test it clears the recorded Adjust calls, installs a
 * proxy handler through AdjustFactory, grants INTERNET and launches AppActivity with setup, so
 * onCreate, onStart and onResume have all run. Subclasses read adjustCalls, advance the main
 * looper with idleFor and collect Lua bridge calls with luaCalls. The static fields link the proxy
 * to the tests. Only adjustCalls is cleared per test; adjustConfig and adjustAttribution keep
 * earlier values until they are set again.
 */
package com.tormevan.ganbatte;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches AppActivity as Android does. Adjust's own activity handler is replaced, through the
 * SDK's AdjustFactory, by one that records what the app hands to Adjust, so nothing leaves this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Calls that reached Adjust's activity handler: method name, then its arguments. */
    protected static final List<Object[]> adjustCalls = new ArrayList<>();
    /**
     * The config passed to the handler's init, kept so that tests can fire its listeners.
     */
    protected static AdjustConfig adjustConfig;
    /**
     * What the proxy returns for getAttribution; tests set it before they ask.
     */
    protected static AdjustAttribution adjustAttribution;

    protected AppActivity activity;

    @Before
    public void launch() {
        // Cleared before the handler is set and the activity starts, so each test sees only the
        // calls from its own launch.
        adjustCalls.clear();
        // Set before the launch, so the Adjust start in AppActivity.onCreate reaches this proxy.
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(
                IActivityHandler.class.getClassLoader(), new Class<?>[]{IActivityHandler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("init")) {
                        adjustConfig = (AdjustConfig) args[0];
                    }
                    // args is null for methods without parameters, so those calls are recorded
                    // with a null argument.
                    adjustCalls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    switch (method.getName()) {
                        // isEnabled answers true so Adjust acts as switched on; getAttribution
                        // hands back the field; every other method gets null.
                        case "isEnabled": return true;
                        case "getAttribution": return adjustAttribution;
                        default: return null;
                    }
                }));
        // A device grants the normal permission INTERNET at install; Adjust checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup runs the whole launch sequence, so the Adjust calls from onCreate and onResume are
        // already recorded when a test starts.
        activity = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Runs the posted work that is due after the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What reached Lua, one line a call, as the engine stand-in's bridge logs it. */
    protected static List<String> luaCalls() {
        // Idling first runs posted work, including runnables sent to the GL thread, so their
        // bridge calls are logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
