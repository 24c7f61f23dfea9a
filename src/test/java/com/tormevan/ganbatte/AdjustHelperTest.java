/*
 * Checks what AdjustHelper hands to Adjust's recorded activity handler: tracked events with their
 * parameters, the attribution passed to a Lua global function when it changes, and the deep-link
 * URIs from the launch intent and a later intent.
 */
package com.tormevan.ganbatte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.platform.ResourceStrings;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdjustHelperTest extends AppTestCase {

    /**
     * Returns the first argument of every recorded call to the named handler method, in call
     * order.
     */
    private static List<Object> handed(String method) {
        return adjustCalls.stream().filter(c -> c[0].equals(method)).map(c -> c[1]).collect(Collectors.toList());
    }

    @Test
    public void eventsCarryTheirJsonParameters() {
        adjustCalls.clear();
        AdjustHelper.tryTrackEvent("abc123", "{\"level\":3}");
        // The second event's JSON is broken, but the event is still tracked under its token; its
        // parameters are not checked.
        AdjustHelper.tryTrackEvent("def456", "{level");
        List<Object> events = handed("trackEvent");
        assertEquals("abc123", ((AdjustEvent) events.get(0)).eventToken);
        // The number 3 arrives as the string "3", so JSON values become string callback
        // parameters.
        assertEquals(Collections.singletonMap("level", "3"), ((AdjustEvent) events.get(0)).callbackParameters);
        assertEquals("def456", ((AdjustEvent) events.get(1)).eventToken);
    }

    @Test
    public void attributionChangeCallsTheLuaGlobalFunction() throws Exception {
        // A null attribution makes getAttribution return the empty string.
        adjustAttribution = null;
        assertEquals("", AdjustHelper.getAttribution());
        AdjustAttribution attribution = AdjustAttribution.fromJson(
                new JSONObject("{\"tracker_token\":\"tk1\",\"network\":\"Organic\"}"), "adid1", null);
        adjustAttribution = attribution;
        // Firing the listener that AdjustHelper set on the config captured at init acts as Adjust
        // reporting a change.
        adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
        String json = AdjustHelper.getAttribution();
        assertEquals("Organic", new JSONObject(json).getString("network"));
        assertEquals("adid1", new JSONObject(json).getString("adid"));
        // Exactly one Lua global call is expected: to the function named by ResourceStrings,
        // carrying the same JSON that getAttribution returns.
        assertEquals(Collections.singletonList("callLuaGlobalFunctionWithString("
                + ResourceStrings.getAttributionCallback() + ", " + json + ")"), luaCalls());
    }

    @Test
    public void deepLinksReachAdjust() {
        Uri link = Uri.parse("ganbatte://open?campaign=1");
        Uri later = Uri.parse("ganbatte://open?campaign=2");
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup()
                .newIntent(new Intent(Intent.ACTION_VIEW, later));
        List<Object> opened = handed("readOpenUrl");
        // The launch link only has to appear among the calls; the new intent's link must be the
        // last one.
        assertTrue(opened.contains(link));
        assertEquals(later, opened.get(opened.size() - 1));
    }
}
