// Stand-in for the cross-promotion (CPI) ad SDK's manager (an outside ad service). It loads the ad
// list of a service from adServerUrl, a setting (system property cpiad.server.url) that a run points
// at its own server (null: no ad server, so every load fails). The answer is JSON:
// {"max": 2, "params": {"referrer": "..."}, "ads": [{"pkgname": "...", "apilevel": "8", "service": "..."}]}
package com.cf.common.android;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    public static String adServerUrl = System.getProperty("cpiad.server.url", "https://ads.cf.example/ads");

    private static AdManager instance;
    private String serviceName;
    private String hostName;
    private AdData cached;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /** xmlupdate false reuses the last loaded list when there is one. */
    public void load(Activity activity, final AdListener listener, boolean xmlupdate) {
        if (!xmlupdate && cached != null) {
            listener.onLoaded(cached);
            return;
        }
        if (adServerUrl == null) {
            listener.onFailure();
            return;
        }
        final String url = adServerUrl + "?service=" + URLEncoder.encode(String.valueOf(serviceName))
                + "&host=" + URLEncoder.encode(String.valueOf(hostName));
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int status = connection.getResponseCode();
                    if (status != 200) {
                        listener.onError(status);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    cached = parse(new JSONObject(body.toString("UTF-8")));
                    listener.onLoaded(cached);
                } catch (JSONException e) {
                    listener.onFailure();
                } catch (Exception e) {
                    listener.onError(0);
                }
            }
        }.start();
    }

    private static AdData parse(JSONObject json) throws JSONException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject paramsJson = json.optJSONObject("params");
        if (paramsJson != null) {
            for (Iterator<String> keys = paramsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, paramsJson.get(key));
            }
        }
        List<HashMap<String, String>> ads = new ArrayList<HashMap<String, String>>();
        JSONArray list = json.getJSONArray("ads");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            HashMap<String, String> ad = new HashMap<String, String>();
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ad.put(key, entry.getString(key));
            }
            ads.add(ad);
        }
        return new AdData(params, ads, json.optInt("max", ads.size()));
    }
}
