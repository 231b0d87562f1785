package com.common.data;

import android.content.Context;

import common.io.db.DownloadDb;

/**
 * Keeps an install state per download URL: 0 unknown, 1 handed to the installer.
 */
public final class InstallDb extends DownloadDb {

    public InstallDb(Context context) {
        super(context, "install");
    }

    public int getInstallState(String url) {
        return getState(url);
    }

    public void setInstallState(String url, int state) {
        setState(url, state);
    }

}
