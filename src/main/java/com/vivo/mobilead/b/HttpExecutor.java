/*
 * Runs one HTTP request described by an HttpRequest and hands a 200 response body to that
 * request's own parser. execute checks the attempt count and delegates to doRequest. doRequest
 * checks connectivity, encodes POST parameters as a form body, and opens an HttpURLConnection with
 * 10-second timeouts. It then wraps the response stream and parsed headers in a ResponseStream for
 * parseResponse. Failures from no network, a non-200 status or a caught I/O error all end in
 * NetException(101), so callers see one error code.
 */
package com.vivo.mobilead.b;

import android.net.Uri;

import com.vivo.ic.BaseLib;
import com.vivo.ic.NetUtils;
import com.vivo.mobilead.util.VADLog;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpExecutor extends HttpTask {

    //  请求体
    private HttpRequest request;

    public HttpExecutor(HttpRequest request) {

        this.request = request;

    }


    @Override
    public Object execute(int tries) throws Exception {

        // 发起请求
        if (tries <= 0) {
            throw new NetException(101);
        }
        VADLog.d("ADHttpExecutor", "do request try:0");
        return doRequest();
    }


    public Object doRequest() throws Exception {
// 1. 判断网络是否可用
        if (NetUtils.isConnectNull(BaseLib.getContext())) {
            // Without connectivity the call fails before any URL parsing or socket work.
            throw new NetException(101);
        }

        // url确认
        String url = request.getUrl();

        VADLog.d("ADHttpExecutor", "start url:" + url + " request");

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream bos = null;
        OutputStream bop = null;

        try {

            int method = request.getMethod();

            Uri.Builder builder = new Uri.Builder();

            //参数组装
            if (method == HttpRequest.POST) {
                // Only POST sends parameters. For GET the builder stays empty, so paramsStr
                // becomes empty and any query must already be part of the URL. A null map counts
                // as empty.
                Map<String, String> params = request.getParams();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            // Uri.Builder percent-encodes keys and values and joins pairs with '&', e.g. {q="x y"}
            // gives q=x%20y. With no parameters getEncodedQuery returns null, hence the
            // empty-string fallback.
            String paramsStr = builder.build().getEncodedQuery();
            if (paramsStr == null) {
                paramsStr = "";
            }

            VADLog.d("ADHttpExecutor", "url: " + url);

            // 2. 打开链接
            connection = openConnection(url);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // 3. 设置链接方式
            switch (method) {
                case HttpRequest.POST:
                    connection.setDoOutput(true);
                    // Fixed-length mode has to be set before getOutputStream, so the body goes out
                    // with a known Content-Length instead of being buffered or chunked.
                    connection.setFixedLengthStreamingMode(paramsStr.getBytes().length);
                    connection.setRequestMethod("POST");
                    bos = connection.getOutputStream();

                    bop = new BufferedOutputStream(bos);
                    bop.write(paramsStr.getBytes(request.getCharset()));

                    bop.flush();
                    // Closing here sends the body before the response is read. The finally block
                    // also closes these streams for the case where writing throws.
                    bop.close();
                    bos.close();
                    break;
                // Method values other than GET and POST leave the connection's default method in place.
                case HttpRequest.GET:
                    connection.setRequestMethod("GET");
                    break;
            }


            // Asking for header fields makes the connection send the request and receive the
            // response, so the status code below belongs to the same exchange.
            Map<String, String> headers = HeaderUtil.parseHeaders(connection.getHeaderFields());
            // 4. 状态码解析
            int statusCode = connection.getResponseCode();
            VADLog.d("ADHttpExecutor", "The responseCode:" + statusCode);
            // Only 200 counts as success. Any other code, including other 2xx codes or redirects
            // the connection did not follow, throws NetException(101).
            if (statusCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                VADLog.d("ADHttpExecutor", "content is empty? false");
                throw new NetException(101);
            }

            ResponseStream responseStream = new ResponseStream(inputStream, headers);

            try {
                // The request's own parser turns the stream into the returned object, and its
                // NetException propagates unchanged.
                return request.parseResponse(responseStream);
            } catch (NetException e) {
                throw e;
            }

        } catch (EOFException e) {
            // EOF and other I/O errors are logged, not rethrown. Control falls through to the
            // final throw after cleanup.
            VADLog.e("ADHttpExecutor", "doRequest error", e);

        } catch (IOException e) {
            VADLog.e("ADHttpExecutor", "doRequest error", e);

        } finally {
            try {
                // Closes the buffered wrapper before its underlying stream, then the response
                // stream, then releases the connection. A failing close skips the steps after it.
                if (bop != null)
                    bop.close();
                if (bos != null)
                    bos.close();
                if (inputStream != null)
                    inputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                VADLog.e("ADHttpExecutor", "doRequest finally IOException error " + e);
            }
        }
        // Reached only after an IOException was caught above, since the try block otherwise
        // returns or throws.
        throw new NetException(101);
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        URL mURL = new URL(url);
        return (HttpURLConnection) mURL.openConnection();
    }
}
