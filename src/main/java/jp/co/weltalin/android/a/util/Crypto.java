/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding, using a key built from the secret's
 * bytes and a fixed IV. Any of the caught checked exceptions is logged through logError, and the
 * result becomes null instead of the exception propagating.
 */
package jp.co.weltalin.android.a.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{
    /**
     * A single 16-byte IV, matching the AES block size, is reused for every call.
     */
    private static final byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static byte[] encrypt(byte[] src, String secret)
    {
        return crypt(Cipher.ENCRYPT_MODE, src, secret);
    }

    private static byte[] crypt(int opemode, byte[] input, String secret)
    {
        // getBytes uses the platform default charset, and the byte length must be an AES key size.
        // For example, a 16-character ASCII secret gives a 16-byte AES-128 key, while a length
        // other than 16, 24 or 32 bytes ends in InvalidKeyException and a null result.
        SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(opemode, key, ivSpec);
            // Padding always adds at least one byte and rounds up to whole blocks: 20 input bytes
            // become 32, and 16 input bytes also become 32.
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            logError(e, opemode);
        } catch (NoSuchPaddingException e) {
            logError(e, opemode);
        } catch (IllegalBlockSizeException e) {
            logError(e, opemode);
        } catch (BadPaddingException e) {
            logError(e, opemode);
        } catch (InvalidAlgorithmParameterException e) {
            logError(e, opemode);
        } catch (InvalidKeyException e) {
            logError(e, opemode);
        }
        return null;
    }

    private static void logError(Exception e, int opemode)
    {
        Logger.error(modeName(opemode));
        Logger.error(e.toString());
    }

    private static String modeName(int opemode)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Failed");

        switch (opemode) {
            case Cipher.ENCRYPT_MODE:
                builder.append(" to encrypt");
                break;
            case Cipher.DECRYPT_MODE:
                builder.append(" to decrypt");
                break;
            default:
                builder.append(": NOT_DEFINED_OPEMODE");
        }

        return builder.toString();
    }
}
