package apps.android.dita.connect;

/**
 * メディアステーションを初めて開くかどうかを返す
 */
public interface HomeeFirstSource {
	boolean isHomeeFirst();
}
