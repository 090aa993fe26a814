/*
 * Checks a URL's scheme or host against an expected value by parsing it with java.net.URI. An
 * unparsable URL is logged and, like a URL without a scheme or host, yields false.
 */
package jp.co.weltalin.android.a.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UriUtil
{
    public static boolean hasScheme(String url, String expectedScheme)
    {
        String actualScheme = getScheme(url);
        if (actualScheme == null) {
            return false;
        }
        return actualScheme.equals(expectedScheme);
    }

    public static boolean hasHost(String url, String expectedHost) {
        String actualHost = getHost(url);
        if (actualHost == null) {
            return false;
        }
        return actualHost.equals(expectedHost);
    }

    private static String getScheme(String url) {
        URI uri = parseUri(url);
        return uri == null ? null : uri.getScheme();
    }

    private static String getHost(String url) {
        URI uri = parseUri(url);
        return uri == null ? null : uri.getHost();
    }

    private static URI parseUri(String url)
    {
        try
        {
            return new URI(url);
        } catch (URISyntaxException e) {
            Logger.error("Failed to create URI instance from : " + url); }
        return null;
    }
}
