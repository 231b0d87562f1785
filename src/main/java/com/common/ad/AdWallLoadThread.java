package com.common.ad;

import com.common.api.AdApi;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Loads the ad wall from the cache, or from the ad service (caching it) when the cache is empty,
 * and hands it sorted to the callback.
 */
final class AdWallLoadThread extends Thread {

    private final AdManager adManager;
    private final AdWallCallback callback;

    AdWallLoadThread(AdManager adManager, AdWallCallback callback) {
        this.adManager = adManager;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList ads = adManager.loadCachedAds();
        if (ads.isEmpty()) {
            byte[] data = AdPrefetchThread.fetch(adManager);
            if (data != null) {
                ads = AdApi.parseAdWall(new ByteArrayInputStream(data));
            }
        }
        callback.onAdWallLoaded(adManager.sortAdWall(ads));
    }

}
