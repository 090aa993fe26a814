/*
 * Gives screens the logged-in user's session, read from the user_info table. Construction first
 * copies the current Linno user ID into any row whose user ID is still null or empty, so a later
 * getSessionInfo returns that Linno ID.
 */
package apps.android.dita.activity;

import android.content.Context;

import java.util.HashMap;

import apps.android.dita.application.DitaApplication;
import apps.android.dita.data.InviteCodeLoader;
import apps.android.dita.model.SessionInfo;

import com.cf.linno.android.Linno;

/**
 * ログインユーザーのセッションを保持する
 */
public class SessionHolder {
	private final Context context;

	public SessionHolder(Context context) {
		this.context = context.getApplicationContext();
		// Linnoにログインしているユーザーを未登録のユーザー情報へ記録する
		String linnoUserId = Linno.getInstance().getUserId();
		if (linnoUserId != null) {
			((DitaApplication) this.context).getDatabase().execSQL(
					"UPDATE user_info SET user_id = ? WHERE user_id IS NULL OR user_id = ''", new Object[] {linnoUserId});
		}
	}

	/**
	 * 保存されているユーザー情報からセッションを返す
	 * @return セッション。未登録のときuserIdは空文字
	 */
	public SessionInfo getSessionInfo() {
		SessionInfo info = new SessionInfo();
		HashMap user = new InviteCodeLoader(((DitaApplication) context).getDatabase()).loadUserInfo();
		String userId = (String) user.get("user_id");
		// A missing row and a NULL column both end up as empty text, so userId is never null.
		info.userId = userId == null ? "" : userId;
		return info;
	}
}
