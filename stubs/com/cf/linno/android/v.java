/*
 * Stand-in for the Linno platform SDK's request manager (obfuscated name v; see Linno): points,
 * purchases, downloads and token sends for a user. The stand-in holds no points, so it grants only
 * an item that the shop catalog fetched by the shop manager (n) prices at 0 points, answers every
 * priced item unpaid and refuses an item the catalog lacks. The answers reach the listener that
 * was registered on Linno when the manager was made.
 */
package com.cf.linno.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class v {
    /** Listener types. */
    public static final int POINT = 100;
    public static final int PURCHASE = 101;
    public static final int STATUS = 102;

    private Linno linno;
    private LinnoListener listener;

    v(Linno linno) {
        this.linno = linno;
        this.listener = linno.listener;
    }

    /** Asks for the user's points, signing the local user in first when no one is signed in. */
    public void a(String user) {
        linno.signIn();
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("point", Integer.valueOf(0));
        answer(linno.f(), POINT, result);
    }

    /**
     * Buys, downloads or sends a token for an item, named by its catalog id or its token. Nothing
     * is paid, so only an item the catalog prices at 0 points is granted.
     */
    public void a(String user, String item, String code) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("item", item);
        result.put("code", code);
        int point = point(item);
        if (point != 0) {
            result.put("error", point < 0 ? "unknown item" : "unpaid");
        }
        answer(point == 0, PURCHASE, result);
    }

    /** Refreshes the user's status. */
    public void b(String user) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("signedIn", Boolean.valueOf(linno.f()));
        answer(true, STATUS, result);
    }

    /** Releases the manager. */
    public void d() {
        linno = null;
        listener = null;
    }

    /** The points the fetched catalog asks for the item, or -1 when the catalog lacks it. */
    private int point(String item) {
        if (linno.catalog == null) {
            return -1;
        }
        try {
            JSONArray items = new JSONObject(linno.catalog).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);
                if (item.equals(entry.optString("id")) || item.equals(entry.optString("token"))) {
                    return entry.optInt("point");
                }
            }
        } catch (JSONException e) {
            // An unreadable catalog lists no item.
        }
        return -1;
    }

    private void answer(boolean success, int type, HashMap<String, Object> result) {
        if (listener != null) {
            listener.onResult(success, type, result);
        }
    }
}
