/*
 * Form-encodes a value as UTF-8, so a space becomes "+"; an encoding failure is logged and gives
 * null.
 */
package jp.co.weltalin.android.a.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder
{
    public static String urlEncode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("Failed to encode with UTF-8: " + value);
        }
        return null;
    }
}
