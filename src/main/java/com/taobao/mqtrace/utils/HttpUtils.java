/*
 * Performs a blocking HTTP GET with HttpURLConnection and returns the status code with the body
 * decoded as text. Query pairs are URL-encoded and appended, headers are added, then the body is
 * read fully from the normal or error stream before the connection is dropped.
 */
package com.taobao.mqtrace.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class HttpUtils {

    /**
     * GET请求，headers和paramValues为name/value交替的列表，没有则为null
     */
    public static HttpResult httpGet(String url, List<String> headers, List<String> paramValues,
                                     String encoding, long readTimeoutMs) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (paramValues != null) {
            // Starts with ? unless the URL already has a query; e.g. url a?x=1 with pairs [b, 2]
            // becomes a?x=1&b=2.
            String split = url.contains("?") ? "&" : "?";
            for (Iterator<String> iter = paramValues.iterator(); iter.hasNext();) {
                // Reads two items per pass, so the list needs an even length; an odd one makes the
                // second next() throw NoSuchElementException, as in the header loop below.
                sb.append(split).append(URLEncoder.encode(iter.next(), encoding)).append("=")
                    .append(URLEncoder.encode(iter.next(), encoding));
                split = "&";
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
        // The one timeout bounds both connecting and each read.
        conn.setConnectTimeout((int) readTimeoutMs);
        conn.setReadTimeout((int) readTimeoutMs);
        if (headers != null) {
            for (Iterator<String> iter = headers.iterator(); iter.hasNext();) {
                conn.addRequestProperty(iter.next(), iter.next());
            }
        }
        try {
            int code = conn.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, which can be null; the
            // loop then reads nothing and content is empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            // Decoded with the caller's encoding, not the charset the response declares.
            return new HttpResult(code, out.toString(encoding));
        } finally {
            // Runs whether reading succeeds or throws.
            conn.disconnect();
        }
    }

    public static class HttpResult {
        public final int code;
        public final String content;

        public HttpResult(int code, String content) {
            this.code = code;
            this.content = content;
        }
    }
}
