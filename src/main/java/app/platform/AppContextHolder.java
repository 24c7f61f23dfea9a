/*
 * Keeps one process-wide Context, set once through setContext, that must also be the AppActivity;
 * every getter and thread helper throws NullPointerException with the "init first" message until
 * then.
 */
package app.platform;

import android.content.Context;

import com.tormevan.ganbatte.AppActivity;

import java.util.Objects;

public class AppContextHolder {

    private static Context appContext;
    private static AppActivity activity;

    public static AppActivity getActivity() {
        return Objects.requireNonNull(activity, "you should init first");
    }

    /**
     * Returns the application-level Context derived from the stored one, while getContext returns
     * the stored Context itself.
     */
    public static Context getAppContext() {
        return Objects.requireNonNull(appContext, "you should init first").getApplicationContext();
    }

    public static Context getContext() {
        return Objects.requireNonNull(appContext, "you should init first");
    }

    /**
     * Casts to AppActivity, so passing any other Context throws ClassCastException.
     */
    public static void setContext(Context context) {
        appContext = context;
        activity = (AppActivity)context;
    }

    public static void runOnGlThread(Runnable r) {
        Objects.requireNonNull(activity, "you should init first").runOnGLThread(r);
    }

    public static void runOnUiThread(Runnable r) {
        Objects.requireNonNull(activity, "you should init first").runOnUiThread(r);
    }
}
