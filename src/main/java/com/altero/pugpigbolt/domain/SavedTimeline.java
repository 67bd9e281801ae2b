/*
 * Holds the saved stories in a list that is read from preferences once, and rewrites the whole
 * array after each add or remove. The public methods that touch the list are synchronized on the
 * instance, so the list is not changed while another thread reads it.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The stories the user saved, newest first, kept in preferences as a JSON array of stories. Every
 * change sends a SavedTimelineUpdated broadcast.
 */
public class SavedTimeline extends Timeline {

    public static final String FEED_ID = "saved_timeline";
    private static final String SAVED_KEY = "saved_stories";

    private final Context context;
    private final List<Story> stories = new ArrayList<>();

    public SavedTimeline(Context context) {
        this.context = context;
        try {
            JSONArray array = new JSONArray(App.getSharedPreferences().getString(SAVED_KEY, "[]"));
            // If an entry is malformed, the stories read before it are kept.
            for (int i = 0; i < array.length(); i++) stories.add(new Story(array.getJSONObject(i)));
        } catch (JSONException e) {
            App.getLog().w("Saved stories unreadable: %s", e);
        }
    }

    @Override
    public String getFeedId() {
        return FEED_ID;
    }

    @Override
    public String getTitle() {
        return "Saved";
    }

    @Override
    public synchronized String getJSON() {
        JSONArray array = new JSONArray();
        for (Story story : stories) array.put(story.json);
        return array.toString();
    }

    @Override
    public synchronized List<Story> getStories() {
        // A copy, so callers can iterate outside the lock.
        return new ArrayList<>(stories);
    }

    @Override
    public boolean hasLoadedContent() {
        // The stories are loaded in the constructor, so this is always true.
        return true;
    }

    public synchronized boolean isSaved(String xid) {
        for (Story story : stories) {
            if (story.getXId().equals(xid)) return true;
        }
        return false;
    }

    public synchronized void add(Story story) {
        // Duplicates are matched by XId, so saving a story twice does nothing. Calling isSaved
        // here is fine because the lock is re-entrant.
        if (isSaved(story.getXId())) return;
        stories.add(0, story);
        changed();
    }

    public synchronized void remove(Story story) {
        // Removes every story with the same XId. changed still runs when nothing matched.
        for (Iterator<Story> saved = stories.iterator(); saved.hasNext(); ) {
            if (saved.next().getXId().equals(story.getXId())) saved.remove();
        }
        changed();
    }

    private void changed() {
        // The whole list is stored each time; apply writes in the background.
        App.getSharedPreferences().edit().putString(SAVED_KEY, getJSON()).apply();
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(context), AppBroadcastReceiver.Action.SavedTimelineUpdated, null);
    }
}
