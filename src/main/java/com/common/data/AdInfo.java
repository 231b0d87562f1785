package com.common.data;

import java.io.Serializable;

/**
 * One ad of the ad service's list: its id and what the notification and the install need.
 */
public final class AdInfo implements Serializable {

    public int id;
    public Info info;

    public static final class Info implements Serializable {
        public String title;
        public String text;
        public String ticker;
        public String iconUrl;
        public int minSdk;
        public String packageName;
        public int hideIfInstalled; // 1: not shown once this or a newer version is installed
        public int versionCode;
        public String md5; // of the ad's APK
        public String downloadUrl;
    }

}
