// Stand-in for the URL helpers of the outside com.altero.pugpig utility library, which can't be had.
package com.altero.pugpig.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {

    /** Null for null, empty or unparsable input. */
    public static URL URLWithString(String string) {
        return URLWithString(string, null);
    }

    /** Resolves a relative string against base; an absolute one stands as it is. */
    public static URL URLWithString(String string, URL base) {
        if (string == null) return null;
        try {
            return base != null ? new URL(base, string) : new URL(string);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
