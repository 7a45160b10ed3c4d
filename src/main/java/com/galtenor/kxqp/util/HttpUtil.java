package com.galtenor.kxqp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Synchronous HTTP calls; run them off the main thread. post and get answer the reply body, or
 * null when the request fails.
 */
public class HttpUtil {

    public static String post(String url, String body, int connectTimeout, int readTimeout) {
        try {
            return send("POST", url, body, connectTimeout, readTimeout);
        } catch (IOException e) {
            LogUtil.debug("HttpUtil", "post " + url + ": " + e);
            return null;
        }
    }

    public static String get(String url, int connectTimeout, int readTimeout) {
        try {
            return send("GET", url, null, connectTimeout, readTimeout);
        } catch (IOException e) {
            LogUtil.debug("HttpUtil", "get " + url + ": " + e);
            return null;
        }
    }

    /** The reply body of a 200 answer; an IOException for any other answer or a failed call. */
    static String send(String method, String url, String body, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
