package com.braroza.utils.net;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP helpers: form encoding, multipart bodies, clients.
 */
public class Utility {

    /** The multipart boundary; TaskRunnable names it in its Content-Type header. */
    static final String BOUNDARY = "****************fD4fH3gL0hK7aI6";

    private static final int SOCKET_TIMEOUT = 20000;
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * The parameters as a UTF-8 form body, "k1=v1&k2=v2"; null values are left out.
     */
    public static String encodeParameters(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The parameters as a query string (without "?"), encoded as {@link #encodeParameters}.
     */
    public static String encodeUrl(Map<String, ?> params) {
        return encodeParameters(params);
    }

    /**
     * A client for http and https (the platform's trusted certificates) with the default
     * timeouts: 20 s to read, 5 s to connect.
     */
    public static HttpClient getNewHttpClient(Context context) {
        return getNewHttpClient(context, SOCKET_TIMEOUT, CONNECT_TIMEOUT);
    }

    /**
     * A client for http and https with these timeouts in ms.
     */
    public static HttpClient getNewHttpClient(Context context, int socketTimeout, int connectTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        return new DefaultHttpClient(params);
    }

    /**
     * A plain DefaultHttpClient with the default timeouts.
     */
    public static HttpClient getHttpClient(Context context) {
        return getNewHttpClient(context);
    }

    /**
     * Writes the parameters as the text parts of a multipart body (null values left out).
     */
    public static void paramToUpload(OutputStream out, Map<String, ?> params) throws IOException {
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            String part = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n";
            out.write(part.getBytes("UTF-8"));
        }
    }

    /**
     * Writes the files as the parts "image0", "image1", ... and closes the multipart body.
     */
    public static void addImageContent(String[] paths, OutputStream out) throws IOException {
        addImageContent(paths, out, null);
    }

    /**
     * As {@link #addImageContent(String[], OutputStream)}; a name names the one part instead.
     */
    static void addImageContent(String[] paths, OutputStream out, String name) throws IOException {
        byte[] buffer = new byte[8192];
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + (name != null ? name : "image" + i) + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
