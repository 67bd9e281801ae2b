/*
 * Gives a feed's stories, first from the copy stored in filesDir/feeds when the timeline is built,
 * then from the network through downloadContent. setContent parses the feed text, stamps each
 * story with the feed id and makes its url, image and audio url absolute against the feed URL.
 * store saves downloaded text only when it differs from the current content. downloadContent races
 * a main-thread timeout against the download, using a shared flag so the caller hears once early
 * and again only when the content changed.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stories of a catalog feed. The feed file is {"title": ..., "stories": [story, ...]} with
 * story URLs relative to it. The last good download is kept in filesDir/feeds/ and stands in while
 * offline or when a download outlasts the caller's timeout.
 */
public class FeedTimeline extends Timeline {

    private final FeedReference feed;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written on the download thread and read on the main thread. It stays
     * null until some content parses, which is what hasLoadedContent reports.
     */
    private volatile List<Story> stories;
    private String content;
    /**
     * The time of the last successful download, or the stored file's modification time; it is sent
     * as RESPONSE_TIMESTAMP.
     */
    private volatile long timestamp;

    FeedTimeline(Context context, FeedReference feed) {
        this.feed = feed;
        // Same character replacement as edition folders, e.g. feed "news/uk" is stored as
        // "news_uk.json".
        file = new File(new File(context.getFilesDir(), "feeds"), feed.identifier.replaceAll("[^\\w.-]", "_") + ".json");
        if (file.isFile()) {
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                setContent(source.readUtf8());
                timestamp = file.lastModified();
            } catch (IOException | JSONException e) {
                // A stored file that does not parse leaves stories null; it is overwritten by the
                // next download that differs from it.
                App.getLog().w("Stored feed %s unreadable: %s", feed.identifier, e);
            }
        }
    }

    @Override
    public String getFeedId() {
        return feed.identifier;
    }

    @Override
    public String getTitle() {
        return feed.title;
    }

    @Override
    public String getJSON() {
        JSONArray array = new JSONArray();
        for (Story story : getStories()) array.put(story.json);
        return array.toString();
    }

    @Override
    public List<Story> getStories() {
        // An empty list before loading lets callers iterate without a null check.
        return stories != null ? stories : Collections.emptyList();
    }

    @Override
    public boolean hasLoadedContent() {
        return stories != null;
    }

    /**
     * Downloads the feed and calls back on the main thread with the Bundle keys
     * "FeedTimeline.FEED_ID", "FeedTimeline.DOWNLOAD_CONTENT_CHANGE" and
     * "FeedTimeline.RESPONSE_TIMESTAMP". When the timeout passes first, the callback comes then
     * (with the stored stories), and again when the download brings new content. An edition's
     * package is downloaded too, the first time.
     */
    public void downloadContent(Timeout timeout, IRunnableWith<Bundle> callback) {
        if (App.getEditionLibrary().shouldDownload(feed.identifier)) App.getEditionLibrary().download(feed.identifier);

        // Whichever comes first, the timeout or the download, gets the first callback;
        // compareAndSet makes sure only one of them does.
        AtomicBoolean answered = new AtomicBoolean();
        Runnable onTimeout = () -> {
            if (answered.compareAndSet(false, true)) callback.run(response(false));
        };
        // With distantFuture no timeout is posted, so the only callback comes after the download.
        if (timeout != Timeout.distantFuture) mainHandler.postDelayed(onTimeout, timeout.getMillis());

        App.getDownloader().download(String.valueOf(feed.url), (response, error) -> {
            boolean changed = false;
            if (response != null) {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        changed = store(r.body().string());
                    } else {
                        App.getLog().w("Feed %s download: HTTP %d", feed.identifier, r.code());
                    }
                } catch (IOException | JSONException e) {
                    App.getLog().w("Feed %s download: %s", feed.identifier, e);
                }
            } else {
                App.getLog().w("Feed %s download: %s", feed.identifier, error);
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            boolean contentChanged = changed;
            mainHandler.post(() -> {
                // Cancels a timeout that has not fired yet. Example: a 2 s timeout and a download
                // at 5 s with new text give a callback (false) at 2 s and one (true) at 5 s. If
                // the text is unchanged, the callback at 5 s is skipped.
                mainHandler.removeCallbacks(onTimeout);
                if (answered.compareAndSet(false, true) || contentChanged) callback.run(response(contentChanged));
            });
        });
    }

    private Bundle response(boolean changed) {
        Bundle bundle = new Bundle();
        bundle.putString("FeedTimeline.FEED_ID", feed.identifier);
        bundle.putBoolean("FeedTimeline.DOWNLOAD_CONTENT_CHANGE", changed);
        bundle.putLong("FeedTimeline.RESPONSE_TIMESTAMP", timestamp);
        return bundle;
    }

    /** Keeps a good download; true when it differs from what was there. */
    private synchronized boolean store(String text) throws IOException, JSONException {
        // The timestamp moves on every successful download, even when the text is unchanged.
        timestamp = System.currentTimeMillis();
        // setContent runs before the write, so text that fails to parse throws before it reaches
        // the disk; the stored file therefore only holds text that parsed.
        if (text.equals(content)) return false;
        setContent(text);
        file.getParentFile().mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(text);
        }
        return true;
    }

    /**
     * content and stories are replaced only after the whole array parses, so a bad story keeps the
     * previous stories.
     */
    private void setContent(String text) throws JSONException {
        JSONArray list = new JSONObject(text).getJSONArray("stories");
        List<Story> parsed = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject story = list.getJSONObject(i);
            // The feed id is what Story.getXId and the read marks pair with the story id.
            story.put("feed_id", feed.identifier);
            resolve(story, "url");
            resolve(story, "image");
            if (story.optJSONObject("audio") != null) resolve(story.getJSONObject("audio"), "url");
            parsed.add(new Story(story));
        }
        content = text;
        stories = Collections.unmodifiableList(parsed);
    }

    private void resolve(JSONObject json, String key) throws JSONException {
        // An empty value gives null and the key is left as it is; "a.html" is resolved against the
        // feed URL.
        URL url = FeedReference.resolve(json.optString(key), feed.url);
        if (url != null) json.put(key, url.toExternalForm());
    }
}
