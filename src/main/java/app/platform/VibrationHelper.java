/*
 * Drives the system vibrator from a single flag: on gives one 100 ms pulse, off cancels.
 */
package app.platform;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationHelper {

    private static final long VIBRATE_MILLIS = 100;

    /**
     * true vibrates once briefly; false stops a running vibration.
     */
    public static void vibrate(boolean on) {
        Vibrator vibrator = (Vibrator) AppContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (!on) {
            vibrator.cancel();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
