/*
 * Gates debug logging on the public static logLevel, which any code may change at run time.
 */
package jp.melvoza.amebasp.common.android.util;

import android.util.Log;

/**
 * SDKのログ出力です。logLevel(android.util.Logの値)以上のログだけを出力します。
 */
public class SpLog {

    private SpLog() {
    }

    /** 出力するログレベル。Log.DEBUG(3)の場合はHTTPの送受信も出力します */
    public static int logLevel = Log.INFO;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void d(String tag, String msg) {
        // With the default Log.INFO (4), the check 4 <= 3 fails, so debug lines are dropped until
        // logLevel is set to DEBUG or VERBOSE.
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg, t);
        }
    }
}
