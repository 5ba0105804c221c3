package com.fenvirel.app.parking.g.operador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Application declared in the manifest. It keeps the application context for code without one
 * (NetworkUtilities reads its settings through it when its class loads) and the activity in the
 * foreground, which BaseActionBarActivity sets in onResume and clears in onPause.
 */
public class ParkingGOperadorApp extends Application {

    private static Context mContext;
    private static Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    /**
     * The device's ANDROID_ID, shown on the settings screen.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
