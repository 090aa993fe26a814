/*
 * Supplies the two checks that NativeJsBridge combines before it answers the page.
 */
package apps.android.dita.connect;

/**
 * メディアステーションを初めて開くかどうかを返す
 */
public interface HomeeFirstSource {
	/** @return true:表示中のページがメディアステーションと同じオリジン(他のページにはブリッジは応えない) */
	boolean isOwnPage();

	boolean isHomeeFirst();
}
