/*
 * A single static open call sets the method, timeouts and headers, writes an optional form body,
 * and buffers the whole answer into a RequestModel. downloadBytes puts a GET with a session header
 * on top of open and keeps only the bytes of a 200 answer. read drains any stream into a byte
 * array. It is used both on the live connection and again on the RequestModel's buffered copy.
 */
package com.braratro.croqueta.Utils;

import android.content.ContentValues;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Models.RequestModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking HTTP calls for the controllers' background tasks.
 */
public class HttpConnection {

    /**
     * Sends the request with params form-encoded in the body and headers as request headers, and
     * reads the whole answer, error bodies included. Never returns null: a failed connection
     * gives status -1 and an empty body.
     */
    public static RequestModel open(String url, String method, int timeout, ContentValues params, ContentValues headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // The same timeout, in milliseconds, bounds both connecting and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.getAsString(key));
                }
            }
            if (params != null && params.size() > 0) {
                StringBuilder body = new StringBuilder();
                for (String key : params.keySet()) {
                    // Pairs are joined as a=1&b=2, with keys and values URL-encoded in UTF-8, so a
                    // space becomes a plus sign.
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(params.getAsString(key), "UTF-8"));
                }
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it replaces any Content-Type passed
                // in headers.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // try-with-resources closes the body stream before getResponseCode waits for the
                // answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int statusCode = connection.getResponseCode();
            // Statuses of 400 and up come on the error stream, and getInputStream would throw for
            // them. getErrorStream may return null, which read turns into an empty body.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new RequestModel(statusCode, read(in));
        } catch (IOException e) {
            AppLogger.error("request to " + url + " failed: " + e);
            return new RequestModel(-1, new byte[0]);
        } finally {
            // This runs on success too, after read has buffered the whole body, so the returned
            // RequestModel never needs the connection.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Downloads a file sent with the session header; null when it can't be had.
     */
    public static byte[] downloadBytes(String url, String session) {
        ContentValues headers = new ContentValues();
        headers.put(Configuration.HEADER_SESSION, session);
        RequestModel result = open(url, "GET", 5000, null, headers);
        // A second read copies the buffered bytes out of the RequestModel's stream. Any status
        // other than 200, including the -1 of a failed connection, gives null.
        return result.getStatusCode() == 200 ? read(result.getResponse()) : null;
    }

    private static byte[] read(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A null stream gives an empty array instead of failing.
        if (in == null) return bos.toByteArray();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) bos.write(buffer, 0, n);
            in.close();
        } catch (IOException e) {
            // On a read error the bytes read so far are still returned, so a body cut off partway
            // looks like a shorter one.
            AppLogger.error("reading response failed: " + e);
        }
        return bos.toByteArray();
    }
}
