package com.common.ad;

import java.util.ArrayList;

/**
 * Receives the ad wall from AdManager.loadAdWall, on the loading thread.
 */
public interface AdWallCallback {

    /** ads: the AdWallItems this device can run, sorted. */
    void onAdWallLoaded(ArrayList ads);

}
