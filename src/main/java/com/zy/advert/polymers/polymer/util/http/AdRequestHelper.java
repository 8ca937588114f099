/*
 * Runs HTTP calls off the main thread. request hands the work to a thread pool, execute makes the
 * call with HttpURLConnection, and the outcome is posted to BaseAgent.HANDLER so the callback runs
 * on that handler's thread. encode builds one form string, which is appended to the URL for GET
 * and written as the body for POST. Any non-200 status, timeout or I/O error ends in onFault, and
 * a null callback drops the result.
 */
package com.zy.advert.polymers.polymer.util.http;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在后台线程执行，结果通过 BaseAgent.HANDLER 回到主线程
 */
public class AdRequestHelper {

    public enum RequestMethod {
        GET, POST
    }

    public interface RequestCallback {
        void onComplete(String result, Object tag);

        void onFault(Object error);
    }

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests do not
     * queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void request(final String url, final Map<String, ?> params, final RequestMethod method,
                               final Object tag, final RequestCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Object error = null;
                try {
                    body = execute(url, params, method);
                } catch (Exception e) {
                    error = e;
                }
                // Copied to final locals because the posted Runnable can only capture effectively
                // final values, and body and error are reassigned above.
                final String result = body;
                final Object fault = error;
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (fault == null) {
                            callback.onComplete(result, tag);
                        } else {
                            callback.onFault(fault);
                        }
                    }
                });
            }
        });
    }

    private static String execute(String url, Map<String, ?> params, RequestMethod method) throws Exception {
        String query = encode(params);
        if (method == RequestMethod.GET && query.length() > 0) {
            // A URL ending in "/ad/getControl" gains "?x=1", while one that already holds "?"
            // gains "&x=1"; an empty query leaves the URL unchanged.
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second connect and read limits stop an unresponsive server from holding a pool
            // thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            if (method == RequestMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success: even 201 or 204 is reported through onFault, with the
            // code in the message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http code " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Logged in finally so failed calls are logged too; for GET the logged URL includes
            // the query.
            LogUtils.d("zy_request " + url);
            connection.disconnect();
        }
    }

    private static String encode(Map<String, ?> params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are skipped rather than sent as "null"; parameter order follows the
                // map's iteration order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, so a space becomes "+" and "&" becomes
                // "%26".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return query.toString();
    }
}
