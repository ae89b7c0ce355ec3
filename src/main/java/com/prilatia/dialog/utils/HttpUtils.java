/*
 * Sends form-encoded POST and query-string GET requests over HttpURLConnection and returns the
 * body as a string. Both methods build their parameters with getRequestData and open the
 * connection with 10-second timeouts. Both then pass it to readResponse, which turns any status
 * but 200 into an IOException and always disconnects.
 */
package com.prilatia.dialog.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    /**
     * The value is in milliseconds and applies separately to connecting and to each read, so a
     * slow body can take more than 10 s in total.
     */
    private static final int TIMEOUT = 10000;

    public static String submitPostData(String strUrl, Map<String, String> params, String encode) throws IOException {
        // The body is built and encoded before connecting, so a bad encoding name fails before any
        // network traffic.
        byte[] data = getRequestData(params, encode).getBytes(encode);
        HttpURLConnection conn = open(strUrl);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
        // The body must be fully written and its stream closed before readResponse asks for the
        // status code.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(data);
        }
        return readResponse(conn, encode);
    }

    public static String doGet(String strUrl, Map<String, String> params) throws IOException {
        String query = getRequestData(params, "UTF-8");
        // An empty map leaves the URL unchanged, with no trailing '?'.
        return readResponse(open(query.isEmpty() ? strUrl : strUrl + "?" + query), "UTF-8");
    }

    private static String getRequestData(Map<String, String> params, String encode) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Example: {a=1, b=x y} gives a=1&b=x+y, because URLEncoder turns spaces into '+'. Pairs
        // follow the map's iteration order, and a null key or value makes encode throw
        // NullPointerException.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), encode));
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String strUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String readResponse(HttpURLConnection conn, String encode) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Any code other than 200 fails, even 201 or 204, and the message names the code and
            // the URL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + conn.getURL());
            }
            try (InputStream in = conn.getInputStream()) {
                return FileUtils.readStream(in, encode);
            }
        } finally {
            // Runs on both the success and the error path, so the connection is released either
            // way.
            conn.disconnect();
        }
    }
}
