package com.altero.pugpigbolt.net;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps URLs of downloaded edition content to their local copies (noxyURL) and back (sourceURL).
 * Every other URL passes through unchanged.
 */
public class URLRewriter {

    // source base URL (ending in '/') -> local folder holding the files under it
    private final Map<String, File> mappings = new ConcurrentHashMap<>();

    public URLRewriter(Context context) {
    }

    public void addMapping(String sourceBase, File folder) {
        mappings.put(sourceBase, folder);
    }

    public void removeMapping(String sourceBase) {
        mappings.remove(sourceBase);
    }

    /** The local file URL when the file was downloaded, else the URL itself. */
    public String noxyURL(String url) {
        if (url == null) return null;
        for (Map.Entry<String, File> mapping : mappings.entrySet()) {
            if (url.startsWith(mapping.getKey())) {
                String rest = url.substring(mapping.getKey().length());
                if (new File(mapping.getValue(), rest.split("[?#]", 2)[0]).isFile()) {
                    return localBase(mapping.getValue()) + rest;
                }
            }
        }
        return url;
    }

    /** The URL the local copy was downloaded from, else the URL itself. */
    public String sourceURL(String url) {
        if (url == null) return null;
        for (Map.Entry<String, File> mapping : mappings.entrySet()) {
            String local = localBase(mapping.getValue());
            if (url.startsWith(local)) {
                return mapping.getKey() + url.substring(local.length());
            }
        }
        return url;
    }

    private static String localBase(File folder) {
        return "file://" + folder.getAbsolutePath() + "/";
    }
}
