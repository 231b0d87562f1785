/*
 * Handles the broadcast sent when the ad notification is tapped. It takes the ad that AdManager
 * last notified and clears it, so a repeated tap does nothing. It then cancels the notification
 * and starts the ANHS service with that ad in the "adinfo" extra.
 */
package com.common.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.data.AdInfo;
import com.common.service.ANHS;

import common.util.Logger;

final class AdClickReceiver extends BroadcastReceiver {

    final AdManager adManager;

    AdClickReceiver(AdManager adManager) {
        this.adManager = adManager;
    }

    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is the package name plus a fixed suffix, the same string used by the filter
        // in registerClickReceiver and by the click intent built in AdNotifyThread.
        boolean isClick = action.equals(context.getPackageName() + "COM_AIXIU_ACTION_AD_NOTIFICATION_CLICK");
        if (isClick) {
            AdInfo ad = adManager.notifiedAd;
            if (ad == null) {
                return;
            }
            adManager.notifiedAd = null;
            if (adManager.notification != null) {
                adManager.notification.cancel();
                Logger.log(getClass(), "cancel notification:adId--->" + ad.id);
            }
            Intent serviceIntent = new Intent(context, ANHS.class);
            serviceIntent.putExtra("adinfo", ad);
            context.startService(serviceIntent);
        }
    }

}
