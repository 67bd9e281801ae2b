package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltBundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text lookups: Android string resources (getLocalisable*) and the bundle's named strings
 * (getNamedLocalisable*, from assets/bundle/strings.json).
 */
public class StringUtils {
    /** A placeholder such as "{sub.monthly}": a product id in braces. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}\\s]+)\\}");

    /**
     * The bundle string for the key, or null when the bundle has none.
     */
    public static String getNamedLocalisableString(String key) {
        return BoltBundle.activeBundle.getNamedLocalisableString(key);
    }

    /**
     * The bundle string for the key with each "{id}" placeholder replaced by
     * substitutions.call(id). A placeholder the substitutions don't know (null result) is left as
     * it is. Null when the bundle has no such string.
     */
    public static String getNamedLocalisableStringWithSubstitutions(String key, ICallableWith<String, String> substitutions) {
        String text = getNamedLocalisableString(key);
        if (text == null || substitutions == null) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = substitutions.call(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The string resource, formatted with the arguments when there are any.
     */
    public static String getLocalisableString(int resId, Object... formatArgs) {
        return formatArgs.length == 0 ? App.getContext().getString(resId) : App.getContext().getString(resId, formatArgs);
    }

    public static String getLocalisableQuantityString(int pluralsResId, int quantity) {
        return App.getContext().getResources().getQuantityString(pluralsResId, quantity);
    }
}
