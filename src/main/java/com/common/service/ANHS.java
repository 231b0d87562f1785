/*
 * Runs on the IntentService worker thread, one intent at a time. The whole APK is read into memory
 * and written to the app's external cache, and only a file whose MD5 matches the ad is kept and
 * opened with the installer. On Android 7 and later the installer gets a FileProvider content URI,
 * earlier a plain file URI.
 */
package com.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.common.data.AdInfo;
import com.common.data.InstallDb;

import common.io.FileDigest;
import common.io.db.DownloadDb;
import common.net.HttpUtil;
import common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Acts on the ad of a clicked ad notification (extra "adinfo"): downloads its APK (DownloadDb
 * state 1, then 3, or 2 when the download fails or its MD5 is not the ad's) and hands it to the
 * package installer (InstallDb state 1).
 */
public final class ANHS extends IntentService {

    public ANHS() {
        super("ANHS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AdInfo ad = (AdInfo) intent.getSerializableExtra("adinfo");
        String url = ad.info.downloadUrl;
        DownloadDb downloadDb = new DownloadDb(this);
        // State 1 is stored before the download starts, so DownloadDb readers see it in progress.
        downloadDb.setDownloadState(url, 1);
        // Named after the package, so a second download for the same package overwrites the first.
        File apk = new File(getExternalCacheDir(), ad.info.packageName + ".apk");
        boolean done = false;
        try {
            FileOutputStream out = new FileOutputStream(apk);
            out.write(HttpUtil.readAll(HttpUtil.openStream(url)));
            out.close();
            // done stays false on any exception; otherwise it needs an exact string match with the
            // ad's MD5.
            done = FileDigest.digest(apk.getPath(), "MD5").equals(ad.info.md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadDb.setDownloadState(url, done ? 3 : 2);
        Logger.log(getClass(), "download:adId--->" + ad.id + " done--->" + done);
        if (!done) {
            // Drops the partial or mismatched file so it is never offered for install.
            apk.delete();
            return;
        }
        // Recorded before the installer opens, so it stays 1 even if the user cancels there.
        new InstallDb(this).setInstallState(url, 1);
        // The authority, package name plus ".apk", must match a FileProvider declared for the app.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".apk", apk) : Uri.fromFile(apk);
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the content URI.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

}
