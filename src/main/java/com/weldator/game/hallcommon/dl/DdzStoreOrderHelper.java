/*
 * Asks the hall server for a store order that matches an already-signed third-party pay item. It
 * builds a GET query from the item's fields and the current app credentials, then fetches it
 * synchronously. A successful reply is passed to the DlMarker. Failures go to the DlPayListener as
 * PAY_FAIL.
 */
package com.weldator.game.hallcommon.dl;

import android.text.TextUtils;

import com.evtatia.lib.dlconfig.DlConfig;
import com.evtatia.lib.dlinter.DlPayListener;
import com.evtatia.lib.model.DlPayInfo;
import com.evtatia.lib.model.DlPayItem;
import com.weldator.game.hallcommon.HallConfig;
import com.weldator.game.hallcommon.Utils.HallLog;
import com.weldator.game.hallcommon.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DdzStoreOrderHelper
{
    private static String logTag = "cocos_dl_DlPayUtils";

    /**
     * Blocks on HttpUtils.fetchData, so it must run off the UI thread. Either listener may be
     * null, and then that outcome is only logged or dropped.
     */
    public static void requestDdzStoreOrder(DlPayItem dlPayItem, DlPayListener dlPayListener, DlMarker dlMarker)
    {
        HallLog.info(logTag, "pay action getDdzStoreOrder dlPayItem=" + dlPayItem.toString());
        String url = HallConfig.baseUrl + "/sdkv1/get-order/?";
        HallLog.info(logTag, "pay action getDdzStoreOrder len = " + dlPayItem.getSignature().length());
        // Newlines are removed from the signature so the value stays on one query line.
        String sign = dlPayItem.getSignature().replace("\n", "");
        HallLog.info(logTag, "pay action getDdzStoreOrder signTest=" + sign);
        String thirdOrderId = dlPayItem.getOrder();
        String thirdWareId = dlPayItem.getWareId();
        int thirdWarPprice = dlPayItem.getPrice();
        String app_id = LoginHelper.getAppInfo(LoginHelper.currentAppId, PluginConfig.appIdKey);
        String access_token = LoginHelper.getAppInfo(LoginHelper.currentAppId, PluginConfig.tokenKey);
        String order_ts = dlPayItem.getOrderTs();
        // No value is URL-encoded, and order_ts is appended right after sign with no key of its
        // own, so whatever query text it holds is sent verbatim.
        url = (url + "third_order_id=" + thirdOrderId + "&third_ware_id=" + thirdWareId + "&third_ware_price=" + thirdWarPprice +
                "&app_id=" + app_id + "&access_token=" + access_token + "&sign=" + sign + order_ts);
        // 日志中不输出 access_token
        String logUrl = url.replace("&access_token=" + access_token, "&access_token=***");
        HallLog.debug(logTag, "pay action getDdzStoreOrder url=" + logUrl);
        byte[] getData = HttpUtils.fetchData(url, false);
        // The body is decoded with the platform default charset, and a null fetch result stays
        // null.
        String resultStr = (getData == null) ? null : new String(getData);

        // Covers both a failed fetch (null) and an empty body, each reported with the generic
        // abnormal-data message.
        if (TextUtils.isEmpty(resultStr)) {
            String errorData = DlConfig.PAY_DATA_ABNORMAL_STR;
            if (dlPayListener != null) {
                dlPayListener.dlPayState(new DlPayInfo(DlConfig.PAY_FAIL,errorData));
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                HallLog.debug(logTag, "pay action doBaiduPayAction jsonObject=" + jsonObject);
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");
                // Any code other than 1 is a failure, and the server's msg is passed on as the
                // reason.
                if (code != 1) {
                    if (dlPayListener != null) {
                        dlPayListener.dlPayState(new DlPayInfo(DlConfig.PAY_FAIL, msg));
                    }
                } else {
                    String orderId = jsonObject.getString("order_id");
                    // The whole reply JSON goes to the marker, not just order_id.
                    if (dlMarker != null) {
                        dlMarker.markOrder(jsonObject.toString());
                    } else {
                        HallLog.info(logTag, "error >>>>>> 宿主没有调用初始化");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
