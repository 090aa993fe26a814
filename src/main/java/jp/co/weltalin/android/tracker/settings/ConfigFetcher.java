/*
 * Requests the configuration JSON from the load endpoint with the app headers and parses the body.
 * A request failure or invalid JSON throws TrackerException, while an empty body returns null, so
 * callers must handle both outcomes.
 */
package jp.co.weltalin.android.tracker.settings;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.tracker.TrackerException;
import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.tracker.util.http.HttpClient;
import jp.co.weltalin.android.tracker.util.http.HttpException;
import jp.co.weltalin.android.tracker.util.http.HttpResponse;
import jp.co.weltalin.android.tracker.endpoint.Endpoints;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
    public static JSONObject fetchConfig(Context context, String appId, String appSecret) throws TrackerException {
        HashMap<String, String> headers = HeaderFactory.buildHeaders(context, appId, appSecret);

        // Resolve endpoint
        String baseUrl = Endpoints.getLoadUrl();

        // Request
        HttpResponse response;
        try {
            response = HttpClient.get(baseUrl, headers);
        } catch (HttpException e) {
            throw new TrackerException("Failed to request : " + baseUrl, e);
        }

        // Parse
        String body = response.getBody();
        // An empty or null body is logged and returned as null without an exception.
        if (TextUtils.isEmpty(body)) {
            Logger.error("Response does not contains configuration JSON");
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            // The exception message carries the full response body.
            throw new TrackerException("Failed to parse JSON : " + body, e);
        }

        return json;
    }
}
