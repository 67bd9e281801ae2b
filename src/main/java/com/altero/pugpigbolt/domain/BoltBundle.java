package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/**
 * The app's bundle under assets/bundle/: config.json, theme.json, strings.json (the named
 * localisable strings) and images/<name>.png.
 */
public class BoltBundle {
    private static final String ROOT = "bundle/";

    public static BoltBundle activeBundle;

    private final Context context;
    private final JSONObject config;
    private final JSONObject theme;
    private final JSONObject strings;
    /** Decoded bundle images by name; null values mark names that have no image. */
    private final Map<String, Bitmap> images = new HashMap<>();

    private BoltBundle(Context context) {
        this.context = context;
        config = JSONUtils.parse(readAsset("config.json"));
        theme = JSONUtils.parse(readAsset("theme.json"));
        strings = JSONUtils.parse(readAsset("strings.json"));
    }

    /**
     * Reads the bundle from the app's assets and makes it the active one.
     */
    public static void load(Context context) {
        activeBundle = new BoltBundle(context);
    }

    public JSONObject getConfigJSON() {
        return config;
    }

    public JSONObject getThemeJSON() {
        return theme;
    }

    /**
     * The named string, or null when strings.json has none.
     */
    public String getNamedLocalisableString(String key) {
        return strings.isNull(key) ? null : strings.optString(key);
    }

    /**
     * A named string holding a URL; null when missing or empty.
     */
    public String getNamedLocalisableUrl(String key) {
        String url = getNamedLocalisableString(key);
        return (url == null || url.isEmpty()) ? null : url;
    }

    /**
     * A named string holding a source set ("url1 1x, url2 2x"); null when missing.
     */
    public String getNamedLocalisableSrcSet(String key) {
        return getNamedLocalisableString(key);
    }

    /**
     * The bundle image assets/bundle/images/<name>.png, drawn at its pixel size; null for a null
     * or unknown name.
     */
    public Drawable getImageDrawable(String name) {
        Bitmap bitmap = getImage(name);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    public void getBitmapDrawable(String uri, IRunnableWith<BitmapDrawable> callback) {
        getBitmapDrawable(uri, null, callback);
    }

    /**
     * Loads an image given as a bundle image name or an http(s) URL (through the app's
     * downloader), scaled to fit in size when one is given. The callback runs on the main
     * thread, with null when there is no image.
     */
    public void getBitmapDrawable(String uri, Size size, IRunnableWith<BitmapDrawable> callback) {
        if (uri != null && (uri.startsWith("http://") || uri.startsWith("https://"))) {
            App.getDownloader().download(uri, (response, error) -> {
                Bitmap bitmap = null;
                if (response != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                    response.close();
                }
                deliver(bitmap, size, callback);
            });
        } else {
            deliver(getImage(uri), size, callback);
        }
    }

    private void deliver(Bitmap bitmap, Size size, IRunnableWith<BitmapDrawable> callback) {
        if (bitmap != null && size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            float scale = Math.min((float) size.getWidth() / bitmap.getWidth(), (float) size.getHeight() / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        BitmapDrawable drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.run(drawable));
    }

    private synchronized Bitmap getImage(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (!images.containsKey(name)) {
            Bitmap bitmap = null;
            try (InputStream in = context.getAssets().open(ROOT + "images/" + name + ".png")) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException ignored) {
            }
            images.put(name, bitmap);
        }
        return images.get(name);
    }

    private String readAsset(String file) {
        try (BufferedSource in = Okio.buffer(Okio.source(context.getAssets().open(ROOT + file)))) {
            return in.readUtf8();
        } catch (IOException e) {
            App.getLog().w("Bundle file %s unreadable: %s", file, e);
            return null;
        }
    }
}
