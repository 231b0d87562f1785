package com.common.data;

/**
 * One app of the ad wall. installStatus: 0 not installed, 1 older version installed, 2 newer
 * installed, 3 this version installed; state: the DownloadDb state, or the InstallDb state once
 * downloaded. Items sort by installStatus, then state.
 */
public final class AdWallItem implements Comparable<AdWallItem> {

    public int recommend; // 1: recommended
    public int installStatus;
    public int minSdk;
    public String packageName;
    public int versionCode;
    public String downloadUrl;
    public int state;

    @Override
    public int compareTo(AdWallItem other) {
        int c = Integer.compare(installStatus, other.installStatus);
        return c != 0 ? c : Integer.compare(state, other.state);
    }

}
