/*
 * Calls ANHS.onHandleIntent directly with an ad whose download URL is a file: URI to a temp APK.
 * It then checks the states in DownloadDb and InstallDb and the install activity started. A
 * matching MD5 gives download state 3, install state 1 and an install intent for the APK MIME type
 * through a FileProvider. A wrong MD5 gives state 2 and no activity.
 */
package com.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.common.data.AdInfo;
import com.common.data.InstallDb;

import common.io.FileDigest;
import common.io.db.DownloadDb;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ANHSTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent intent(String url, String md5) {
        AdInfo ad = new AdInfo();
        ad.info = new AdInfo.Info();
        ad.info.packageName = "com.ad.one";
        ad.info.downloadUrl = url;
        ad.info.md5 = md5;
        return new Intent().putExtra("adinfo", ad);
    }

    @Test
    public void downloadsTheAdsApkAndHandsItToTheInstaller() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), "apk".getBytes());
        // A file: URI lets the download read the local temp file without any network.
        String url = apk.toURI().toString();
        ANHS service = Robolectric.setupService(ANHS.class);
        service.onHandleIntent(intent(url, FileDigest.digest(apk.getPath(), "MD5")));
        assertEquals(3, new DownloadDb(app).getDownloadState(url));
        assertEquals(1, new InstallDb(app).getInstallState(url));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI's authority must resolve to a provider declared as the support
        // FileProvider.
        assertEquals("android.support.v4.content.FileProvider", app.getPackageManager().resolveContentProvider(install.getData().getAuthority(), 0).name);

        // The same URL with a digest that cannot match turns state 3 into 2 and starts no
        // installer.
        service.onHandleIntent(intent(url, "0"));
        assertEquals(2, new DownloadDb(app).getDownloadState(url));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

}
