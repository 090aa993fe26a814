/*
 * Process-wide registry that gives each request a numeric key, so a screen receives only the key
 * and looks the request up itself. Keys come from an atomic counter and the map is concurrent, so
 * registering, reading and removing from different threads needs no locking.
 */
package jp.melvoza.amebasp.common.oauth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * ログイン/ログアウト画面へ渡すリクエスト情報をキーで保持します。<br>
 * 画面にはキーだけを渡し、画面側でキーからリクエスト情報を取り出します。
 */
public class MelvozaOAuthRequestInfoHolder {

    private static final MelvozaOAuthRequestInfoHolder instance = new MelvozaOAuthRequestInfoHolder();

    private final AtomicLong sequence = new AtomicLong(1);

    private final Map<Long, MelvozaOAuthRequestInfo> requestInfoMap = new ConcurrentHashMap<Long, MelvozaOAuthRequestInfo>();

    private MelvozaOAuthRequestInfoHolder() {
    }

    public static MelvozaOAuthRequestInfoHolder getInstance() {
        return instance;
    }

    /**
     * リクエスト情報を登録し、取り出すためのキーを返却します。
     */
    public long regist(MelvozaOAuthRequestInfo requestInfo) {
        // getAndIncrement gives each call its own key, 1 first and then 2, so two registrations
        // never overwrite each other.
        long key = sequence.getAndIncrement();
        requestInfoMap.put(key, requestInfo);
        return key;
    }

    public MelvozaOAuthRequestInfo get(long key) {
        return requestInfoMap.get(key);
    }

    /**
     * リクエスト情報を取り除いて返却します。登録がない場合はnullです。
     */
    public MelvozaOAuthRequestInfo remove(long key) {
        return requestInfoMap.remove(key);
    }
}
