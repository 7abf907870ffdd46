// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import android.util.Log;

public class Logger {
    private static final String TAG = "Bridge";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
