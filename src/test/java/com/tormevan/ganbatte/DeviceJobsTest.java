/*
 * Drives the permission, location and install-referrer jobs through JavaToLuaHelper and JNIApi,
 * and checks both what Android was asked and what reached Lua. Permission answers are fed by
 * calling the activity's onRequestPermissionsResult directly. Location fixes come from the
 * LocationManager shadow. The store's referrer service is replaced by a registered package, an
 * intent resolution and a locally bound binder.
 */
package com.tormevan.ganbatte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class DeviceJobsTest extends AppTestCase {

    /**
     * Same order as PermissionHelper.PERMISSIONS, so the requested array compares equal.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void permissionsAreAskedAndAnswersReachLua() {
        // Neither permission is granted at launch, so both are requested and 2 comes back; request
        // code 5 doubles as the Lua function id.
        assertEquals(2, JavaToLuaHelper.callMethodReturnIntWithListener("tryRequestPermissions", 5));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);

        // Granting coarse before the answer makes the later getDeniedPermissionCnt count 1,
        // matching the single denial in the answer.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION[1]);
        activity.onRequestPermissionsResult(5, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        JavaToLuaHelper.callMethodVoidWithListener("getDeniedPermissionCnt", 6);
        // Each answer is followed by a release of the same id, in the order the calls were made.
        assertEquals(Arrays.asList("callLuaFunctionWithString(5, 1)", "releaseLuaFunction(5)",
                "callLuaFunctionWithString(6, 1)", "releaseLuaFunction(6)"), luaCalls());

        // Asks for exactly the named permission under code 12.
        JNIApi.tryRequestPermissionWithString(LOCATION[0], 12);
        assertArrayEquals(new String[]{LOCATION[0]}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // With both permissions granted nothing is asked, so 0 comes back and the last request is
        // still the one with code 12.
        assertEquals(0, JNIApi.tryRequestPermissions(13));
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void locationIsTheNewestFixAndNeedsPermission() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // An enabled provider is needed, because initLocationInfo only walks the enabled ones.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Without a grant, initLocationInfo returns before it registers for updates.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        JavaToLuaHelper.callMethodVoid("initLocationInfo");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setTime(System.currentTimeMillis());
        // The update is delivered through the main looper the listener was registered with;
        // luaCalls idles that looper so the fix is stored before it is read.
        shadowOf(manager).simulateLocation(fix);
        luaCalls();
        JSONObject location = new JSONObject(JNIApi.getCurrentLocation());
        assertEquals(12.5, location.getDouble("latitude"), 0);
        assertEquals(77.25, location.getDouble("longitude"), 0);

        // The stored fix is still kept, but the permission check in getCurrentLocation now makes
        // it return the empty string.
        shadowOf(activity.getApplication()).denyPermissions(LOCATION);
        assertEquals("", JavaToLuaHelper.callMethodReturnString("getCurrentLocation"));
    }

    @Test
    public void installReferrerIsReadFromTheStoreOrReadyWithout() {
        // No store service is present yet, so the connection fails at once: ready is true while
        // the data is still empty.
        JavaToLuaHelper.callMethodVoid("requestInstallReferrerData");
        assertTrue(JavaToLuaHelper.callMethodReturnBool("IsInstallReferrerDataReady"));
        assertEquals("", JavaToLuaHelper.callMethodReturnString("getInstallReferrerData"));

        // The package, the resolution for the bind intent and the bound binder below together let
        // the referrer client connect.
        String store = "com.android.vending";
        ComponentName service = new ComponentName(store, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo storePackage = new PackageInfo();
        storePackage.packageName = store;
        storePackage.versionCode = 80837300;
        shadowOf(activity.getPackageManager()).installPackage(storePackage);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = store;
        resolve.serviceInfo.name = service.getClassName();
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        // Binding to the store component gives this binder. Its answer holds the referrer
        // "utm_source=test", click time 11 and install-begin time 12, which are exactly the values
        // the JSON below expects.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", "utm_source=test");
                        answer.putLong("referrer_click_timestamp_seconds", 11);
                        answer.putLong("install_begin_timestamp_seconds", 12);
                        return answer;
                    }
                });
        JavaToLuaHelper.callMethodVoid("requestInstallReferrerData");
        // Idling lets the connection callback run; it overwrites the empty data from the first
        // request.
        luaCalls();
        // The exact string relies on the JSON keeping the insertion order of the three puts in
        // InstallReferrerHelper.
        assertEquals("{\"installReferrer\":\"utm_source=test\",\"referrerClickTimestampSeconds\":11,"
                + "\"installBeginTimestampSeconds\":12}", JavaToLuaHelper.callMethodReturnString("getInstallReferrerData"));
    }
}
