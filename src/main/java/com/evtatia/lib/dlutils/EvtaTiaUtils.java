/*
 * Routes login, payment, event and ad calls from the game to delegates the host registers on one
 * lazily created shared instance. Each delegate must be set before its matching call. Without one,
 * initSdk and doPayAction report the abnormal-data code (-1) straight to the caller's listener,
 * while submitEvent, showAd and closeAD only log. Calls with invalid arguments only log and give
 * no callback. The login and pay setters accept null and clear the delegate, whereas the event and
 * ad setters ignore null and keep the previous one.
 */
package com.evtatia.lib.dlutils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evtatia.lib.dlconfig.DlConfig;
import com.evtatia.lib.dlinter.DLDdzAdInter;
import com.evtatia.lib.dlinter.DLDdzEventInter;
import com.evtatia.lib.dlinter.DlDdzLoginListener;
import com.evtatia.lib.dlinter.DlDdzPayInter;
import com.evtatia.lib.dlinter.DlLoginListener;
import com.evtatia.lib.dlinter.DlPayListener;
import com.evtatia.lib.model.DlPayInfo;
import com.evtatia.lib.model.DlPayItem;

import org.json.JSONObject;

public class EvtaTiaUtils {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static EvtaTiaUtils pluginUtils;
	private static String TAG = EvtaTiaUtils.class.getSimpleName();
	private DlDdzLoginListener dlDdzLoginInter;
	private DlDdzPayInter dlDdzPayInter;
	private DLDdzEventInter dlDdzEventInter;
	private DLDdzAdInter dlDdzAdInter;

	/**
	 * Only forces the shared instance to exist; it registers no delegate.
	 */
	public static void doInit() {
		getInstance();
	}

	public static EvtaTiaUtils getInstance() {
		if (pluginUtils == null) {
			pluginUtils = new EvtaTiaUtils();
		}
		return pluginUtils;
	}

	/*********************************************************************************************
	 * 函数名称：doSetDdzLoginListen
	 * 函数功能：设置登录实例对象
	 * 参    数：loginListener-登录实例对象
	 *********************************************************************************************/
	public void doSetDdzLoginListen(DlDdzLoginListener loginListener) {
		dlDdzLoginInter = loginListener;
	}

	/*********************************************************************************************
	 * 函数名称：doSetDdzPayListen
	 * 函数功能：设置支付实例对象
	 * 参    数：payListener-支付实例对象
	 *********************************************************************************************/
	public void doSetDdzPayListen(DlDdzPayInter payListener) {
		LogUtil.log(TAG, "pay action doSetDdzPayListen");
		if (payListener != null)
			LogUtil.log(TAG, "pay action doSetDdzPayListen listener != null");

		dlDdzPayInter = payListener;
	}

    public void initSdk(String appId, DlLoginListener lister) {
        LogUtil.log(TAG, "login action initSdk appid");
        // An empty or null appId, or a null listener, is only logged: the caller's listener gets
        // no callback at all.
        if (TextUtils.isEmpty(appId) || appId.equals("") || lister == null) {
            Log.i(TAG, "login action initSdk error ,请传入合法参数");
        } else {
            if (dlDdzLoginInter != null) {
                dlDdzLoginInter.dlDoLogin(appId, lister);
            } else {
                LogUtil.log(TAG, "login action initSdk error ddzlister is null");
                // With no login delegate, the failure is reported at once on the caller's thread,
                // with code -1 and the abnormal-data message.
                lister.dlLoginFailed(DlConfig.LOGIN_DATA_ABNORMAL, DlConfig.LOGIN_DATA_ABNORMAL_STR);
            }
        }
    }

	public void doPayAction(DlPayItem payItem, DlPayListener lister) {
		LogUtil.log(TAG, "pay action doPayAction");
		// A null item or listener is only logged, with no payment callback.
		if (lister == null || payItem == null) {
			Log.i(TAG, "pay action doPayAction error ,请传入合法参数");
		} else {
			if (dlDdzPayInter != null) {
				LogUtil.log(TAG, "pay action dlDoPay");
				dlDdzPayInter.dlDoPay(payItem, lister);
			} else {
				LogUtil.log(TAG, "pay action dlDoPay error ddzlister is null");
				// With no delegate, the listener gets a DlPayInfo with code -1 and the payment
				// abnormal-data message.
				lister.dlPayState(new DlPayInfo(DlConfig.PAY_DATA_ABNORMAL,
						DlConfig.PAY_DATA_ABNORMAL_STR));
			}
		}
	}

	public void doSetDdzEventListen(DLDdzEventInter eventListene) {
		// A null listener is ignored, so an earlier one stays registered.
		LogUtil.log(TAG, "doSetDdzEventListen");
		if (eventListene == null)
			LogUtil.log(TAG, "error doSetDdzEventListen listener != null");
		else
			dlDdzEventInter = eventListene;
	}

	
	public void submitEvent(String eventKey, String eventValue) {
		// Without a listener, the event is dropped after logging; key and value are passed on
		// unchecked, including null.
		if (dlDdzEventInter == null)
			Log.i(TAG, "submitEvent listener == null");
		else if (dlDdzEventInter != null)
			dlDdzEventInter.onEvent(eventKey, eventValue);
		else
			LogUtil.log(TAG, "error submitEvent dlDdzEventInter == null");
	}

	public void setShowAdInterListen(DLDdzAdInter adInterListen) {
		LogUtil.log(TAG, "setShowAdInterListen");
		if (adInterListen == null)
			LogUtil.log(TAG, "error setShowAdInterListen listener != null");
		else
			dlDdzAdInter = adInterListen;
	}

	public void showAd(Activity act, String adType, String adId, JSONObject extras) {
		// Type and id must be non-empty. The activity and extras are passed through unchecked, and
		// with no ad delegate the request is dropped after logging.
		if (TextUtils.isEmpty(adType) || TextUtils.isEmpty(adId)) {
			Log.i(TAG, "showAd error ,请传入合法参数");
		} else {
			if (dlDdzAdInter != null) {
				dlDdzAdInter.showAd(act, adType, adId, extras);
			} else {
				LogUtil.log(TAG, "error showAd dlDdzAdInter == null");
			}
		}
	}
	
	public void closeAD(String adType, String adId) {
		if (TextUtils.isEmpty(adType) || TextUtils.isEmpty(adId)) {
			Log.i(TAG, "closeAD error ,请传入合法参数");
		} else {
			if (dlDdzAdInter != null) {
				dlDdzAdInter.closeAd(adType, adId);
			} else {
				LogUtil.log(TAG, "error showAd dlDdzAdInter == null");
			}
		}
	}
}
