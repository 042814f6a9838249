// Stand-in for com.google.firebase.crash.FirebaseCrash (Firebase Crash Reporting, no longer
// served): a crash-report service. This stand-in writes the reports to the Android log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "non-fatal report", throwable);
    }

    /**
     * Logged only; FirebaseCrash also adds it to crash reports.
     */
    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
