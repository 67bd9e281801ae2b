package com.altero.pugpigbolt.domain;

import android.graphics.Color;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feed of the catalog, built from its catalog entry (rawEntry). Relative URLs in the entry are
 * resolved against the catalog's URL.
 */
public class FeedReference {

    private static final String HIDDEN_KEY = "feed_hidden_";
    private static final String VIEWED_KEY = "feed_viewed_";

    /** Feeds made by feedFromString, so that their timelines can be found by id. */
    static final Map<String, FeedReference> dynamicFeeds = new ConcurrentHashMap<>();

    public final JSONObject rawEntry;
    public final String identifier;
    public final String title;
    public final boolean isDraft;
    /** The timeline group (a timeline tab's name) and the feed's place in it. */
    public final String group;
    public final int order;
    /** "timeline", or "edition" for a feed whose content is also a downloadable package. */
    public final String type;
    public final boolean subscriptionRequired;
    /** The feed's stories. */
    public final URL url;
    /** The edition package's manifest, null for other feeds. */
    public final URL packageUrl;

    private final List<Category> categories = new ArrayList<>();
    private final FeedTheme theme;

    public FeedReference(JSONObject entry, URL base) {
        rawEntry = entry;
        identifier = entry.optString("id");
        title = entry.optString("title");
        isDraft = entry.optBoolean("draft");
        group = entry.optString("group");
        order = entry.optInt("order", Integer.MAX_VALUE);
        type = entry.optString("type", "timeline");
        subscriptionRequired = entry.optBoolean("subscription_required");
        url = resolve(entry.optString("url"), base);
        packageUrl = resolve(entry.optString("package"), base);
        JSONArray list = entry.optJSONArray("categories");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i) != null) categories.add(new Category(list.optJSONObject(i)));
        }
        theme = new FeedTheme(entry.optJSONObject("theme"), base);
    }

    public FeedTheme getTheme() {
        return theme;
    }

    /** The first category in the scheme, or null. */
    public Category categoryWithScheme(String scheme) {
        for (Category category : categories) {
            if (category.scheme.equals(scheme)) return category;
        }
        return null;
    }

    /** True when every filter key has the same value in the catalog entry. */
    public boolean matchesFilter(Map<String, String> filter) {
        for (Map.Entry<String, String> item : filter.entrySet()) {
            if (!rawEntry.optString(item.getKey()).equals(item.getValue())) return false;
        }
        return true;
    }

    /** Hidden by the user on the edit-timelines screen. */
    public boolean isHidden() {
        return App.getSharedPreferences().getBoolean(HIDDEN_KEY + identifier, false);
    }

    public static void setHidden(String feedId, boolean hidden) {
        App.getSharedPreferences().edit().putBoolean(HIDDEN_KEY + feedId, hidden).apply();
    }

    public static boolean hasViewedFeed(String feedId) {
        return App.getSharedPreferences().getBoolean(VIEWED_KEY + feedId, false);
    }

    public static void setFeedViewed(String feedId) {
        App.getSharedPreferences().edit().putBoolean(VIEWED_KEY + feedId, true).apply();
    }

    /** A dynamic timeline given as one catalog entry's JSON; empty when it does not parse. */
    public static ArrayList<FeedReference> feedFromString(URL base, String dynamic) {
        ArrayList<FeedReference> feeds = new ArrayList<>();
        try {
            FeedReference feed = new FeedReference(new JSONObject(dynamic), base);
            dynamicFeeds.put(feed.identifier, feed);
            feeds.add(feed);
        } catch (JSONException e) {
            App.getLog().w("Dynamic timeline does not parse: %s", dynamic);
        }
        return feeds;
    }

    static URL resolve(String url, URL base) {
        return url.isEmpty() ? null : URLUtils.URLWithString(url, base);
    }

    /**
     * The feed's theme: keys of the entry's "theme" object ("#RRGGBB" colours) override the app
     * theme's keys of the same name.
     */
    public static class FeedTheme {
        public final URL toolbarLogoImageUrl;
        private final JSONObject json;

        FeedTheme(JSONObject json, URL base) {
            this.json = json != null ? json : new JSONObject();
            toolbarLogoImageUrl = resolve(this.json.optString("timeline_toolbar_logo"), base);
        }

        public int getToolbarBackgroundColour() {
            return colour("timeline_toolbar_backgroundColour", Color.WHITE);
        }

        public int getToolbarTintColour() {
            return colour("timeline_toolbar_tintColour", Color.BLACK);
        }

        public int getTimelinepicker_selected_font_colour() {
            return colour("timelinepicker_selected_font_colour", App.getTheme().getTimeline_tabbar_selectedTintColour());
        }

        public int getTimelinepicker_font_colour() {
            return colour("timelinepicker_font_colour", App.getTheme().getTimeline_tabbar_tintColour());
        }

        public int getTimelinepicker_tintColour() {
            return colour("timelinepicker_tintColour", App.getTheme().getTimeline_tabbar_selectedTintColour());
        }

        public int getTimelinePickerBackgroundColour() {
            return colour("timelinepicker_backgroundColour", App.getTheme().getTimeline_tabbar_backgroundColour());
        }

        private int colour(String key, int fallback) {
            String value = json.has(key) ? json.optString(key) : App.getTheme().json.optString(key, null);
            return value != null ? Color.parseColor(value) : fallback;
        }
    }
}
