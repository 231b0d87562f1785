/*
 * Runs one notification attempt off the calling thread. When no ad was shown today and
 * getRandomShowAd finds one, it records the time and replaces any earlier notification. It also
 * sets notifiedAd for AdClickReceiver, shows the ad with its downloaded icon or as text only,
 * reports the visit and sends message 2 to the handler. In every other case it sends message 1,
 * and each path ends by calling scheduleNextAdTime.
 */
package com.common.ad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.common.api.AdApi;
import com.common.data.AdInfo;

import common.app.AppUtil;
import common.net.HttpUtil;
import common.util.AdNotification;
import common.util.Logger;

import java.io.IOException;
import java.io.InputStream;

final class AdNotifyThread extends Thread {

    private final Handler handler;

    final AdManager adManager;

    AdNotifyThread(AdManager adManager, Handler h) {
        this.adManager = adManager;
        handler = h;
    }

    @Override
    public void run() {
        if (!adManager.hasNotifiedToday()) {
            AdInfo ad = adManager.getRandomShowAd();
            if (ad != null) {
                // Stored before showing, so hasNotifiedToday turns true even if the icon download
                // or the visit report fails.
                adManager.cache.putLong("lasttime", System.currentTimeMillis());
                if (adManager.notification != null) {
                    adManager.notification.cancel();
                }
                adManager.notifiedAd = ad;
                Intent clickIntent = new Intent(adManager.context.getPackageName() + "COM_AIXIU_ACTION_AD_NOTIFICATION_CLICK");
                clickIntent.putExtra("adinfo", ad);
                adManager.notification = new AdNotification(adManager.context, ad.id, ad.info.title, 2, clickIntent);
                Bitmap bitmap = null;
                // If the icon fails to load, bitmap stays null and the text-only show is used
                // instead.
                try (InputStream icon = HttpUtil.openStream(ad.info.iconUrl)) {
                    bitmap = BitmapFactory.decodeStream(icon);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    adManager.notification.showWithIcon(bitmap, ad.info.title, ad.info.text, ad.info.ticker);
                } else {
                    adManager.notification.show(ad.info.title, ad.info.text, ad.info.ticker);
                }

                try {
                    String productName = AppUtil.getProductInfo(adManager.context)[0];
                    String v = HttpUtil.getString(AdApi.serverUrl + "announce_visit.php?userid=" + AdManager.getUserId(adManager.context) + "&product=" + productName + "&ad=" + ad.id);
                    // A reply of "1" is logged as success; a non-numeric reply throws and only
                    // prints the stack trace.
                    v = Integer.parseInt(v) == 1 ? "success" : "fail";
                    Logger.log(getClass(), "showAdNotification post：" + v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(2).sendToTarget();
            } else {
                handler.obtainMessage(1).sendToTarget();
            }
        } else {
            handler.obtainMessage(1).sendToTarget();
        }
        adManager.scheduleNextAdTime();
    }

}
