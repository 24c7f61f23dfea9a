/*
 * Reports the device maker, model, release name and SDK level as one JSON string.
 */
package app.platform;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper {

    public static String getDeviceInfo() {
        JSONObject json = new JSONObject();
        // A failed put is ignored, so the keys added before it are still returned.
        try {
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("release", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
