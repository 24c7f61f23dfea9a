/*
 * Checks the location runtime permissions, asks for them, and reports denial counts to Lua.
 * isGranted tests the app's own pid and uid through the held context, and getDeniedPermissions
 * filters PERMISSIONS with it. The two request methods only start Android's dialog. The answer
 * comes back through the activity to onRequestPermissionsResult, which sends the denied count to
 * the Lua function named by the request code and releases that function.
 */
package app.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The request code that Lua hands in is also the Lua function id that gets
 * the answer.
 */
public class PermissionHelper {

    /** The runtime permissions that the app's jobs use; the manifest declares them. */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean isGranted(String permission) {
        Context context = AppContextHolder.getContext();
        // Checking against this process's own pid and uid answers for this app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!isGranted(permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Asks Android for the permissions not granted yet and returns how many they are; 0 asks
     * nothing.
     */
    public static int requestPermissions(int requestCode) {
        // Example: with fine granted and coarse denied, only coarse is asked for and 1 is
        // returned.
        List<String> denied = getDeniedPermissions();
        if (!denied.isEmpty()) {
            AppContextHolder.getActivity().requestPermissions(denied.toArray(new String[0]), requestCode);
        }
        return denied.size();
    }

    public static void requestPermissionWithString(String permission, int requestCode) {
        // Asks for exactly the named permission, even if it is already granted; the answer arrives
        // later through onRequestPermissionsResult.
        AppContextHolder.getActivity().requestPermissions(new String[]{permission}, requestCode);
    }

    public static void getDeniedPermissionCount(int requestCode) {
        // Answers at once without asking: the Lua function gets the current count, from 0 to 2,
        // and is released.
        LuaCallbacks.sendResult(requestCode, String.valueOf(getDeniedPermissions().size()));
    }

    /**
     * Android's answer: Lua function requestCode gets how many of the asked permissions stay
     * denied.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Counts over grantResults only, so an empty array reports 0 denied.
        int denied = 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                denied++;
            }
        }
        LuaCallbacks.sendResult(requestCode, String.valueOf(denied));
    }
}
