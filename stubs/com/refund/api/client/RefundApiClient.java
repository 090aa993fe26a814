/*
 * Stand-in for the refund service's client library (outside code, not served). It talks HTTP to
 * the refund server at serverUrl (a setting: system property refund.server.url): GET
 * status?verifier=… and POST refund (verifier, amount). Each JSON reply, or the failure, is handed
 * to the listener on the main thread.
 */
package com.refund.api.client;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RefundApiClient {
    public static final String STATUS = "status";
    public static final String REFUND = "refund";

    /** The refund server's address: a setting. */
    public static String serverUrl = System.getProperty("refund.server.url", "https://refund.example/api/");

    /** Gets the replies. */
    public interface Listener {
        void onReply(String api, JSONObject reply);

        void onFailure(String api, Exception e);
    }

    private final String verifier;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RefundApiClient(String verifier, Listener listener) {
        this.verifier = verifier;
        this.listener = listener;
    }

    public void requestStatus() {
        send(STATUS, null);
    }

    public void requestRefund(int amount) {
        send(REFUND, "amount=" + amount);
    }

    private void send(final String api, final String body) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String query = "verifier=" + URLEncoder.encode(verifier == null ? "" : verifier, "UTF-8");
                    HttpURLConnection conn;
                    if (body == null) {
                        conn = (HttpURLConnection) new URL(serverUrl + api + "?" + query).openConnection();
                    } else {
                        conn = (HttpURLConnection) new URL(serverUrl + api).openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write((query + "&" + body).getBytes("UTF-8"));
                        out.close();
                    }
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    in.close();
                    final JSONObject reply = new JSONObject(buf.toString("UTF-8"));
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onReply(api, reply);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onFailure(api, e);
                        }
                    });
                }
            }
        }).start();
    }
}
