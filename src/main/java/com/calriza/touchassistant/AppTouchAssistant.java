/*
 * Application subclass that, once per process in onCreate, fills static fields with the
 * application context, default shared preferences and package manager for code that has no Context
 * of its own.
 */
package com.calriza.touchassistant;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import helpers.AppStartup;

public class AppTouchAssistant extends Application {

    public static Context context;
    public static SharedPreferences preferences;
    public static PackageManager packageManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs after context and preferences are set but before packageManager is.
        AppStartup.initialize();
        packageManager = getPackageManager();
    }

}
