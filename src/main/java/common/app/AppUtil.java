package common.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtil {

    /** Returns the installed package's info, or null when it is not installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Element 0 is the product name the ad service knows this app by: its package name. */
    public static String[] getProductInfo(Context context) {
        return new String[] {context.getPackageName()};
    }

}
