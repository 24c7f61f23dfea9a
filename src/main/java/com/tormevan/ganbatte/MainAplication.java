/*
 * Application subclass that adds nothing to the default onCreate.
 */
package com.tormevan.ganbatte;

import android.app.Application;

public class MainAplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
