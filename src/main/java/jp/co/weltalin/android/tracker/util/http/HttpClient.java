/*
 * Sends one blocking HTTP request per call over HttpURLConnection and returns the status with the
 * body decoded as UTF-8 text. get and post both pass into request, which sets the headers, writes
 * an optional body and turns any status outside 200 to 299 into an HttpException. Once a
 * connection was opened, request disconnects it in a finally block. An IOException from
 * connecting, writing or reading is rethrown as an HttpException that names the URL, so callers
 * catch one checked type.
 */
package jp.co.weltalin.android.tracker.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain blocking HTTP for the tracker; callers run it off the main thread.
 */
public class HttpClient {

    /**
     * One value serves as both the connect timeout and the read timeout, in milliseconds. A
     * request can wait about 10 s to connect and again up to 10 s between reads.
     */
    private static final int TIMEOUT = 10000;

    public static HttpResponse get(String url, Map<String, String> headers) throws HttpException {
        return request("GET", url, null, headers);
    }

    public static HttpResponse post(String url, byte[] body, Map<String, String> headers) throws HttpException {
        return request("POST", url, body, headers);
    }

    private static HttpResponse request(String method, String url, byte[] body, Map<String, String> headers) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // headers must not be null, because entrySet is called on it directly. Entries with a
            // null value are skipped rather than sent.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Fixed-length streaming declares the length from the array before writing, so the
                // body is not buffered a second time. The length matches because the whole array
                // is written exactly once.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode completes the exchange. A non-2xx answer such as 404 becomes the
            // exception "HTTP 404 : url", and its body is never read.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " : " + url);
            }
            return new HttpResponse(status, read(connection.getInputStream()));
        } catch (IOException e) {
            throw new HttpException("Failed to request : " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the gathered bytes as UTF-8. The
     * stream is closed only if reading ends without an exception.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
