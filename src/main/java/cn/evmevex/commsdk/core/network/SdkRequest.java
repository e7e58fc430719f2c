/*
 * Sends form-encoded POSTs to the server address read into XinRuiSdk.config and turns each JSON
 * answer into a ResultInfo. post starts one thread per call; that thread runs request and then
 * posts the callback through a Handler on the main looper. Concurrent calls therefore answer in
 * the order they finish, not the order they were made. form builds the bodies that the other SDK
 * classes pass in. init must have loaded the settings first; otherwise the URL cannot be parsed
 * and the call answers with code -1.
 */
package cn.evmevex.commsdk.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * HTTP calls to the platform server named by the SDK's settings. Each call runs on its own
 * thread; its answer comes back on the main thread, because callers touch views.
 */
public class SdkRequest {
    private static SdkRequest instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SdkRequest getInstance() {
        if (instance == null) {
            instance = new SdkRequest();
        }
        return instance;
    }

    public void queryOrder(Context context, String orderId, String queryParams, IRequestCallback callback) {
        // The body is the encoded order id followed by queryParams exactly as given: "demo-1" with
        // "game_id=1" gives "order_id=demo-1&game_id=1".
        post("/order/query", form("order_id", orderId) + "&" + queryParams, callback);
    }

    /**
     * Posts a form to the server. A network failure or an unreadable answer comes back as code -1
     * with a message, never as a throw.
     */
    public void post(final String path, final String body, final IRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultInfo info = request(path, body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(info);
                    }
                });
            }
        }).start();
    }

    private ResultInfo request(String path, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(XinRuiSdk.config.server_url + path).openConnection();
            // Each timeout is 10 s, so an unreachable server takes about that long before the -1
            // answer reaches the callback.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // A status of 400 or above still carries the server's JSON. Reading the error stream
            // keeps getInputStream from throwing, so the server's own code and message reach the
            // caller.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter makes next() return the whole body in one piece; an empty body
            // throws here and ends as code -1.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            // The code key must be present or parsing fails with code -1; a missing data key gives
            // an empty string.
            return new ResultInfo(json.getInt("code"), json.optString("data"));
        } catch (Exception e) {
            return new ResultInfo(-1, "Network error: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * URL-encodes name/value pairs into a form body: form("a", "1", "b", "2") gives "a=1&b=2".
     */
    public static String form(String... namesAndValues) {
        StringBuilder body = new StringBuilder();
        try {
            // Takes name/value pairs, so an odd number of arguments throws
            // ArrayIndexOutOfBoundsException. Only values are encoded, and a null value becomes
            // empty: form("a", "x y", "b", null) gives "a=x+y&b=".
            for (int i = 0; i < namesAndValues.length; i += 2) {
                if (i > 0) {
                    body.append('&');
                }
                body.append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
