/*
 * Stand-in for the Linno platform SDK's shop manager (obfuscated name n; see Linno). On creation it
 * sends the shop request: it fetches the shop's item catalog from the platform server
 * (Linno.getServerUrl() + "/shop/items"), keeps it on Linno as the platform's catalog (which the
 * request manager v prices items by) and hands the text to the listener that was registered on
 * Linno when the manager was made, on the main thread, as type SHOP with key "catalog". e() stops
 * a pending send.
 */
package com.cf.linno.android;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class n {
    /** Listener type of the shop answer. */
    public static final int SHOP = 103;

    private Linno linno;
    private LinnoListener listener;
    private boolean sending;

    n(Linno linno) {
        this.linno = linno;
        this.listener = linno.listener;
        this.sending = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        final String url = Linno.getServerUrl() + "/shop/items";
        new Thread(new Runnable() {
            public void run() {
                final HashMap<String, Object> result = new HashMap<String, Object>();
                boolean ok = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    if (ok) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                        in.close();
                        result.put("catalog", out.toString("UTF-8"));
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    ok = false;
                    result.put("error", e.toString());
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    public void run() {
                        if (sending && n.this.linno != null) {
                            sending = false;
                            if (success) {
                                n.this.linno.catalog = (String) result.get("catalog");
                            }
                            if (listener != null) {
                                listener.onResult(success, SHOP, result);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** Releases the manager. */
    public void d() {
        linno = null;
        listener = null;
    }

    /** Stops a pending send. */
    public void e() {
        sending = false;
    }
}
