/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics 2.10.1). Fabric and Crashlytics
 * are served by no package registry this build can reach, so this class only logs to
 * android.util.Log. Only the members the app calls (AbstractApplication, CrashReportingTree) are
 * declared.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Only logged here; Crashlytics would report a non-fatal.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
