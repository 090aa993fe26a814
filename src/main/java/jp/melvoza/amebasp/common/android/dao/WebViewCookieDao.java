/*
 * Reads the WebView cookie database through a helper made once per instance, and returns either
 * the distinct cookie domains or every cookie grouped by domain and name. Each public method opens
 * the database and runs one raw query. It then walks the cursor by its row count and closes the
 * cursor and then the database in nested finally blocks, so no handle outlives a call.
 */
package jp.melvoza.amebasp.common.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebViewのCookie DBに対する処理を行います。
 */
public class WebViewCookieDao {

    private final WebViewDBHelper helper;

    /**
     * Creates the helper once; the database itself is opened and closed again on every query call.
     */
    public WebViewCookieDao(Context context) {
        helper = new WebViewDBHelper(context);
    }

    /**
     * Synchronized on the instance, so calls on one DAO run one at a time; returns an immutable
     * empty list when the table has no rows, otherwise one entry per distinct domain in cursor
     * order.
     */
    public synchronized List<String> getAllDomain() {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor c = db.rawQuery("select distinct domain from cookies", null);
            try {
                int size = c.getCount();
                if (size == 0) {
                    return Collections.emptyList();
                }
                c.moveToFirst();
                List<String> retList = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    String domain = c.getString(0);
                    retList.add(domain);
                    c.moveToNext();
                }
                return retList;
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    public synchronized Map<String, Map<String, Map<String, Object>>> getAllCookieDetail() {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor c = db.rawQuery("select domain,name,value,path,expires,secure from cookies", null);
            try {
                int size = c.getCount();
                if (size == 0) {
                    return Collections.emptyMap();
                }
                c.moveToFirst();
                Map<String, Map<String, Map<String, Object>>> retMap = new HashMap<String, Map<String, Map<String, Object>>>();
                for (int i = 0; i < size; i++) {
                    String domain = c.getString(0);
                    String name = c.getString(1);
                    String value = c.getString(2);
                    String path = c.getString(3);
                    String expiresText = c.getString(4);
                    // Expiry is stored as text; a null column gives a null expiry, and non-numeric
                    // text makes Long.parseLong throw NumberFormatException.
                    Long expires = (expiresText != null) ? Long.parseLong(expiresText) : null;
                    int isSecure = c.getInt(5);
                    Map<String, Map<String, Object>> detailMap = retMap.get(domain);
                    if (detailMap == null) {
                        detailMap = new HashMap<String, Map<String, Object>>();
                        retMap.put(domain, detailMap);
                    }
                    Map<String, Object> valueMap = new HashMap<String, Object>();
                    valueMap.put("value", value);
                    valueMap.put("path", path);
                    valueMap.put("expires", expires);
                    valueMap.put("secure", isSecure);
                    // A repeated name within one domain, such as the same cookie under two paths,
                    // overwrites the earlier entry, so only the last row read survives. Example:
                    // rows (a.com, sid, x, /, 100, 1) and (a.com, sid, y, /m, null, 0) leave a.com
                    // mapped to sid with value y, path /m, expires null, secure 0.
                    detailMap.put(name, valueMap);
                    c.moveToNext();
                }
                return retMap;
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }
}
