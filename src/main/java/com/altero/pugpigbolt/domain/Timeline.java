/*
 * Base for the feed and saved timelines: subclasses give the id, title, stories and JSON, while
 * the read marks are static and shared. hasReadStory and setStoryRead are synchronized on the
 * class and each re-reads the array from preferences, so a check followed by an append cannot
 * interleave with another.
 */
package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.URLRewriter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A list of stories shown by a timeline page. The read-story marks are kept for all timelines
 * together, in preferences, as a JSON array of [feedId, storyId] pairs.
 */
public abstract class Timeline {

    private static final String READ_KEY = "read_stories";

    public abstract String getFeedId();

    public abstract String getTitle();

    /** The stories as a JSON array. */
    public abstract String getJSON();

    public abstract Iterable<Story> getStories();

    public abstract boolean hasLoadedContent();

    public URLRewriter getUrlRewriter() {
        return App.getURLWriter();
    }

    public static synchronized boolean hasReadStory(Story story) {
        return isRead(readArray(), story);
    }

    public static synchronized void setStoryRead(Story story) {
        JSONArray read = readArray();
        // Pairs compare both ids, e.g. ["news","42"], so the same story id in two feeds is marked
        // separately.
        if (!isRead(read, story)) {
            read.put(new JSONArray().put(story.getFeedId()).put(story.getId()));
            App.getSharedPreferences().edit().putString(READ_KEY, read.toString()).apply();
        }
    }

    public static String getReadArrayString() {
        return readArray().toString();
    }

    private static JSONArray readArray() {
        try {
            return new JSONArray(App.getSharedPreferences().getString(READ_KEY, "[]"));
        } catch (JSONException e) {
            // A stored value that does not parse counts as nothing read; the next setStoryRead
            // overwrites it.
            return new JSONArray();
        }
    }

    private static boolean isRead(JSONArray read, Story story) {
        for (int i = 0; i < read.length(); i++) {
            // Entries that are not arrays are skipped.
            JSONArray pair = read.optJSONArray(i);
            if (pair != null && story.getFeedId().equals(pair.optString(0)) && story.getId().equals(pair.optString(1))) return true;
        }
        return false;
    }
}
