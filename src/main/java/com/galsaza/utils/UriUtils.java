/*
 * Prepends a prefix and returns null or empty URIs unchanged: "/p" and "/a.mp3" give "/p/a.mp3".
 */
package com.galsaza.utils;

public class UriUtils {

    public static String applyPrefix(String prefix, String uri) {
        if (uri == null || uri.length() == 0) return uri;
        return prefix + uri;
    }
}
