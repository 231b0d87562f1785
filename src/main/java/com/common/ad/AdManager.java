/*
 * Drives a once-a-day ad notification and an ad wall list. scheduleNextAdTime sets an alarm, and
 * showNotification runs AdNotifyThread. That thread uses hasNotifiedToday and getRandomShowAd,
 * stores the shown ad in notifiedAd and notification, then reschedules. AdClickReceiver, set up by
 * registerClickReceiver, reads and clears notifiedAd on a tap, so registerClickReceiver must be
 * called before unregisterClickReceiver. The "ad" PrefStore holds the user id and the last
 * notification time, and loadCachedAds reads the ad wall cache file under the SD card root.
 */
package com.common.ad;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.common.api.AdApi;
import com.common.data.AdInfo;
import com.common.data.AdWallItem;
import com.common.data.InstallDb;

import common.app.AppUtil;
import common.io.FileDigest;
import common.io.SdCard;
import common.io.db.DownloadDb;
import common.net.HttpUtil;
import common.time.TimeUtil;
import common.util.AdNotification;
import common.util.Logger;
import common.util.PendingIntentUtil;
import common.util.PrefStore;
import common.util.RandomUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 管理类，加载广告列表，单个广告实体，加载广告列表的缓存
 * 开启广告通知，定时器，广播接收器
 */
public final class AdManager {

    Context context;
    private BroadcastReceiver clickReceiver;
    private PackageManager packageManager; // 包管理类
    AdNotification notification;
    /**
     * Volatile because AdNotifyThread writes it on its own thread while AdClickReceiver reads and
     * clears it in onReceive.
     */
    volatile AdInfo notifiedAd; // 当前通知所展示的广告
    PrefStore cache; // 缓存类
    String cacheFile; // 文件缓存路径
    String cacheDir; // 缓存目录

    static boolean enabled = true;

