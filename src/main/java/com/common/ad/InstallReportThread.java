package com.common.ad;

import common.net.HttpUtil;
import common.util.Logger;

/**
 * Reports an install found by AdManager.filterInstalled to the ad service.
 */
final class InstallReportThread extends Thread {

    private final String urlString;

    InstallReportThread(AdManager adManager, String urlString) {
        this.urlString = urlString;
    }

    @Override
    public void run() {
        Logger.log(getClass(), "reportInstall:" + HttpUtil.getString(urlString));
    }

}
