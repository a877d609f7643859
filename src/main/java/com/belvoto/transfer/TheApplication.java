/*
 * Stores the application context in a process-wide holder and caches the display width once,
 * before any activity of the process is created.
 */
package com.belvoto.transfer;

import android.app.Application;

import unnamed.AppContextHolder;

public class TheApplication extends Application {
    /** The display's width in pixels, which the dialogs size themselves by. */
    public static int screenWidth;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setAppContext(getApplicationContext());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
