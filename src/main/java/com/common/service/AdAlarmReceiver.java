package com.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.common.ad.AdManager;

/**
 * Receives the alarm that AdManager.scheduleNextAdTime sets ("COM_COMMON_ACTION_T") and shows the
 * day's ad notification. Its AdManager lives as long as the process and keeps its click receiver,
 * so a click on that notification reaches ANHS.
 */
public final class AdAlarmReceiver extends BroadcastReceiver {

    private static AdManager adManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (adManager == null) {
            adManager = new AdManager(context.getApplicationContext());
            adManager.registerClickReceiver();
        }
        adManager.showNotification(new Handler(Looper.getMainLooper()));
    }

}
