/*
 * Gives the external storage path with a trailing slash, ready for appending file names, and
 * whether that storage is mounted.
 */
package common.io;

import android.os.Environment;

public final class SdCard {

    /** The external storage directory, ending in "/". */
    public static final String root = Environment.getExternalStorageDirectory().getPath() + "/";

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
