/*
 * Stores, lists, reads and deletes offline requests in the OFFLINE_REQUEST_INFO table through an
 * SQLite helper. Every public method is synchronized on the DAO and opens and closes its own
 * database handle, so calls never share a handle. Writes run inside a transaction. insert adds a
 * row with a creation time, searchIdListByMelvozaIdAndClientId lists IDs for one user and client
 * oldest first, selectById rebuilds one request, and deleteById removes it.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.android.util.DBUtil;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.util.SerializationUtils;

/**
 * オフライン登録リクエスト情報DAOクラスです
 */
class OfflineRequestInfoDao {

    /**
     * Source of every database handle; each method opens a handle from it and closes that handle
     * before returning.
     */
    private final MelvozaOAuthDBHelper helper;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public OfflineRequestInfoDao(Context context) {
        helper = new MelvozaOAuthDBHelper(context);
    }

    /**
     * データを取得します
     *
     * @param id ID
     * @return 登録情報
     */
    public synchronized MelvozaOAuthRequestInfo selectById(int id) {
        // Returns null when no row has this ID.
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            String sql = "select * from OFFLINE_REQUEST_INFO where _ID = ?";
            // The integer ID is bound as a string parameter, not concatenated into the SQL.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            try {
                if (cursor.getCount() == 0) {
                    return null;
                }
                // Only the first matching row is read.
                cursor.moveToFirst();
                return createDtoFromCursor(cursor);
            } finally {
                cursor.close();
            }
        } finally {
            // The nested finally blocks close the cursor first and the database second, even when
            // reading throws.
            db.close();
        }
    }

    /**
     * MelvozaIDとクライアントIDに一致するデータのIDリストを作成日時順に取得します
     *
     * @param melvozaId  MelvozaId
     * @param clientId クライアントID
     * @return IDリスト
     */
    public synchronized List<Integer> searchIdListByMelvozaIdAndClientId(String melvozaId, String clientId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Sorting on CREATE_DATE makes the retry worker resend the oldest requests first.
            String sql = "select _ID from OFFLINE_REQUEST_INFO where MELVOZA_ID = ? and CLIENT_ID = ? order by CREATE_DATE"; // MelvozaIDとClientIDで絞り込む
            Cursor cursor = db.rawQuery(sql, new String[]{melvozaId, clientId});
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    // Returns an immutable empty list, never null, so callers can iterate without
                    // a null check but must not add to it.
                    return Collections.emptyList();
                }
                cursor.moveToFirst();
                List<Integer> list = new ArrayList<Integer>(count);
                for (int i = 0; i < count; i++) {
                    // Index 0 is _ID, the only selected column.
                    list.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
                return list;
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }


    /**
     * DBにデータを登録します
     *
     * @param melvozaId    MelvozaId
     * @param requestInfo 登録情報
     */
    public synchronized void insert(String melvozaId, MelvozaOAuthRequestInfo requestInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            try {
                // This is a positional insert, so the values must follow the table's column order;
                // createDtoFromCursor relies on the same order when it reads indices 3 to 7.
                String sql = "insert into OFFLINE_REQUEST_INFO values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                SQLiteStatement statement = db.compileStatement(sql);
                try {
                    // A null _ID leaves the database to assign the key. CREATE_DATE is wall-clock
                    // milliseconds and is the value the ID listing sorts on.
                    Object[] args = new Object[]{
                            null, // _ID
                            melvozaId, // MELVOZA_ID
                            requestInfo.oauthManager.getClientId(), // CLIENT_ID
                            requestInfo.url, // url
                            requestInfo.httpMethod, // httpMethod
                            requestInfo.parameterMap, // parameterMap
                            requestInfo.fileParameterMap, // fileParameterMap
                            requestInfo.inputDto, // inputDto
                            System.currentTimeMillis()}; // CREATE_DATE

                    DBUtil.bindObjectArray(statement, args);
                    statement.executeInsert();
                } finally {
                    statement.close();
                }
                // Success is marked only after the statement has run. If the statement throws,
                // this step is skipped and endTransaction rolls the write back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    /**
     * データをIDに基づいて削除します
     *
     * @param id ID
     */
    public synchronized void deleteById(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            try {
                String sql = "delete from OFFLINE_REQUEST_INFO where _ID = ?";
                SQLiteStatement statement = db.compileStatement(sql);
                try {
                    // The single bound value fills the one placeholder in the delete.
                    DBUtil.bindObjectArray(statement, new Object[]{id});
                    statement.execute();
                } finally {
                    statement.close();
                }
                // If execute throws, this step is skipped and endTransaction rolls the delete
                // back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Column indices 3 to 7 follow the insert order. The manager, listener and response converter
     * are left null for the caller to supply, and any read or deserialize failure is rethrown as
     * RuntimeException.
     */
    private MelvozaOAuthRequestInfo createDtoFromCursor(Cursor cursor) {
        try {
            // The casts to Map types check only the raw Map, so a wrong element type fails later,
            // when the map is used. A wrong inputDto type throws ClassCastException here, which is
            // caught and wrapped below.
            return new MelvozaOAuthRequestInfo(
                    null,                                                // MelvozaOAuthManager
                    cursor.getString(3),                                 // url
                    cursor.getInt(4),                                    // httpMethod
                    (Map<String, String>) SerializationUtils.deserialize(cursor.getBlob(5)),       // parameterMap
                    (Map) SerializationUtils.deserialize(cursor.getBlob(6)),                       // fileParameterMap
                    (RPCInputDto) SerializationUtils.deserialize(cursor.getBlob(7)),               // inputDto
                    null,                                                // listener
                    null                                                 // responseConverter
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
