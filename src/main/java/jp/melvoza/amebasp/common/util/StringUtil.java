/*
 * String helpers for blank tests, literal replacement and joining.
 */
package jp.melvoza.amebasp.common.util;

import java.util.Collection;

/**
 * 文字列の共通処理です。
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * nullか、空白文字だけの場合にtrueを返却します。
     */
    public static boolean isBlank(String str) {
        // trim removes every character up to U+0020, so spaces, tabs and newlines count as blank;
        // other Unicode spaces, such as the full-width space, do not.
        return str == null || str.trim().length() == 0;
    }

    /**
     * fromをすべてtoに置き換えます(正規表現は使いません)。nullはnullのままです。
     */
    public static String replace(String str, String from, String to) {
        if (str == null) {
            return null;
        }
        return str.replace(from, to);
    }

    /**
     * 文字列を区切り文字でつなぎます。例えば[a, b]と","で"a,b"です。
     */
    public static String combineStringCollection(Collection<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty collection yields an empty string; a null collection throws
        // NullPointerException.
        for (String str : strings) {
            if (sb.length() != 0) {
                sb.append(separator);
            }
            sb.append(str);
        }
        return sb.toString();
    }
}
