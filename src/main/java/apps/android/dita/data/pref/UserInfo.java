/*
 * Looks up the user ID from LinnoUtil on every call instead of caching it.
 */
package apps.android.dita.data.pref;

import android.content.Context;

import com.cf.linno.android.LinnoUtil;

/**
 * ログインユーザーの情報。ユーザーIDはLinnoのユーザーID
 */
public class UserInfo {
	private final Context context;

	public UserInfo(Context context) {
		this.context = context;
	}

	public String getUserId() {
		return LinnoUtil.getUserId(context);
	}
}
