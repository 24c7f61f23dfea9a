/*
 * Fetches the install referrer from the store's referrer service and keeps it as a JSON string
 * that callers poll for. requestData opens the client connection, and its listener fills data
 * before it sets dataReady, so a caller checks isDataReady and then reads getData. Both fields are
 * volatile so that the listener's writes are seen by whichever thread polls them.
 */
package app.platform;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONObject;

/**
 * Reads the install referrer once through the Play Store's InstallReferrerClient.
 */
public class InstallReferrerHelper {

    /**
     * Turns true when the setup answer arrives, OK or not, and is never reset, so a later
     * requestData call leaves it true.
     */
    private static volatile boolean dataReady;
    /**
     * Starts empty and stays empty unless an OK answer is read in full; a failed read keeps the
     * earlier value.
     */
    private static volatile String data = "";

    /**
     * Starts the connection; the data is ready once it has answered, whatever the answer.
     */
    public static void requestData(Context context) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        JSONObject json = new JSONObject();
                        json.put("installReferrer", details.getInstallReferrer());
                        json.put("referrerClickTimestampSeconds", details.getReferrerClickTimestampSeconds());
                        json.put("installBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
                        // Assigned only after all three puts succeed, so a half-built object is
                        // never published.
                        data = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    client.endConnection();
                }
                // Set after data is written, so a poller that sees true also sees the JSON. On any
                // code other than OK it turns true while data is still empty.
                dataReady = true;
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    public static boolean isDataReady() {
        return dataReady;
    }

    public static String getData() {
        return data;
    }
}
