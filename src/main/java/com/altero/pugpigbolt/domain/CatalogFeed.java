/*
 * Keeps the feed catalog: a JSON object whose "feeds" array becomes FeedReference entries resolved
 * against the configured catalog URL. Each parse is published as a FeedResult both to LiveData and
 * to a volatile snapshot. Downloaded text is written to catalog.json so the constructor can
 * restore it. update downloads, store skips unchanged text, and setContent parses before anything
 * is replaced. setState releases the lookups that getFeedByFeedId queued while loading, and
 * timelines are built per feed id on first request and then cached.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalog of feeds, downloaded from the config's catalog URL: {"feeds": [entry, ...]}, with
 * entry URLs relative to the catalog. The last good copy is kept in filesDir and loaded at start
 * for offline use.
 */
public class CatalogFeed {

    private final Context context;
    private final File file;
    private final MutableLiveData<FeedResult> state = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, FeedTimeline> timelines = new HashMap<>();
    private final List<Runnable> waiting = new ArrayList<>();
    /**
     * Starts as LOADING so lookups made before any parse wait in the queue instead of getting
     * null.
     */
    private volatile FeedResult current = new FeedResult(FeedResult.LOADING);
    /**
     * Last text that parsed successfully; null means no usable copy, which decides whether update
     * shows LOADING and failure states.
     */
    private volatile String content;

    public CatalogFeed(Context context) {
        this.context = context;
        file = new File(context.getFilesDir(), "catalog.json");
        if (file.isFile()) {
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                // If the stored copy fails to parse, content stays null and the state stays
                // LOADING until update finishes.
                setContent(source.readUtf8());
            } catch (IOException | JSONException e) {
                App.getLog().w("Stored catalog unreadable: %s", e);
            }
        }
    }

    public LiveData<FeedResult> getState() {
        return state;
    }

    public FeedResult getSynchronousState() {
        return current;
    }

    /** Calls back with the feed, or null when the catalog has none with that id. */
    public void getFeedByFeedId(String feedId, IRunnableWith<FeedReference> callback) {
        // The check and the enqueue share the lock that setState holds while swapping state, so a
        // callback cannot be queued after the list was drained.
        synchronized (waiting) {
            if (current.isLoading()) {
                waiting.add(() -> callback.run(findFeed(feedId)));
                return;
            }
        }
        // Runs at once on the caller's thread, whereas queued callbacks run later on the main
        // thread.
        callback.run(findFeed(feedId));
    }

    /** Downloads the catalog; the state says LOADING meanwhile only when no copy is there yet. */
    public void update() {
        // With a copy already loaded, its feed list stays visible during the download.
        if (content == null) setState(new FeedResult(FeedResult.LOADING));
        URL url = App.getConfig().timeLinesURL;
        App.getDownloader().download(String.valueOf(url), (response, error) -> {
            String failure;
            if (response != null) {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // An unparseable body throws JSONException and is reported below; the
                        // previous content and file stay untouched.
                        store(r.body().string());
                        return;
                    }
                    failure = "HTTP " + r.code();
                } catch (IOException | JSONException e) {
                    failure = e.toString();
                }
            } else {
                failure = String.valueOf(error);
            }
            App.getLog().w("Catalog download failed: %s", failure);
            // A failure replaces the state only when there is nothing else to show; otherwise it
            // is only logged.
            if (content == null) setState(new FeedResult(failure));
        });
    }

    /** The saved timeline for its id, else the timeline of a known feed (made once), else null. */
    public Timeline getTimelineByFeedIdSynchronously(String feedId) {
        if (feedId == null) return null;
        // The saved timeline is checked first, so a catalog feed with the same id never gets its
        // own FeedTimeline.
        if (App.getSavedTimeline().getFeedId().equals(feedId)) return App.getSavedTimeline();
        synchronized (timelines) {
            FeedTimeline timeline = timelines.get(feedId);
            if (timeline == null) {
                FeedReference feed = findFeed(feedId);
                // Ids missing from the catalog fall back to FeedReference.dynamicFeeds.
                if (feed == null) feed = FeedReference.dynamicFeeds.get(feedId);
                if (feed == null) return null;
                timeline = new FeedTimeline(context, feed);
                timelines.put(feedId, timeline);
            }
            return timeline;
        }
    }

    /** The timelines made so far, the saved one included. */
    List<Timeline> loadedTimelines() {
        List<Timeline> loaded = new ArrayList<>();
        synchronized (timelines) {
            loaded.addAll(timelines.values());
        }
        loaded.add(App.getSavedTimeline());
        return loaded;
    }

    FeedReference findFeed(String feedId) {
        // Yields the first feed with that id, or null from the other branch of the fold.
        return current.filteredById(feedId).fold(feeds -> feeds.get(0), state -> null);
    }

    /**
     * Synchronized so that concurrent downloads cannot interleave the compare, parse and write;
     * identical text skips both the reparse and the rewrite.
     */
    private synchronized void store(String text) throws IOException, JSONException {
        if (text.equals(content)) return;
        setContent(text);
        // Written only after setContent parsed the text, so the file never holds a catalog that
        // failed to parse.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(text);
        }
    }

    private void setContent(String text) throws JSONException {
        JSONArray entries = new JSONObject(text).getJSONArray("feeds");
        List<FeedReference> feeds = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            feeds.add(new FeedReference(entries.getJSONObject(i), App.getConfig().timeLinesURL));
        }
        // Assigned only after every entry parsed, so one bad entry leaves the previous copy in
        // place.
        content = text;
        setState(new FeedResult(feeds));
    }

    private void setState(FeedResult result) {
        List<Runnable> ready = new ArrayList<>();
        synchronized (waiting) {
            current = result;
            if (!result.isLoading()) {
                ready.addAll(waiting);
                waiting.clear();
            }
        }
        // postValue may coalesce rapid updates, while getSynchronousState reads current directly.
        state.postValue(result);
        // Queued lookups are posted after the new state, and each one sees the current at the time
        // it runs.
        for (Runnable runnable : ready) mainHandler.post(runnable);
    }
}
