package com.common.ad;

import android.content.Context;

import common.io.SdCard;
import common.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Fetches the ad wall and writes it to the cache file that AdManager.loadCachedAds reads.
 */
final class AdPrefetchThread extends Thread {

    private final Context context;

    AdPrefetchThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        fetch(new AdManager(context));
    }

    /** Returns the ad wall as the service sent it, after caching it; null when it cannot be had. */
    static byte[] fetch(AdManager adManager) {
        InputStream in = adManager.openIntroStream();
        if (in == null) {
            return null;
        }
        try {
            byte[] data = HttpUtil.readAll(in);
            if (SdCard.isMounted()) {
                new File(adManager.cacheDir).mkdirs();
                FileOutputStream out = new FileOutputStream(adManager.cacheFile);
                out.write(data);
                out.close();
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
