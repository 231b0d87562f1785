/*
 * Opens an app store page for a package id: openStore builds an ACTION_VIEW intent whose URI
 * depends on the static store setting, and for Google checks installed packages through
 * isPackageInstalled to pick a market link or a web link.
 */
package com.quatevo.leengl.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class StoreLauncher {
    public static boolean verbose = false;

    /**
     * Read on every openStore call, so changing it affects later launches; defaults to Google.
     */
    public static StoreType store = StoreType.Google;

    /**
     * Opens the configured app store with the given package id.
     */
    public static void openStore(Context context, String applicationPackageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null store makes this switch throw NullPointerException before any activity starts.
        switch (store) {
            case Google:
                // Use a market link if a store app is installed, else fall back to the web page
                if (isPackageInstalled(context.getPackageManager(), "com.android.vending") || isPackageInstalled(context.getPackageManager(), "de.androidpit.app")) {
                    intent.setData(Uri.parse("market://details?id=" + applicationPackageId));
                } else {
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + applicationPackageId));
                }
                break;
            case Amazon:
                intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + applicationPackageId));
                break;
            case SlideMe:
                intent.setData(Uri.parse("http://slideme.org/app/" + applicationPackageId));
                break;
        }
        // Throws ActivityNotFoundException if nothing on the device can view the URI.
        context.startActivity(intent);
    }

    private static boolean isPackageInstalled(PackageManager pm, String packagename) {
        boolean appInstalled = false;
        try {
            // Only whether this throws matters; the returned PackageInfo is discarded.
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
}
