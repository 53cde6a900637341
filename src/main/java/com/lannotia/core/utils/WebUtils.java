/*
 * Sends HTTPS POST requests and downloads resources into files or streams. postXml and postJson
 * differ only in the Content-Type they pass to post. post writes a UTF-8 body, reads the whole
 * reply, and turns every failure into WebException. The file-based downloadFile overloads open a
 * FileOutputStream and delegate to the stream overload, which lets only one download run at a time
 * through the shared isDownloadInProgress flag. Download results are an HTTP status code or a
 * negative code: -1 for file open or close failure, -2 for a malformed URL, -3 for an I/O error,
 * -4 when another download is running.
 */
package com.lannotia.core.utils;

import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class WebUtils {
    /**
     * Tested and set under the WebUtils class lock, and cleared only by the download that set it.
     */
    private static volatile boolean isDownloadInProgress = false;

    public static String postXml(String urlAddress, String request, int timeout)
            throws WebException {
        return post(urlAddress, request, "text/xml", timeout);
    }

    public static String postJson(String urlAddress, String request, int timeout)
            throws WebException {
        return post(urlAddress, request, "application/json; charset=utf-8",
                timeout);
    }

    private static String post(String urlAddress, String request, String contentType,
            int timeout) throws WebException {
        try {
            URL url = new URL(urlAddress);
            // Because of this cast, only https URLs work; any other scheme fails the cast, and the
            // generic catch converts that into WebException. The timeout, in milliseconds, applies
            // separately to connecting and to each read.
            HttpsURLConnection connection = (HttpsURLConnection) url
                    .openConnection();
            connection.addRequestProperty("Cache-Control", "max-age=0");
            // addRequestProperty appends rather than replaces, so both Cache-Control values are
            // sent.
            connection.addRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // The body must be fully written before getInputStream, which completes the request
            // and starts reading the reply.
            connection.getOutputStream().write(request.getBytes("UTF-8"));
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String temp;
            String response = "";
            try {
                // Each line gets a trailing newline, so a one-line reply "ok" becomes "ok\n"; the
                // reader decodes with the platform default charset, not the UTF-8 used for the
                // request.
                while ((temp = reader.readLine()) != null) {
                    response = response + temp + '\n';
                }
            } finally {
                reader.close();
            }

            // A reply with no content, even with status 200, is treated as failure.
            if (!StringUtils.isValid(response)) {
                throw new WebException("Response is either empty or null");
            }
            return response;
        } catch (MalformedURLException ex) {
            ApLog.printStackTrace(ex);
            throw new WebException(ex.getMessage());
        } catch (ConnectException ex) {
            ApLog.printStackTrace(ex);
            throw new WebException(ex.getMessage());
        } catch (IOException ex) {
            ApLog.printStackTrace(ex);
            throw new WebException(ex.getMessage());
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            throw new WebException(ex.getMessage());
        }
    }

    /**
     * The file is created or truncated before the download starts, so a -4 result or a failed
     * download leaves an empty or partial file at filePath.
     */
    public static int downloadFile(String downloadurl, String filePath) {
        FileOutputStream fos;
        int iCode;

        try {
            fos = new FileOutputStream(filePath);
            try {
                iCode = downloadFile(downloadurl, fos);
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException ex) {
            ApLog.printStackTrace(ex);
            iCode = -1;
        } catch (IOException e) {
            ApLog.printStackTrace(e);
            iCode = -1;
        }
        return iCode;
    }

    /**
     * Works like the path overload but takes a File; returns -1 when the file cannot be opened or
     * closed.
     */
    public static int downloadFile(String downloadurl, File file) {
        FileOutputStream fos;
        int iCode;

        try {
            fos = new FileOutputStream(file);
            try {
                iCode = downloadFile(downloadurl, fos);
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException ex) {
            ApLog.printStackTrace(ex);
            iCode = -1;

        } catch (IOException e) {
            ApLog.printStackTrace(e);
            iCode = -1;
        }
        return iCode;
    }

    public static int downloadFile(String downloadurl, OutputStream stream) {

        // The check and the set happen under one lock, so two callers cannot both start. The -4
        // return comes before the try, so a rejected call never clears the running download's
        // flag.
        synchronized (WebUtils.class) {
            if (isDownloadInProgress) {
                return -4;
            }
            isDownloadInProgress = true;
        }
        try {

            URL url = new URL(downloadurl);

            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            c.addRequestProperty("Cache-Control", "max-age=0");
            c.addRequestProperty("Cache-Control", "no-cache");
            int iCode;
            int iTotal = c.getContentLength();
            int iFollow = iTotal;

            // The body is copied in 64 KB chunks only for HTTP 200; any other status is returned
            // without writing to the stream.
            if ((iCode = c.getResponseCode()) == HttpURLConnection.HTTP_OK) {

                BufferedInputStream is = new BufferedInputStream(
                        c.getInputStream());
                byte[] data = new byte[64 * 1024];
                int len1;
                try {
                    while ((len1 = is.read(data)) != -1) {
                        stream.write(data, 0, len1);
                        iFollow -= len1;
                    }
                } finally {
                    is.close();
                }
            }
            // Returns the status code whatever its value, so callers must check for 200 rather
            // than for a non-negative result.
            return c.getResponseCode();
        } catch (MalformedURLException ex) {
            ApLog.printStackTrace(ex);
            return -2;
        } catch (IOException ex) {
            ApLog.printStackTrace(ex);
            return -3;
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            // Other failures, such as the https cast failing, are rethrown after the finally block
            // resets the flag.
            throw ex;
        } finally {
            isDownloadInProgress = false;
        }
    }
}
