/*
 * Tests AdManager under Robolectric. Each test writes ads as JSON to a temp file, starts an
 * AdServer on it and points AdApi.serverUrl there. It installs packages through the shadow
 * PackageManager and checks the notifications, alarms, started services, cached ads and report
 * counts the server records. Background results are waited for by polling while idling the main
 * looper.
 */
package com.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.common.api.AdApi;
import com.common.data.AdInfo;
import com.common.data.AdWallItem;
import com.common.data.InstallDb;
import com.common.service.ANHS;
import com.common.stub.AdServer;

import common.io.FileDigest;
import common.io.db.DownloadDb;
import common.time.TimeUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as Android does: no icon gives null
public class AdManagerTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, computed as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final List<Integer> told = new ArrayList<>();
    /**
     * Records each message's what code in order, so tests can check what showNotification
     * reported.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> told.add(m.what));
    private AdManager manager;
    private AdServer server;

    @Before
    public void setUp() {
        // Makes SdCard.isMounted report true during each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        manager = new AdManager(app);
        // Deleting the cache file keeps ads written by an earlier test out of loadCachedAds.
        new File(manager.cacheFile).delete();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in on the ads given, as JSON objects. */
    private void serve(String... ads) throws Exception {
        File file = File.createTempFile("ads", ".json");
        Files.write(file.toPath(), ("[" + String.join(",", ads) + "]").getBytes());
        server = new AdServer(file.getPath(), 0);
        // The URL uses the port the server reports, so every AdApi request in the test reaches it.
        // serve() with no ads writes "[]".
        AdApi.serverUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    private static String ad(int id, String pkg, int minSdk, int hide, int version, String md5) {
        // %1$d reuses the id, so the download URL is "u" plus the id; id 2 gives "u2", which the
        // wall test keys its database rows on.
        return String.format("{\"id\":%d,\"title\":\"Ad\",\"text\":\"t\",\"ticker\":\"k\",\"iconUrl\":\"\",\"minSdk\":%d,\"packageName\":\"%s\","
                + "\"hideIfInstalled\":%d,\"versionCode\":%d,\"md5\":\"%s\",\"recommend\":1,\"downloadUrl\":\"u%1$d\"}", id, minSdk, pkg, hide, version, md5);
    }

    private void install(String pkg, int version, File apk) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = version;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Set after installPackage, on the applicationInfo the test then reads back. The path lets
        // the manager digest the installed APK; null gives no file.
        pi.applicationInfo.publicSourceDir = apk == null ? null : apk.getPath();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls 10 ms apart, about five seconds. Each runs pending main-looper work so
        // results posted from background threads arrive, and the test fails if the condition is
        // still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    /** Runs showNotification until the handler is told and the next alarm is set. */
    private void show() throws InterruptedException {
        if (alarm() != null) {
            // Clearing the previous alarm means the await below passes only once this call has set
            // a new one. Snapshotting told's size likewise requires a new message.
            alarms.cancel(alarm().operation);
        }
        int n = told.size();
        manager.showNotification(handler);
        await(() -> told.size() > n && alarm() != null);
    }

    @Test
    public void getTopAdsKeepsFiveRecommendedNotCurrentInOrder() {
        ArrayList ads = new ArrayList();
        for (int i = 0; i < 9; i++) {
            AdWallItem ad = new AdWallItem();
            ad.recommend = i == 0 ? 0 : 1;
            // Items 0 to 8 get status 0,1,2,3,0,1,2,3,0. Item 0 is not recommended and items 3 and
            // 7 have status 3, leaving 1,2,4,5,6,8. By status with ties in order they give
            // 4,8,1,5,2,6, cut to five.
            ad.installStatus = i % 4;
            ad.state = i;
            ads.add(ad);
        }
        List<Integer> states = new ArrayList<>();
        for (Object ad : AdManager.getTopAds(ads)) {
            states.add(((AdWallItem) ad).state);
        }
        assertEquals(Arrays.asList(4, 8, 1, 5, 2), states);
        // Of items 0 to 2, only 1 and 2 are recommended.
        assertEquals(2, AdManager.getTopAds(new ArrayList(ads.subList(0, 3))).size());
    }

    @Test
    public void getUserIdAsksTheServerUntilItHasOne() throws Exception {
        // Nothing answers on port 1, so the request fails and getUserId gives 0.
        AdApi.serverUrl = "http://127.0.0.1:1/";
        assertEquals(0, AdManager.getUserId(app));
        serve();
        assertEquals(1, AdManager.getUserId(app));
        assertEquals(1, AdManager.getUserId(app));
    }

    @Test
    public void showNotificationShowsOneAdADay() throws Exception {
        serve(ad(1, "com.ad.one", 1, 0, 1, "x"));
        show();
        show();
        // The first call reports 2 and the second, on the same day, 1. Only one notification and
        // one visit report result.
        assertEquals(Arrays.asList(2, 1), told);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, (int) server.reports.get("announce_visit.php 1"));
        assertEquals(System.currentTimeMillis() + DAY, alarm().triggerAtTime, 5000);
    }

    @Test
    public void filterInstalledLeavesOutTooNewHiddenAndInstalledAds() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), "apk".getBytes());
        serve(ad(1, "com.ad.new", 99, 0, 1, "x"), ad(2, "com.ad.hidden", 1, 1, 1, "x"),
                ad(3, "com.ad.installed", 1, 0, 1, FileDigest.digest(apk.getPath(), "MD5")), ad(4, "com.ad.shown", 1, 0, 1, "x"));
        install("com.ad.hidden", 2, null);
        install("com.ad.installed", 1, apk);
        assertEquals(4, manager.getRandomShowAd().id);
        await(() -> server.reports.containsKey("announce_install.php 3"));
    }

    @Test
    public void hasNotifiedTodayCountsFromOneSecondPastMidnight() {
        long midnight = TimeUtil.todayAt(0, 0, 0).getTimeInMillis();
        long last = TimeUtil.todayAt(23, 59, 59).getTimeInMillis();
        long[] stamps = {midnight, midnight + 1000, last, last + 1000};
        // A stamp of exactly midnight is not today, one second later is, and 23:59:59 plus one
        // second is tomorrow's midnight.
        boolean[] today = {false, true, true, false};
        for (int i = 0; i < stamps.length; i++) {
            manager.cache.putLong("lasttime", stamps[i]);
            assertEquals(today[i], manager.hasNotifiedToday());
        }
    }

    @Test
    public void scheduleNextAdTimeFiresTheDaysNotification() throws Exception {
        serve(ad(1, "com.ad.one", 1, 0, 1, "x"));
        manager.scheduleNextAdTime();
        // The alarm carries the action whose delivery makes AdManager post the day's notification,
        // as sending it by hand shows.
        assertEquals("COM_COMMON_ACTION_T", shadowOf(alarm().operation).getSavedIntent().getAction());
        alarm().operation.send();
        await(() -> shadowOf(notifications).size() == 1);
    }

    /** Schedules with the clock's time of day at hour:minute, by the time zone; returns the alarm's time. */
    private long scheduleAt(int hour, int minute) {
        long now = System.currentTimeMillis();
        // now % DAY is the UTC time of day. Adding DAY/2, folding by DAY and subtracting DAY/2
        // keeps the offset within ±12 h. With UTC at 23:00 and a 12:00 target, this gives
        // -39,600,000, which is -11 h, so local time is 12:00.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - now % DAY + DAY / 2, DAY) - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
        manager.scheduleNextAdTime();
        return alarm().triggerAtTime;
    }

    @Test
    public void scheduleNextAdTimeBranches() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // At noon with no notification yet today, the alarm fires now.
            assertEquals(System.currentTimeMillis(), scheduleAt(12, 0), 5000);
            long t = scheduleAt(20, 0);
            // At 20:00 the alarm falls between now and 22:59 today.
            assertTrue(t >= System.currentTimeMillis() - 5000 && t <= TimeUtil.todayAt(22, 59, 0).getTimeInMillis());
            // At 23:30, or after notifying today, the alarm moves a day ahead.
            assertEquals(System.currentTimeMillis() + DAY, scheduleAt(23, 30), 5000);
            manager.cache.putLong("lasttime", System.currentTimeMillis());
            assertEquals(System.currentTimeMillis() + DAY, scheduleAt(12, 0), 5000);
        } finally {
            // The default zone is process-wide, so it is restored to keep other tests unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aClickHandsTheAdToAnhsOnce() throws Exception {
        serve(ad(1, "com.ad.one", 1, 0, 1, "x"));
        manager.registerClickReceiver();
        show();
        // The click cancels the notification and starts ANHS with the ad as the adinfo extra.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ANHS.class.getName(), started.getComponent().getClassName());
        assertEquals(1, ((AdInfo) started.getSerializableExtra("adinfo")).id);
        // A second click broadcast with the same action starts no service once the ad has been
        // handed over.
        app.sendBroadcast(new Intent(app.getPackageName() + "COM_AIXIU_ACTION_AD_NOTIFICATION_CLICK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        manager.unregisterClickReceiver();
    }

    @Test
    public void loadAdWallSortsTheServersWallAndCachesIt() throws Exception {
        // com.ad.old is installed at version 1 against the ad's 2. u2 is marked downloaded and
        // install state 1. Ad 3 needs SDK 99, so the wall has two items while the cache keeps all
        // three.
        serve(ad(1, "com.ad.old", 1, 0, 2, "x"), ad(2, "com.ad.two", 1, 0, 1, "x"), ad(3, "com.ad.new", 99, 0, 1, "x"));
        install("com.ad.old", 1, null);
        new DownloadDb(app).setDownloadState("u2", 3);
        new InstallDb(app).setInstallState("u2", 1);
        List<AdWallItem> wall = new ArrayList<>();
        manager.loadAdWall(ads -> wall.addAll(ads));
        await(() -> !wall.isEmpty());
        assertEquals(2, wall.size());
        assertEquals("com.ad.two", wall.get(0).packageName);
        assertEquals(1, wall.get(0).state);
        assertEquals(1, wall.get(1).installStatus);
        assertEquals(3, manager.loadCachedAds().size());
    }

    @Test
    public void prefetchAdsFillsTheCache() throws Exception {
        serve(ad(1, "com.ad.one", 1, 0, 1, "x"), ad(2, "com.ad.two", 1, 0, 1, "x"));
        AdManager.prefetchAds(app);
        // prefetchAds fills the cache in the background, so the file's length is polled.
        await(() -> new File(manager.cacheFile).length() > 0);
        assertEquals(2, manager.loadCachedAds().size());
    }

    @Test
    public void markRemovedIsStored() {
        AdManager.markRemoved(app);
        // markRemoved stores "remove" as true in the "ad" preferences.
        assertTrue(app.getSharedPreferences("ad", 0).getBoolean("remove", false));
    }

}
