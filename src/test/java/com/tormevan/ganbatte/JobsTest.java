/*
 * Exercises the remaining bridge jobs against the launched activity: context holding and thread
 * posting, stored config strings, unique ids, device info, vibration, URL opening, orientation,
 * sharing, clipboard, install checks and exit. Each test calls through JNIApi or JavaToLuaHelper,
 * often both, then inspects Robolectric shadows for started intents, toasts and system services,
 * and luaCalls for answers sent to Lua. Answers to Lua are asserted as call-then-release pairs, in
 * the order the calls were made.
 */
package com.tormevan.ganbatte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import app.platform.AppContextHolder;
import app.platform.ResourceStrings;

import java.security.Permission;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class JobsTest extends AppTestCase {

    @Test
    public void launchHoldsActivityStartsAdjustAndRunsPostedWork() {
        // The launch in AppTestCase already registered this activity with AppContextHolder.
        assertEquals(activity, AppContextHolder.getActivity());
        // Starting Adjust at launch and resuming the activity both reach the recorded handler.
        assertTrue(adjustCalls.stream().anyMatch(c -> c[0].equals("trackEvent")));
        assertTrue(adjustCalls.stream().anyMatch(c -> c[0].equals("onResume")));
        final boolean[] ran = new boolean[2];
        // Neither runnable has run yet. luaCalls idles the main looper and both run, so both
        // posting paths end on that looper in tests.
        AppContextHolder.runOnGlThread(() -> ran[0] = true);
        AppContextHolder.runOnUiThread(() -> ran[1] = true);
        luaCalls();
        assertTrue(ran[0] && ran[1]);
    }

    @Test
    public void configStringsAreTheStoredValues() {
        // Each key returns its stored string as it is; the values are only compared here.
        assertEquals("6057b5217dbab637ea9313f7", JavaToLuaHelper.callMethodReturnString("appVersion"));
        assertEquals("25f13d2db657df474d19cf66", JNIApi.appChannel());
        assertEquals("6f7dd362d5ee6fe64b22a7d0", JavaToLuaHelper.callMethodReturnString("plugInVersion"));
        assertEquals("839481b28ac79e9f20cdfcd2fc2392ce80fae54c79a98ee8de6d79e82c3c5a409ca413bb2d0d75eec73e86bc8681f014",
                ResourceStrings.getBuildInfo());
        // An unknown key gives the empty string, not null or an exception.
        assertEquals("", JavaToLuaHelper.callMethodReturnString("noSuchKey"));
    }

    @Test
    public void uniqueIdWithoutAdIdIsFreshEachCall() {
        // Lets posted launch work finish before the ids are read; getGaid is still null
        // afterwards.
        idleFor(1000);
        assertNull(JNIApi.getGaid());
        String first = JNIApi.uniqueID();
        String second = JavaToLuaHelper.callMethodReturnString("uniqueID");
        // Without an advertising id, two calls give different ids. Each must match at least one
        // character, then the package name, then digits.
        assertNotEquals(first, second);
        assertTrue(first.matches(".+com\\.tormevan\\.ganbatte\\d+"));
        assertTrue(second.matches(".+com\\.tormevan\\.ganbatte\\d+"));
    }

    @Test
    public void deviceInfoGivesBuildValues() throws Exception {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Model 7");
        JSONObject info = new JSONObject(JavaToLuaHelper.callMethodReturnString("getDeviceInfo"));
        assertEquals("Maker", info.getString("manufacturer"));
        assertEquals("Model 7", info.getString("model"));
        // 35 is the SDK level the test runner emulates, reported through Build.VERSION.SDK_INT.
        assertEquals(35, info.getInt("sdkInt"));
        // Comparing with the re-serialised object means both bridges must give the same string
        // with the same key order.
        assertEquals(info.toString(), JNIApi.getDeviceInfo());
    }

    @Test
    public void setVibrateRunsTheVibrator() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        JavaToLuaHelper.callMethodVoid("setVibrate");
        // isVibrating shows that a pulse was started through the vibrator service.
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void openUrlViewsTheUrl() {
        JNIApi.openUrl("https://example.test/a");
        JavaToLuaHelper.callMethodVoidWithJsonStr("openUrl", "https://example.test/b");
        // getNextStartedActivity is expected to return the JavaToLuaHelper URL first, then the
        // JNIApi one.
        for (String url : new String[]{"https://example.test/b", "https://example.test/a"}) {
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }
    }

    @Test
    public void openUrlWithPackageUsesTheAppElseAnyViewer() {
        // With activity checking on, starting an intent that nothing resolves fails as it would on
        // a device, so only intents with a registered resolution can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent given = new Intent().setPackage("com.given.app").setData(Uri.parse("https://example.test/g"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.given.app";
        info.activityInfo.name = "Viewer";
        // The given package resolves for its explicit intent, and the same viewer resolves the
        // generic view of /m; com.missing.app has no resolution at all.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(given, info);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/m")), info);

        JNIApi.openUrlWithPackage("com.given.app", "https://example.test/g");
        assertEquals("com.given.app", shadowOf(activity).getNextStartedActivity().getPackage());
        // The missing package makes the call fall back to a plain view intent with no package,
        // which the generic registration resolves.
        JavaToLuaHelper.callMethodVoidWithJsonStr("openUrlWithPackage",
                "{\"url\":\"https://example.test/m\",\"packageName\":\"com.missing.app\"}");
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertNull(fallback.getPackage());
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
    }

    @Test
    public void orientationChangesFromBothBridges() {
        // Both bridges set the activity's requested orientation, so the value reads back directly
        // after each call.
        JNIApi.changeOrientationToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        JavaToLuaHelper.callMethodVoid("changeOrientationToLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void shareOpensTheChooserAndWhatsAppMissingShowsToast() {
        // An empty packageName gives a chooser around a plain-text target that carries the URL as
        // EXTRA_TEXT.
        JavaToLuaHelper.callMethodVoidWithJsonStr("shareViaOtherApp",
                "{\"url\":\"https://example.test/s\",\"packageName\":\"\",\"title\":\"Share\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", target.getType());
        assertEquals("https://example.test/s", target.getStringExtra(Intent.EXTRA_TEXT));
        // With a package, the target intent is limited to that package but is still wrapped in a
        // chooser.
        JNIApi.shareViaOtherApp("com.example.chat", "hello", "Share");
        target = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", target.getPackage());
        assertEquals("hello", target.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on and no matching app registered, shareViaWhatsApp shows the
        // long toast asserted below.
        shadowOf(activity.getApplication()).checkActivities(true);
        JNIApi.shareViaWhatsApp("hi");
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void copyToClipboardTellsLua() {
        // Both copies answer Lua with the copied text, but the clipboard keeps only the later one.
        JNIApi.copyToClipboard("hello", 7);
        JavaToLuaHelper.callMethodVoidWithJsonStrAndListener("copyToClipboard", "again", 8);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("again", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Arrays.asList("callLuaFunctionWithString(7, hello)", "releaseLuaFunction(7)",
                "callLuaFunctionWithString(8, again)", "releaseLuaFunction(8)"), luaCalls());
    }

    @Test
    public void isAppInstalledAnswersLua() {
        // The app's own package counts as installed; an unknown name and the empty string both
        // answer false.
        JNIApi.isAppInstalled(activity.getPackageName(), 9);
        JNIApi.isAppInstalled("com.not.installed", 10);
        JNIApi.isAppInstalled("", 11);
        assertEquals(Arrays.asList("callLuaFunctionWithString(9, true)", "releaseLuaFunction(9)",
                "callLuaFunctionWithString(10, false)", "releaseLuaFunction(10)",
                "callLuaFunctionWithString(11, false)", "releaseLuaFunction(11)"), luaCalls());
    }

    @Test
    public void exitGameFinishesAndEndsTheProcess() {
        // The replacement manager allows everything except exit, which it turns into a
        // SecurityException carrying the status, so System.exit cannot end the test JVM; finally
        // puts back the previous manager.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            JavaToLuaHelper.callMethodVoid("exitGame");
            // Reached only if exitGame returns without calling System.exit.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // finish ran before the exit attempt, so the activity is finishing; with the exit stopped,
        // it is not destroyed.
        assertTrue(activity.isFinishing());
        assertFalse(activity.isDestroyed());
    }
}
