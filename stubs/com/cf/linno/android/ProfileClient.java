/*
 * Stand-in for the Linno platform SDK's profile client. The platform's copy of the user's profile
 * is the static map below: a run provides it (system property linno.profile, a JSON object, or a
 * new user's blank profile), fetchProfile answers from it and updateProfile keeps the update when
 * the token is the signed-in user's. Answers reach the listener on the main thread.
 */
package com.cf.linno.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import apps.android.dita.model.SessionInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileClient {
    /** The platform's copy of the profile. */
    public static HashMap<String, String> profile = load(System.getProperty("linno.profile"));

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProfileListener listener;

    public ProfileClient(Activity activity, SessionInfo session) {
    }

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    public void fetchProfile() {
        answer(profile != null, 1, profile == null ? null : new HashMap<String, String>(profile));
    }

    public void updateProfile(String nickname, int sex, int blood, int country, int year, int month, int day,
            String introduction, int birthdateView, String token) {
        if (token == null || "".equals(token) || !token.equals(Linno.getInstance().token)) {
            HashMap<String, String> error = new HashMap<String, String>();
            error.put("errorMessage", "認証に失敗しました");
            answer(false, 2, error);
            return;
        }
        HashMap<String, String> updated = new HashMap<String, String>();
        updated.put("nickname", nickname);
        updated.put("sex", Integer.toString(sex));
        updated.put("blood", Integer.toString(blood));
        updated.put("country_id", Integer.toString(country));
        updated.put("birth_year", Integer.toString(year));
        updated.put("birth_month", Integer.toString(month));
        updated.put("birth_day", Integer.toString(day));
        updated.put("introduction", introduction);
        updated.put("birthdate_view", Integer.toString(birthdateView));
        profile = updated;
        answer(true, 2, new HashMap<String, String>(updated));
    }

    private void answer(final boolean success, final int type, final HashMap<String, String> values) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onResult(success, type, values);
                }
            }
        });
    }

    /** The profile from JSON, or a new user's blank one. */
    static HashMap<String, String> load(String json) {
        HashMap<String, String> values = new HashMap<String, String>();
        String[] keys = {"nickname", "sex", "country_id", "blood", "birth_year", "birth_month", "birth_day", "introduction", "birthdate_view"};
        String[] blank = {"", "0", "1", "0", "2000", "1", "1", "", "0"};
        for (int i = 0; i < keys.length; i++) {
            values.put(keys[i], blank[i]);
        }
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> it = object.keys(); it.hasNext();) {
                    String key = it.next();
                    values.put(key, object.getString(key));
                }
            } catch (JSONException e) {
                return null;
            }
        }
        return values;
    }
}
