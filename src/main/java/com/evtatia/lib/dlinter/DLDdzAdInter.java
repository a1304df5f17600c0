package com.evtatia.lib.dlinter;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Ad delegate. adType takes a DlConfig AD_* value.
 */
public interface DLDdzAdInter {
    public void showAd(Activity act, String adType, String adId, JSONObject extras);
    public void closeAd(String adType, String adId);
}
