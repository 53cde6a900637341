/*
 * Sends JSON POST and GET requests over HTTPS and passes the trimmed UTF-8 response back through a
 * Reference the caller supplies, returning the HTTP status code. The public overloads differ only
 * in the header map they build. Each one sets an Authorization header, some also set an
 * ap_sessiontoken header, and then they delegate to _Post or _Get. Both of those call create
 * first, which opens the connection and applies the method, the cache and content-type headers,
 * and every header in the map before any body is written or read.
 */
package com.lannotia.sandy.core.anchor;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils
{
    /**
     * No token is taken here, so the Authorization header carries the literal text "null".
     */
    public static int post(String url, String json, Reference<String> response) throws Exception
    {
        HashMap<String, String> authHeadValue = new HashMap<>();
        authHeadValue.put("Authorization", "null");
        return _Post(url, json, "application/json", authHeadValue, response);
    }

    public static int post(String url, String json, Reference<String> response, String token) throws Exception
    {
        HashMap<String, String> authHeadValue = new HashMap<>();
        authHeadValue.put("Authorization", "Bearer " + token);
        return _Post(url, json, "application/json", authHeadValue, response);
    }

    public static int post(String url, String json, Reference<String> response, String token, String sessionToken) throws Exception
    {
        HashMap<String, String> authHeadValue = new HashMap<>();
        authHeadValue.put("ap_sessiontoken", sessionToken);
        authHeadValue.put("Authorization", "Bearer " + token);
        return _Post(url, json, "application/json", authHeadValue, response);
    }

    /**
     * The response Reference must be non-null because the body is stored into it, and the data
     * string is sent as UTF-8 bytes. Output is written and closed before getInputStream is called.
     * For HTTP error statuses, HttpURLConnection throws from getInputStream, so those cases leave
     * this method as an exception rather than as a returned code.
     */
    private static int _Post(String url, String data, String contentType, HashMap<String, String> authHeadValue, Reference<String> response) throws Exception
    {
        if(response == null)
            throw new Exception("response should be initialized");

        HttpsURLConnection request = create(url,"POST", contentType, authHeadValue);
        request.setDoOutput(true);
        request.setDoInput(true);

        byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
        OutputStream writer = null;
        InputStream reader = null;
        try
        {
            writer = request.getOutputStream();
            writer.write(bytes);
            writer.flush();
            writer.close();

            reader = request.getInputStream();
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            byte[] data1 =  new byte[1024];
            int bytesRead = 0;
            // Bytes are gathered in 1024-byte chunks until read reports no more data. The whole
            // buffer is decoded as UTF-8 only at the end, so a multi-byte character split across
            // two chunks still decodes correctly.
            while((bytesRead = reader.read(data1)) > 0 && bytesRead <= 1024)
            {
                builder.write(data1, 0, bytesRead);
            }
            response.set(builder.toString("UTF-8").trim());
        }
        finally
        {
            // Closes whichever streams were opened. The connection is disconnected only when no
            // input stream was obtained, for example when writing the body threw.
            if (writer != null)
                writer.close();
            if (reader != null)
                reader.close();
            else
                request.disconnect();
        }
        // The status code is read only after the body has been consumed.
        return request.getResponseCode();
    }

    public static int get(String url, String token, Reference<String> response) throws Exception
    {
        HashMap<String, String> authHeadValue = new HashMap<>();
        authHeadValue.put("Authorization", "Bearer " + token);
        return _Get(url, "application/json", authHeadValue, response);
    }

    public static int get(String url, String token, String sessionToken, Reference<String> response) throws Exception
    {
        HashMap<String, String> authHeadValue = new HashMap<>();
        authHeadValue.put("ap_sessiontoken", sessionToken);
        authHeadValue.put("Authorization", "Bearer " + token);
        return _Get(url, "application/json", authHeadValue, response);
    }

    /**
     * No request body is sent. What the Reference receives depends on the status: the trimmed body
     * for 200, the Location header for 302, and the reason phrase for any other status. The status
     * code itself is returned.
     */
    private static int _Get(String url, String contentType, HashMap<String, String> authHeadValue, Reference<String> response) throws Exception
    {
        if(response == null)
            throw new Exception("response should be initialized");

        HttpsURLConnection request = create(url,"GET", contentType, authHeadValue);
        request.setDoOutput(false);

        if(request.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            InputStream reader = request.getInputStream();
            try
            {
                ByteArrayOutputStream builder = new ByteArrayOutputStream();

                byte[] data = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = reader.read(data)) > 0 && bytesRead <= 1024)
                {
                    builder.write(data, 0, bytesRead);
                }
                response.set(builder.toString("UTF-8").trim());
            }
            finally
            {
                reader.close();
            }
        }
        else if (request.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
        {
            response.set(request.getHeaderField("Location"));
        }
        else
            response.set(request.getResponseMessage());

        return request.getResponseCode();
    }

    /**
     * The cast means only https URLs work here; an http URL raises ClassCastException.
     * addRequestProperty appends rather than replaces, so both Cache-Control values are sent,
     * while Content-Type uses set semantics.
     */
    private static HttpsURLConnection create(String url, String method, String contentType, HashMap<String, String> authHeadValue) throws IOException
    {
        HttpsURLConnection request = (HttpsURLConnection) new URL(url).openConnection();
        request.setRequestMethod(method);
        request.addRequestProperty("Cache-Control", "max-age=0");
        request.addRequestProperty("Cache-Control", "no-cache");
        request.setRequestProperty("Content-Type", contentType);

        // Entries whose key fails StringUtils.isValid are skipped, and a null value is sent as the
        // text "null".
        for (Map.Entry<String, String> entry : authHeadValue.entrySet())
        {
            if (StringUtils.isValid(entry.getKey()))
                request.setRequestProperty(entry.getKey(), entry.getValue() == null?"null":entry.getValue());
        }
        return request;
    }
}
