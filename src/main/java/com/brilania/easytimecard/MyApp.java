/*
 * Runs app-wide startup: initialises the ThreeTen time library and Crashlytics, caches Resources
 * in a static field, and keeps a static visibility flag that callers set through
 * setActivityResumed and setActivityPaused.
 */
package com.brilania.easytimecard;

import android.app.Application;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;

import io.fabric.sdk.android.Fabric;

public class MyApp extends Application {
    private static Resources resources;

    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until onCreate runs, so getAppResources returns null before that.
        resources = getResources();
        AndroidThreeTen.init(this);
        Fabric.with(this, new Crashlytics());

    }


    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void setActivityPaused() {
        MyApp.activityVisible = false;
    }

    public static void setActivityResumed() {
        MyApp.activityVisible = true;
    }

    public static Resources getAppResources() {
        return resources;
    }
}
