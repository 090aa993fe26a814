/*
 * Builds a SHA-1 hex digest of a string with a secret appended.
 */
package jp.co.weltalin.android.a.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Signer
{
    public static String sha1Hex(String src, String secret)
    {
        // Example: src "ab" and secret "cd" hash "abcd"; %040x zero-pads so the result always
        // shows all 40 hex digits of the 160-bit digest.
        return digest(src + secret, "SHA-1", "%040x");
    }

    private static String digest(String target, String algorithm, String format)
    {
        String digest = null;

        // An empty target, or any exception during hashing, yields null.
        if ((target != null) && (target.length() > 0)) {
            try
            {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(target.getBytes());
                BigInteger bigint = new BigInteger(1, md.digest());
                digest = String.format(format, bigint);
            }
            catch (Exception e) {
            }
        }
        return digest;
    }
}
