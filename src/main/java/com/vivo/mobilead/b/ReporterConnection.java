/*
 * Probes whether a URL answers an HTTP GET, as a yes/no reachability check. checkReachable returns
 * false at once without connectivity. Otherwise it sends a cache-free GET with the device user
 * agent and 10-second timeouts, reads only the status code, and disconnects in its finally block.
 */
package com.vivo.mobilead.b;

import com.vivo.ic.BaseLib;
import com.vivo.ic.NetUtils;
import com.vivo.mobilead.util.DeviceUtil;
import com.vivo.mobilead.util.VADLog;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReporterConnection extends HttpTask {

    public ReporterConnection() {
    }


    /**
     * Any status from 200 to 399 counts as reachable, e.g. 204 or 302 give true while 404 or 500
     * give false. Exceptions are caught, logged and leave the result false, so callers only ever
     * get a boolean.
     */
    public boolean checkReachable(String url) {
// 1. 判断网络是否可用
        if (NetUtils.isConnectNull(BaseLib.getContext())) {
            return false;
        }
        boolean reachable = false;

        HttpURLConnection connection = null;
        try {
            connection = openConnection(new URL(url));
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // 添加User-agent
            connection.setRequestProperty("User-agent", DeviceUtil.getUserAgent());

            // 3. 发起请求
            int status = connection.getResponseCode();
            VADLog.d("ReporterUrlConnection", "http resp code = " + status);

            if (status >= 200 && status <= 399) {
                reachable = true;
            }

        } catch (EOFException e) {
            VADLog.e("ReporterUrlConnection", "EOFException happens, ", e);
        } catch (IOException e) {
            VADLog.e("ReporterUrlConnection", "IOException happens, ", e);
        } catch (Exception e) {
            VADLog.e("ReporterUrlConnection", "Exception happens, ", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return reachable;
    }


    private HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