    public AdManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        cache = new PrefStore(context, "ad");
        // loadCachedAds creates this directory and the cache file inside it when they are missing.
        cacheDir = SdCard.root + "Cache/FileCache/";
        cacheFile = cacheDir + "adwallcache";
    }

    /**
     * Keeps items with recommend == 1 whose installStatus is not 3 (installed version equal to the
     * ad's, as set by sortAdWall), sorts them by AdWallItem's own ordering and returns at most the
     * first five; for example 7 matches give the first 5, while 5 or fewer return the sorted list
     * itself.
     */
    public static ArrayList getTopAds(ArrayList ads) {
        ArrayList listFilter = new ArrayList(); // 筛选出来的结果
        ArrayList list = new ArrayList();
        for (AdWallItem ad : (ArrayList<AdWallItem>) ads) {
            if (ad.recommend == 1 && ad.installStatus != 3) {
                list.add(ad);
            }
        }
        Collections.sort(list);
        if (list.size() > 5) {
            for (int i = 0; i < 5; i++) {
                listFilter.add(list.get(i));
            }
        } else {
            listFilter = list;
        }
        return listFilter;
    }

    /**
     * Drops items needing a newer SDK, then sets installStatus: 0 when getPackageInfo throws (not
     * installed), 1 when the ad's versionCode is newer, 2 when the installed one is newer, 3 when
     * equal, and copies the download state, replaced by the install state when it is 3, before
     * sorting.
     */
    ArrayList sortAdWall(ArrayList ads) {
        ArrayList listFilter = new ArrayList(); // 筛选出来的结果
        for (int i = 0; i < ads.size(); i++) {
            AdWallItem ad = (AdWallItem) ads.get(i);
            if (ad.minSdk <= Build.VERSION.SDK_INT) {
                String packName = ad.packageName;
                int sortValue = 0;
                try {
                    int versionCode = packageManager.getPackageInfo(packName, 0).versionCode;
                    if (ad.versionCode > versionCode) {
                        sortValue = 1; // 可更新
                    } else if (ad.versionCode < versionCode) {
                        sortValue = 2; // 已是最新版
                    } else {
                        sortValue = 3;
                    }
                } catch (Exception e) {
                    sortValue = 0;
                }
                ad.installStatus = sortValue;
                String downloadUrl = ad.downloadUrl;
                // Both database helpers are created again for every item in the loop.
                DownloadDb dbAdDownload = new DownloadDb(context);
                InstallDb dbAdInstall = new InstallDb(context);
                int state = dbAdDownload.getDownloadState(downloadUrl);
                if (state == 3) {
                    state = dbAdInstall.getInstallState(downloadUrl);
                }
                ad.state = state;
                Logger.log(getClass(), "setAdWallSort：packName--->" + packName + " sortValue--->" + sortValue + " state--->" + state);
                listFilter.add(ad);
            }
        }
        Collections.sort(listFilter);
        return listFilter;
    }

    /**
     * Removes ads needing a newer SDK and, when hideIfInstalled is 1, ads whose installed
     * versionCode is at least the ad's; an ad whose installed APK has the same versionCode and MD5
     * is reported to announce_install.php on a new thread and dropped, and all others are kept.
     */
    private ArrayList filterInstalled(ArrayList ads) {
        ArrayList filteredList = new ArrayList();
        for (AdInfo ad : ((ArrayList<AdInfo>) ads)) {
            if (ad.info.minSdk > Build.VERSION.SDK_INT)
                continue;
            PackageInfo pi = AppUtil.getPackageInfo(context, ad.info.packageName);
            if (ad.info.hideIfInstalled == 1 && pi != null && pi.versionCode >= ad.info.versionCode) {
                continue;
            } else {
                if (pi != null && pi.applicationInfo != null
                        && pi.versionCode == ad.info.versionCode
                        && FileDigest.digest(pi.applicationInfo.publicSourceDir, "MD5").equals(ad.info.md5)) {
                    // The product name sent to the server is the first element of
                    // AppUtil.getProductInfo.
                    String productName = AppUtil.getProductInfo(context)[0];
                    final String urlString = AdApi.serverUrl + "announce_install.php?userid=" + getUserId(context) + "&product=" + productName + "&ad=" + ad.id;
                    new InstallReportThread(this, urlString).start();
                    continue;
                }
                filteredList.add(ad);
            }
        }
        return filteredList;
    }

    // 随机选取一个可显示的广告
    final AdInfo getRandomShowAd() {
        // Fetches the ad list from announce.php, filters it with filterInstalled and picks one
        // through RandomUtil.nextInt; returns null when no ad passes, which AdNotifyThread treats
        // as nothing to show.
        String productName = AppUtil.getProductInfo(context)[0];
        ArrayList ads = AdApi.parseAdList(HttpUtil.openStream(AdApi.serverUrl + "announce.php?userid=" + getUserId(context) + "&product=" + productName));
        AdInfo ad = null;
        ArrayList filteredAds = filterInstalled(ads);
        if (filteredAds.size() > 0) {
            ad = (AdInfo) filteredAds.get(RandomUtil.nextInt(0, filteredAds.size()));
        }
        Logger.log(getClass(), "getRandomShowAd:adId--->" + (ad == null ? 0 : ad.id));
        return ad;
    }

    /**
     * Zero means no id yet; a zero from requestUserId is not stored, so the request is made again
     * on the next call.
     */
    public static long getUserId(Context context) {
        PrefStore cache = new PrefStore(context, "ad");
        long userid = cache.getLong("userid");
        if (userid == 0) {
            userid = AdApi.requestUserId(context);
            if (userid != 0) {
                cache.putLong("userid", userid);
            }
        }
        return userid;
    }

    public static void prefetchAds(Context context) {
        new AdPrefetchThread(context).start();
    }

    public static void markRemoved(Context context) {
        PrefStore cache = new PrefStore(context, "ad");
        cache.putBoolean("remove", true);
    }

    /**
     * If a notification was already shown today, the alarm goes one day ahead of now. Otherwise,
     * between 19:00 and 22:59 it picks a random time before 22:59, and at or after 22:59 it uses
     * tomorrow at this time. Before 19:00 the alarm is set for the current time, leaving cal
     * unchanged.
     */
    public final void scheduleNextAdTime() {
        if (hasNotifiedToday()) {
            Calendar cal = TimeUtil.getCalendar();
            cal.add(Calendar.DATE, 1);
            TimeUtil.setAlarm(context, cal, createAlarmIntent());
            Logger.log(getClass(), "setNextAdTime：" + (cal == null ? "null" : TimeUtil.format(cal, "yyyy年MM月dd日 HH:mm:ss")));
        } else {
            Calendar cal = TimeUtil.getCalendar();
            if (cal != null) {
                Calendar c1 = TimeUtil.todayAt(19, 0, 0);
                Calendar c2 = TimeUtil.todayAt(22, 59, 0);
                long t1 = c1.getTimeInMillis();
                long t2 = c2.getTimeInMillis();
                long t = cal.getTimeInMillis();
                if (t > t1 && t < t2) {
                    // Example: at 20:00 the gap to 22:59 is 179 minutes, and a random factor of
                    // 0.5 sets the alarm about 89.5 minutes later, near 21:29.
                    cal.setTimeInMillis((long) ((t2 - t) * Math.random()) + t);
                } else if (t >= t2) {
                    cal.add(Calendar.DATE, 1);
                }
            }
            TimeUtil.setAlarm(context, cal, createAlarmIntent());
            Logger.log(getClass(), "setAvailableAdTime：" + (cal == null ? "null" : TimeUtil.format(cal, "yyyy年MM月dd日 HH:mm:ss")));
        }
    }

    /**
     * The "lasttime" value is written by AdNotifyThread. A stored 0 (never shown) falls outside
     * the window, and so does a time within the day's first or last second.
     */
    final boolean hasNotifiedToday() {
        long t = cache.getLong("lasttime");
        long t1 = TimeUtil.todayAt(0, 0, 1).getTimeInMillis();
        long t2 = TimeUtil.todayAt(23, 59, 59).getTimeInMillis();
        boolean hasToday = t >= t1 && t <= t2;
        Logger.log(getClass(), "hasTodayNotify：" + hasToday);
        return hasToday;
    }

    /**
     * Each call builds a broadcast with the same "COM_COMMON_ACTION_T" action, passing fixed
     * arguments to PendingIntentUtil.
     */
    private PendingIntent createAlarmIntent() {
        Intent alarmIntent = new Intent("COM_COMMON_ACTION_T");
        return PendingIntentUtil.create(context, 1, 2, alarmIntent);
    }

    /**
     * Same user id and product parameters as the other requests, plus showintro=1.
     */
    final InputStream openIntroStream() {
        String productName = AppUtil.getProductInfo(context)[0];
        return HttpUtil.openStream(AdApi.serverUrl + "aer.php?userid=" + getUserId(context) + "&product=" + productName + "&showintro=1");
    }

    public final void showNotification(Handler h) {
        new AdNotifyThread(this, h).start();
    }

    /**
     * Returns an empty list when the SD card is not mounted, when the cache file had to be
     * created, or when reading or parsing throws.
     */
    final ArrayList loadCachedAds() {
        ArrayList cachedAds = new ArrayList();
        if (SdCard.isMounted()) {
            try {
                File dir = new File(cacheDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(cacheFile);
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                    cachedAds = AdApi.parseAdWall(bis);
                    bis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cachedAds;
    }

    /**
     * Loading happens on AdWallLoadThread, and results go to the callback instead of being
     * returned.
     */
    public final void loadAdWall(AdWallCallback callback) {
        new AdWallLoadThread(this, callback).start();
    }

    public final void registerClickReceiver() {
        clickReceiver = new AdClickReceiver(this);
        IntentFilter filter = new IntentFilter(context.getPackageName() + "COM_AIXIU_ACTION_AD_NOTIFICATION_CLICK");
        context.registerReceiver(clickReceiver, filter);
        Logger.log(getClass(), "regAdClickReceiver");
    }

    /**
     * Cancels any showing notification before dropping the receiver, since its clicks could no
     * longer be handled.
     */
    public final void unregisterClickReceiver() {
        if (notification != null) {
            notification.cancel();
        }
        context.unregisterReceiver(clickReceiver);
        Logger.log(getClass(), "unRegAdClickReceiver");
    }

}
