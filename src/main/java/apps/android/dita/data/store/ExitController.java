/*
 * Holds one static finishing flag. Constructing any instance resets it to false, and setFinishing
 * sets it to the given value.
 */
package apps.android.dita.data.store;

import android.content.Context;

/**
 * アプリ終了中かどうか。トップ画面が作られると終了中ではなくなる
 */
public class ExitController {
	private static boolean finishing;

	public ExitController(Context context) {
		finishing = false;
	}

	public static void setFinishing(boolean value) {
		finishing = value;
	}
}
