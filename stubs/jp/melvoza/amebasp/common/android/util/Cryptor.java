// Stand-in for the Melvoza server's cookie cipher. The token cookie is encrypted by the
// Melvoza web server with a scheme and key that are not in this tree, so it cannot be read
// here: decrypt always refuses, and the only caller (setOAuthTokenForCookie) catches that
// and keeps the stored token as it was.
package jp.melvoza.amebasp.common.android.util;

public class Cryptor {

    private Cryptor() {
    }

    public static String decrypt(String encrypted) {
        throw new UnsupportedOperationException("the server's cookie cipher is not available");
    }
}
