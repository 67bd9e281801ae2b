/*
 * Keeps edition packages on disk and keeps the URL rewriter's mappings in step with them. The
 * constructor adds a mapping again for each edition folder that holds a readable .source file.
 * download works on its own thread: it fetches the manifest and then each listed file,
 * broadcasting progress as it goes, and finally writes .source and adds the mapping. undownloadAll
 * removes the mappings and the folders. The synchronized downloading set is shared between callers
 * and download threads.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloaded editions. An edition is a catalog feed whose entry has a "package": a manifest
 * {"files": ["cover.html", ...]} naming files relative to it. Downloading fetches them into
 * filesDir/editions/&lt;id&gt;/ with EditionUpdate broadcasts ("editionId", "progress" 0..1,
 * "downloading"); the URL rewriter then maps their URLs to the local copies.
 */
public class EditionLibrary {

    // holds the base URL the files came from; written last, so it marks a finished download
    private static final String SOURCE_FILE = ".source";

    private final Context context;
    private final File root;
    /**
     * Ids whose download thread is running. add returning false is what stops a second download of
     * the same edition from starting at the same time.
     */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    public EditionLibrary(Context context) {
        this.context = context;
        root = new File(context.getFilesDir(), "editions");
        // listFiles gives null while the editions folder does not exist yet. A folder without a
        // readable .source gets no mapping because source() returns null for it.
        File[] folders = root.listFiles();
        for (File folder : folders != null ? folders : new File[0]) {
            String source = source(folder);
            if (source != null) App.getURLWriter().addMapping(source, folder);
        }
    }

    public boolean isDownloaded(String editionId) {
        return new File(folder(editionId), SOURCE_FILE).isFile();
    }

    /** True for an edition that is neither downloaded nor downloading. */
    public boolean shouldDownload(String editionId) {
        FeedReference feed = App.getCatalogFeed().findFeed(editionId);
        return feed != null && feed.packageUrl != null && !isDownloaded(editionId) && !downloading.contains(editionId);
    }

    public void download(String editionId) {
        FeedReference feed = App.getCatalogFeed().findFeed(editionId);
        // Also returns quietly when the id is already in the downloading set.
        if (feed == null || feed.packageUrl == null || !downloading.add(editionId)) return;
        new Thread(() -> {
            File folder = folder(editionId);
            // Progress 0 is sent before the manifest is fetched, so receivers see the download
            // start even if the manifest then fails.
            sendUpdate(editionId, 0, true);
            try {
                JSONArray files = new JSONObject(App.getDownloader().downloadString(feed.packageUrl.toExternalForm())).getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    File target = new File(folder, files.getString(i));
                    target.getParentFile().mkdirs();
                    write(target, App.getDownloader().downloadBytes(new URL(feed.packageUrl, files.getString(i)).toExternalForm()));
                    // Progress counts files, not bytes. With 4 files the updates are 0.25, 0.5,
                    // 0.75 and 1.0.
                    sendUpdate(editionId, (i + 1.0) / files.length(), true);
                }
                // "./" resolved against the manifest URL gives its directory, e.g.
                // .../ed1/package.json becomes .../ed1/. The rewriter maps that prefix to the
                // folder.
                String base = new URL(feed.packageUrl, "./").toExternalForm();
                write(new File(folder, SOURCE_FILE), base.getBytes("UTF-8"));
                App.getURLWriter().addMapping(base, folder);
            } catch (IOException | JSONException e) {
                App.getLog().w("Edition %s download failed: %s", editionId, e);
                // The partial folder is removed so that isDownloaded stays false and
                // shouldDownload allows a later retry.
                delete(folder);
            }
            // The id leaves the set before the last update, so a receiver that calls
            // shouldDownload sees the final state. Progress 1 is reported only when .source
            // exists.
            downloading.remove(editionId);
            sendUpdate(editionId, isDownloaded(editionId) ? 1 : 0, false);
        }).start();
    }

    public void undownloadAll() {
        File[] folders = root.listFiles();
        for (File folder : folders != null ? folders : new File[0]) {
            String source = source(folder);
            if (source != null) App.getURLWriter().removeMapping(source);
            delete(folder);
            sendUpdate(folder.getName(), 0, false);
        }
    }

    private File folder(String editionId) {
        // Each character other than a letter, digit, underscore, dot or hyphen becomes "_", e.g.
        // "a/b c" becomes "a_b_c".
        return new File(root, editionId.replaceAll("[^\\w.-]", "_"));
    }

    private static String source(File folder) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(folder, SOURCE_FILE)))) {
            return source.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.write(bytes);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, so the recursion stops there. Children go first
        // because a folder must be empty before it can be deleted.
        for (File child : children != null ? children : new File[0]) delete(child);
        file.delete();
    }

    private void sendUpdate(String editionId, double progress, boolean isDownloading) {
        Bundle data = new Bundle();
        data.putString("editionId", editionId);
        data.putDouble("progress", progress);
        data.putBoolean("downloading", isDownloading);
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(context), AppBroadcastReceiver.Action.EditionUpdate, data);
    }
}
