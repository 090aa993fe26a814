/*
 * Gzips a string's default-charset bytes in memory and returns the compressed bytes.
 */
package jp.co.weltalin.android.a.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor
{
    public static byte[] compress(String src) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream(src.length());
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        gzip.write(src.getBytes());
        // Closing the gzip stream writes its trailer, so the close must come before toByteArray.
        gzip.close();
        byte[] compressed = output.toByteArray();
        output.close();
        return compressed;
    }
}
