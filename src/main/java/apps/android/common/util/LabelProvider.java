/*
 * Supplies the text shown for each item; LabeledArrayAdapter calls it for every row.
 */
package apps.android.common.util;

/**
 * リストの項目の表示名を返す
 */
public interface LabelProvider<T> {
	String getLabel(T item);
}
