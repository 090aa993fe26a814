/*
 * Opens or creates webview.db through SQLiteOpenHelper at version 1. The only schema work is
 * creating the cookies table when the file is new.
 */
package jp.melvoza.amebasp.common.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * WebViewのCookieを保存するDB(webview.db)を開きます。<br>
 * cookiesテーブルがない場合は空のテーブルを作ります。端末のWebViewが作ったDBとはバージョンが違うので、その違いでは何もしません。
 */
class WebViewDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "webview.db";

    WebViewDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this from failing when the file already holds a cookies table.
        db.execSQL("create table if not exists cookies (_id integer primary key, name text, value text,"
                + " domain text, path text, expires integer, secure integer)");
    }

    /**
     * Both hooks are empty, so a stored version other than 1 neither migrates nor fails.
     * onDowngrade has to be overridden because SQLiteOpenHelper's default implementation throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
