/*
 * Answers the page's first-visit question by delegating to its source, and returns true only for
 * the media station's own page.
 */
package apps.android.dita.connect;

/**
 * メディアステーションのページから"native"として呼ばれるブリッジ
 */
public class NativeJsBridge {
	private final HomeeFirstSource source;

	public NativeJsBridge(HomeeFirstSource source) {
		this.source = source;
	}

	/**
	 * @return true:初回の表示(メディアステーションのページからの呼び出しのときだけ)
	 */
	public boolean isHomeeFirst() {
		return source.isOwnPage() && source.isHomeeFirst();
	}
}
