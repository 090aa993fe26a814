/*
 * Carries one header entry as six visibility flags and a title. JsonParser fills the public
 * fields, and the getters return them unchanged.
 */
package apps.android.dita.model;

/**
 * コミュニティ画面のヘッダーに出す項目
 */
public class HeaderSetting {
	/**
	 * Every flag defaults to false, matching what optBoolean gives for keys the JSON leaves out.
	 */
	public boolean back;
	public boolean browserBack;
	public boolean logo;
	public boolean notification;
	public boolean magazineTab;
	public boolean setting;
	/** タイトル。無いときは空文字 */
	public String title = "";

	public boolean isBackVisible() {
		return back;
	}

	public boolean isBrowserBackVisible() {
		return browserBack;
	}

	public boolean isLogoVisible() {
		return logo;
	}

	public boolean isNotificationVisible() {
		return notification;
	}

	public boolean isMagazineTabVisible() {
		return magazineTab;
	}

	public boolean isSettingVisible() {
		return setting;
	}

	public String getTitle() {
		return title;
	}
}
