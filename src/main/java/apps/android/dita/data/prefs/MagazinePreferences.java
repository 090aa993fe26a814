/*
 * Keeps four community-screen values in the "magazine" preferences: a profile-reload flag, a draft
 * comment and two already-shown flags. Every setter commits at once, and each flag reads false
 * until it is set.
 */
package apps.android.dita.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * コミュニティ画面の設定: プロフィール更新フラグ、コメントの下書き、案内の表示済み
 */
public class MagazinePreferences {
	/** プロフィールが更新され、プロフィール画面の再読み込みが必要 */
	private static final String KEY_PROFILE_UPDATED = "profile_updated";
	private static final String KEY_DRAFT_COMMENT = "draft_comment";
	private static final String KEY_PROFILE_ADD_SHOWN = "profile_add_shown";
	private static final String KEY_HELLO_SHOWN = "hello_shown";

	private final SharedPreferences prefs;

	public MagazinePreferences(Context context) {
		prefs = context.getSharedPreferences("magazine", Context.MODE_PRIVATE);
	}

	public boolean isProfileRefreshNeeded() {
		return prefs.getBoolean(KEY_PROFILE_UPDATED, false);
	}

	public void setProfileRefreshNeeded(boolean needed) {
		prefs.edit().putBoolean(KEY_PROFILE_UPDATED, needed).commit();
	}

	/** 下書きのコメント。無いときは空文字 */
	public String getDraftComment() {
		return prefs.getString(KEY_DRAFT_COMMENT, "");
	}

	public void setDraftComment(String comment) {
		// commit blocks until the value is written to disk, so the draft survives even if the
		// process ends right afterwards.
		prefs.edit().putString(KEY_DRAFT_COMMENT, comment).commit();
	}

	/**
	 * Removing the key makes getDraftComment fall back to empty text.
	 */
	public void clearDraftComment() {
		prefs.edit().remove(KEY_DRAFT_COMMENT).commit();
	}

	public boolean isProfileAddShown() {
		return prefs.getBoolean(KEY_PROFILE_ADD_SHOWN, false);
	}

	public void setProfileAddShown(boolean shown) {
		prefs.edit().putBoolean(KEY_PROFILE_ADD_SHOWN, shown).commit();
	}

	public boolean isHelloShown() {
		return prefs.getBoolean(KEY_HELLO_SHOWN, false);
	}

	public void setHelloShown(boolean shown) {
		prefs.edit().putBoolean(KEY_HELLO_SHOWN, shown).commit();
	}
}
