package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONObject;

/**
 * One story of a timeline, kept as its JSON object: "id", "title", "url" (absolute), "feed_id",
 * "locked", and optionally "summary", "date" (ISO-8601), "ad_unit_id", "audio" {"url", "title",
 * "duration"} and "image".
 */
public class Story {

    final JSONObject json;

    public Story(String json) {
        this(JSONUtils.parse(json));
    }

    public Story(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public String getId() {
        return json.optString("id");
    }

    public String getFeedId() {
        return json.optString("feed_id");
    }

    /** Feed and story id together, unique over all feeds. */
    public String getXId() {
        return getFeedId() + "/" + getId();
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getUrl() {
        return json.optString("url");
    }

    /** The story page's URL as the content server has it (local edition copies mapped back). */
    public String getAbsoluteUrl() {
        String url = getUrl();
        return TextUtils.isEmpty(url) ? null : App.getURLWriter().sourceURL(url);
    }

    public String getAdUnitId() {
        return json.optString("ad_unit_id");
    }

    public boolean isLocked() {
        return json.optBoolean("locked");
    }

    /** A copy of the story's JSON with the absolute URL, for handing the story on. */
    public JSONObject getAugmentedStoryJsonObject() {
        JSONObject copy = JSONUtils.clone(json);
        JSONUtils.put(copy, "url", getAbsoluteUrl());
        return copy;
    }

    /** Finds a story of the loaded timelines by its URL; calls back with null when none has it. */
    public static void retrieveStoryByUrl(String url, IRunnableWith<Story> callback) {
        String source = App.getURLWriter().sourceURL(url);
        for (Timeline timeline : App.getCatalogFeed().loadedTimelines()) {
            for (Story story : timeline.getStories()) {
                if (source.equals(story.getAbsoluteUrl())) {
                    callback.run(story);
                    return;
                }
            }
        }
        callback.run(null);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
