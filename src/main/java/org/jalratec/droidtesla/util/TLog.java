package org.jalratec.droidtesla.util;

import android.util.Log;

/**
 * Logging used across the app: debug lines and caught throwables.
 */
public class TLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(Throwable t) {
        Log.e("TESLA", t.toString(), t);
    }
}
