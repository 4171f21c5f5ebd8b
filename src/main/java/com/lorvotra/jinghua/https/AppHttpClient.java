/*
 * Sends blocking HTTP requests with HttpURLConnection: a plain GET, a form POST and a multipart
 * upload of one file. Each method opens its connection with open, writes any body with a fixed
 * length, then reads the answer through readBody, which rejects any status outside 200-299 before
 * reading. IOExceptions become network AppExceptions, and the connection is disconnected on every
 * path.
 */
package com.lorvotra.jinghua.https;

import android.content.Context;

import com.lorvotra.jinghua.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：阻塞调用，只在后台线程使用。
 * Never returns null: an I/O error, a timeout or a non-2xx status throws AppException.
 */
public class AppHttpClient {

    private static final String UTF_8 = "UTF-8";
    /**
     * In milliseconds: 10 s to connect and 20 s to read. Going past either raises an IOException,
     * which the callers report as a network error.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    /**
     * Separates the multipart parts; by the multipart format, the file content must not contain
     * this line.
     */
    private static final String BOUNDARY = "----JinghuaFormBoundary7MA4YWxk";

    /** GET the full url as given; context is not needed for the request. */
    public static String http_get(Context context, String url) throws AppException {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "GET");
            return readBody(conn);
        } catch (IOException e) {
            throw AppException.network(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** POST params form-urlencoded in UTF-8; null values are left out. */
    public static String http_post(String url, Map<String, Object> params) throws AppException {
        HttpURLConnection conn = null;
        try {
            // The body is encoded before the connection opens, so its byte length is known for
            // setFixedLengthStreamingMode.
            byte[] body = encodeParams(params).getBytes(UTF_8);
            conn = open(url, "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // A fixed length sends a Content-Length header and streams the body without buffering
            // all of it.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                // The output stream is closed before readBody, which then waits for the status.
                out.close();
            }
            return readBody(conn);
        } catch (IOException e) {
            throw AppException.network(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Multipart POST of one file in the field "file"; returns the JSON answer. */
    public static JSONObject uploadFile(String url, String filePath, String fileName) throws AppException {
        HttpURLConnection conn = null;
        try {
            // Head and tail are built first because their lengths are added to the file length for
            // the fixed-length header. A 1000-byte file streams head.length + 1000 + tail.length
            // bytes.
            byte[] head = ("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8);
            byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF_8);
            File file = new File(filePath);
            // The file is opened before the connection, so a missing file fails as a network
            // AppException without sending any request.
            InputStream in = new FileInputStream(file);
            try {
                conn = open(url, "POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(head);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.write(tail);
                } finally {
                    out.close();
                }
            } finally {
                // The file stream is closed once the body is written, before the answer is read.
                in.close();
            }
            // A body that is not a JSON object becomes a json AppException.
            return new JSONObject(readBody(conn));
        } catch (IOException e) {
            throw AppException.network(e);
        } catch (JSONException e) {
            throw AppException.json(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** k1=v1&k2=v2, URL-encoded in UTF-8, skipping null values. */
    static String encodeParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Entries with a null key or value are skipped, and '&' goes only between pairs
                // that are written. For example, {page=2, id=null} gives "page=2".
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // String.valueOf turns numbers into text, so page 2 becomes "2". URLEncoder writes
                // a space as '+'.
                sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e); // UTF-8 is always there
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Caches are turned off, so each request reaches the server.
        conn.setUseCaches(false);
        conn.setRequestProperty("Accept-Charset", UTF_8);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException, AppException {
        int code = conn.getResponseCode();
        // Statuses outside 200-299 throw before any body is read. For example, 404 becomes an http
        // AppException with code 404 and the message "HTTP 404".
        if (code < 200 || code >= 300) {
            throw AppException.http(code);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // The whole body is collected as bytes and decoded as UTF-8 only at the end, so a
            // character split across two reads still decodes correctly.
            return bos.toString(UTF_8);
        } finally {
            in.close();
        }
    }
}
