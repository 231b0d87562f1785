package common.util;

import android.util.Log;

public final class Logger {

    /** Writes a debug line tagged with the caller's class name. */
    public static void log(Class c, String message) {
        Log.d(c.getSimpleName(), message);
    }

}
