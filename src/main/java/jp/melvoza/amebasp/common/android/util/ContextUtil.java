/*
 * Returns a Context for the home application's package so its shared files can be reached, and
 * falls back to the caller's own Context when that package is not installed.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * アメーバのアプリ(IS_MELVOZA)で共有するファイルの置き場所を扱います。
 */
public class ContextUtil {

    private static final String TAG = ContextUtil.class.getSimpleName();

    /** トークンなどを保管するアメーバスマートフォンホームアプリのパッケージ */
    public static final String MELVOZA_SP_HOME_PACKAGE = "jp.melvoza.amebasp";

    private ContextUtil() {
    }

    /**
     * ホームアプリのContextを返却します。ホームアプリがない場合は渡されたContextです。
     */
    public static Context getMelvozaSPHomeContext(Context context) {
        try {
            return context.createPackageContext(MELVOZA_SP_HOME_PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
        } catch (NameNotFoundException e) {
            // The fallback leaves only a debug log, so a caller cannot tell which Context it
            // received.
            SpLog.d(TAG, "ホームアプリが見つかりません", e);
            return context;
        }
    }
}
