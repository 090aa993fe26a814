// Stand-in for the offer-wall SDK's server API (an outside ad service). config is the address of
// the offer server, a setting (system property cyvenor.server.url) that a run points at its own
// server (null: no offer server). It answers GET apps?listType=N with {"apps": [AppInfo...],
// "rewards": [{"amount", "history"}]}, app?id= with {"app": AppInfo}, and records
// tap?id=&campaign= and click?id= (sent in the background: its caller does not wait for it); 503
// means maintenance. Rewards go to the k named in the manifest meta-data "net.cyvenor.sdk.receiver".
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.cyvenor.util.MaintenanceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppApi {
    public static String config = System.getProperty("cyvenor.server.url", "https://offers.cyvenor.example/");
    public static Activity activity = null;
    private static Integer listType = null;

    public static void setListType(int type) {
        listType = type;
    }

    public static int getListType() throws ListTypeException {
        if (listType == null) {
            throw new ListTypeException("list type is not set");
        }
        return listType;
    }

    static List<AppInfo> loadApps(int type) throws IOException, MaintenanceException, JSONException {
        JSONObject json = get("apps?listType=" + type);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        JSONArray list = json.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            apps.add(new AppInfo(list.getJSONObject(i)));
        }
        deliverRewards(json.optJSONArray("rewards"));
        return apps;
    }

    public static AppInfo loadApp(String appId) throws IOException, MaintenanceException, JSONException {
        return new AppInfo(get("app?id=" + URLEncoder.encode(appId, "UTF-8")).getJSONObject("app"));
    }

    public static void sendTapTracking(AppInfo appInfo) throws IOException, MaintenanceException, JSONException {
        get("tap?id=" + URLEncoder.encode(appInfo.getAppId(), "UTF-8") + "&campaign=" + URLEncoder.encode(appInfo.getCampaignId(), "UTF-8"));
    }

    public static void sendClick(final String appId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    get("click?id=" + URLEncoder.encode(appId, "UTF-8"));
                } catch (Exception e) {
                    DebugLog.error("AppApi", "click not sent: " + e);
                }
            }
        }.start();
    }

    private static void deliverRewards(JSONArray rewards) {
        if (rewards == null || rewards.length() == 0 || activity == null) {
            return;
        }
        k receiver;
        try {
            Bundle meta = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            receiver = (k) Class.forName(meta.getString("net.cyvenor.sdk.receiver")).newInstance();
        } catch (Exception e) {
            DebugLog.error("AppApi", "no reward receiver: " + e);
            return;
        }
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject reward = rewards.optJSONObject(i);
            l history = new l(reward.optString("history"));
            try {
                receiver.retrieve(reward.optInt("amount"), history);
            } catch (RuntimeException e) {
                receiver.finalizeOnError(history);
            }
        }
    }

    private static JSONObject get(String path) throws IOException, MaintenanceException, JSONException {
        if (config == null) {
            throw new IOException("no offer server");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(config + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        int status = connection.getResponseCode();
        if (status == 503) {
            throw new MaintenanceException();
        }
        if (status != 200) {
            throw new IOException("HTTP " + status);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(body.toString("UTF-8"));
    }
}
