package com.common.api;

import android.content.Context;

import com.common.data.AdInfo;
import com.common.data.AdWallItem;

import common.app.AppUtil;
import common.net.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The ad service's address and replies. Its lists are JSON arrays of ads, each one object with
 * the fields of AdInfo.Info and AdWallItem plus "id".
 */
public final class AdApi {

    /** The ad service's base address, ending in "/": the system property "common.ad.server". */
    public static String serverUrl = System.getProperty("common.ad.server");

    /** Returns the ads of an announce.php reply; an empty list when it cannot be read. */
    public static ArrayList parseAdList(InputStream in) {
        JSONArray array = read(in);
        ArrayList ads = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            AdInfo ad = new AdInfo();
            ad.id = o.optInt("id");
            AdInfo.Info info = ad.info = new AdInfo.Info();
            info.title = o.optString("title");
            info.text = o.optString("text");
            info.ticker = o.optString("ticker");
            info.iconUrl = o.optString("iconUrl");
            info.minSdk = o.optInt("minSdk");
            info.packageName = o.optString("packageName");
            info.hideIfInstalled = o.optInt("hideIfInstalled");
            info.versionCode = o.optInt("versionCode");
            info.md5 = o.optString("md5");
            info.downloadUrl = o.optString("downloadUrl");
            ads.add(ad);
        }
        return ads;
    }

    /** Returns the items of an aer.php reply; an empty list when it cannot be read. */
    public static ArrayList parseAdWall(InputStream in) {
        JSONArray array = read(in);
        ArrayList ads = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            AdWallItem ad = new AdWallItem();
            ad.recommend = o.optInt("recommend");
            ad.minSdk = o.optInt("minSdk");
            ad.packageName = o.optString("packageName");
            ad.versionCode = o.optInt("versionCode");
            ad.downloadUrl = o.optString("downloadUrl");
            ads.add(ad);
        }
        return ads;
    }

    /** Asks the service for a new user id; 0 when it cannot be had. */
    public static long requestUserId(Context context) {
        String s = HttpUtil.getString(serverUrl + "userid.php?product=" + AppUtil.getProductInfo(context)[0]);
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONArray read(InputStream in) {
        try {
            return new JSONArray(new String(HttpUtil.readAll(in), "UTF-8"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

}
