package com.dortatix.framework.services.device.helpers.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Plain HTTP requests with a JSON summary of the answer. */
public final class HttpUtils {

    public enum HttpRequestMethods {
        GET,
        POST,
        PUT,
        DELETE
    }

    private HttpUtils() {
    }

    /**
     * Sends body (if any) with the headers and returns {"result":"success"|"failure",
     * "statusCode":code,"response":text}; success means a 2xx status. Network errors throw.
     */
    public static JSONObject httpPostAndGetResponse(String url, int timeoutMs, HttpRequestMethods method,
                                                    Map<String, String> headers, String body)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null && method != HttpRequestMethods.GET) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = stream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                    text = buffer.toString("UTF-8");
                }
            }
            JSONObject result = new JSONObject();
            result.put("result", status >= 200 && status < 300 ? "success" : "failure");
            result.put("statusCode", status);
            result.put("response", text);
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
