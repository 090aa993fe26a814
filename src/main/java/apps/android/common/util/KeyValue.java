/*
 * Holds one choice's key together with its display name, both public and mutable.
 */
package apps.android.common.util;

/**
 * 選択肢のキーと表示名
 */
public class KeyValue {
	public String key;
	public String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
