/*
 * Creates the OFFLINE_REQUEST_INFO table in melvoza_oauth.db when the file is first opened at
 * version 1. Each row keeps one request with its URL, method and creation time, and stores its
 * maps and input as blobs.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * OAuthのオフライン登録リクエスト情報を保存するDBです。
 */
class MelvozaOAuthDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "melvoza_oauth.db";

    private static final int DB_VERSION = 1;

    MelvozaOAuthDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 列の順番はOfflineRequestInfoDaoのinsertとcreateDtoFromCursorの順番と同じ
        db.execSQL("create table OFFLINE_REQUEST_INFO ("
                + "_ID integer primary key autoincrement, "
                + "MELVOZA_ID text, "
                + "CLIENT_ID text, "
                + "URL text, "
                + "HTTP_METHOD integer, "
                + "PARAMETER_MAP blob, "
                + "FILE_PARAMETER_MAP blob, "
                + "INPUT_DTO blob, "
                + "CREATE_DATE integer)");
    }

    /**
     * This hook is empty. Raising DB_VERSION would call it without touching the table, so the
     * schema in onCreate only reaches files that are created fresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
