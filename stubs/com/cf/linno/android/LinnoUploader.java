/*
 * Stand-in for the Linno platform SDK's photo uploader (see Linno). It reads the photo and posts
 * it to the platform server (Linno.getServerUrl() + "/photo/upload", a setting) on its own thread
 * for the signed-in user; the server's JSON answer ("url": the photo's page) reaches the listener
 * registered on Linno with type UPLOAD. Without a signed-in user, or when the post fails, the
 * listener gets false.
 */
package com.cf.linno.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class LinnoUploader {
    /** Listener type of an upload result. */
    public static final int UPLOAD = 200;

    private Linno linno;

    LinnoUploader(Linno linno) {
        this.linno = linno;
    }

    /** Uploads the photo at path. The result reaches the Linno listener. */
    public void upload(final String path) {
        final Linno owner = linno;
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("path", path);
                boolean success = false;
                try {
                    if (!owner.f()) {
                        throw new IllegalStateException("not signed in");
                    }
                    String url = Linno.getServerUrl() + "/photo/upload";
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    conn.setRequestProperty("Authorization", owner.getAuthorizationHeader(url));
                    conn.setRequestProperty("X-Linno-File", new File(path).getName());
                    OutputStream out = conn.getOutputStream();
                    InputStream in = new FileInputStream(path);
                    copy(in, out);
                    in.close();
                    out.close();
                    int status = conn.getResponseCode();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream response = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (response != null) {
                        copy(response, body);
                        response.close();
                    }
                    if (status == HttpURLConnection.HTTP_OK) {
                        JSONObject json = new JSONObject(body.toString("UTF-8"));
                        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                            String key = keys.next();
                            result.put(key, json.get(key));
                        }
                        success = true;
                    } else {
                        result.put("error", "HTTP " + status);
                    }
                } catch (Exception e) {
                    result.put("error", e.toString());
                }
                if (linno != null) {
                    linno.notify(success, UPLOAD, result);
                }
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Releases the uploader: later results are dropped. */
    public void release() {
        linno = null;
    }
}
