/*
 * Produces a request signature by digesting a canonical string: the upper-cased method, the URL
 * path and a sorted, encoded parameter string, separated by carriage returns.
 */
package com.vivo.mobilead.b;

import com.vivo.mobilead.util.VADLog;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 签名器
 *
 */
public class Signer {

    public static String sign(String reqMethod, String reqUri, Map<String, String> params) throws Exception {

        final URL url = new URL(reqUri);

        String reqPath = url.getPath();

        VADLog.d("Signer", "Url is :" + reqPath);

        StringBuilder sb = new StringBuilder();
        sb.append(reqMethod.toUpperCase()).append('\r')
                .append(reqPath).append('\r')
                .append(buildQueryString(params));

        // 第二步生成摘要
        return DigestUtil.digest(sb.toString());
    }


    private static String buildQueryString(Map<String, String> params) throws Exception {
        // TreeMap orders keys naturally, so equal maps sign identically whatever their iteration
        // order. Only values are URL-encoded, and a space becomes '+'. The appSecret pair always
        // comes last, so {b="x y", a="1"} gives a=1&b=x+y&appSecret=… and an empty map gives a
        // string starting with '&'.
        final SortedMap<String, String> sorted = new TreeMap<String, String>();
        final StringBuilder sb = new StringBuilder();
        try {
            for (final Map.Entry<String, String> e : params.entrySet()) {
                final String encodedValue = URLEncoder.encode(e.getValue(), "UTF-8");
                sorted.put(e.getKey(), encodedValue);
            }
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
            sb.append("&appSecret=YOUR_APP_SECRET");
        }catch (UnsupportedEncodingException e) {
            throw new Exception(e);
        }
        return sb.toString();

    }
}
