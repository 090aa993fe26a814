package apps.android.common.util;

import android.util.Log;

/**
 * 例外をログに出す文字列にする
 */
public class ExceptionUtil {

	/**
	 * @return 例外のスタックトレース
	 */
	public static String toLogString(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
