package com.evtatia.lib.dlinter;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Ad delegate. AdType takes a DlConfig AD_* value.
 */
public interface DLDdzAdInter {
    public void showAd(Activity act, String AdType, String adId, JSONObject extras);
    public void closeAd(String AdType, String adId);
}
