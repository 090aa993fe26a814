/*
 * One-method callback for a change in a view's size.
 */
package apps.android.common.util;

/**
 * ビューのサイズ変化の通知を受ける
 */
public interface SizeChangedListener {
	void onSizeChanged();
}
