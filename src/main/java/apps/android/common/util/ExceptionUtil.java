/*
 * Turns a throwable's stack trace into one string through Android's Log helper.
 */
package apps.android.common.util;

import android.util.Log;

/**
 * 例外をログ用の文字列にする
 */
public class ExceptionUtil {
	/** 例外のスタックトレースを文字列で返す */
	public static String stackTraceToString(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
