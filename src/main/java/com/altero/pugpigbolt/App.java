package com.altero.pugpigbolt;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.audio.BoltAudioUIEventListener;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.Downloader;
import com.altero.pugpigbolt.net.URLRewriter;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.paywall.PaywallManager;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.util.Logger;

import java.util.List;

/**
 * The app's singletons and settings, all static. The Application itself is App.Main (a static
 * getTheme() can't live in a Context subclass, which has an instance getTheme()).
 */
public final class App {
    private static final String PREF_FONT_SIZE = "App.FONT_SIZE";
    private static final String PREF_DARK_MODE = "App.DARK_MODE";
    private static final String PREF_WEB_VERSION = "App.BOLT_WEB_VERSION";

    private static Main application;
    private static boolean ready;
    private static Logger log;
    private static BoltTheme theme;
    private static BoltConfig config;
    private static Device device;
    private static Downloader downloader;
    private static URLRewriter urlRewriter;
    private static Analytics analytics;
    private static Auth auth;
    private static PaywallManager paywallManager;
    private static EditionLibrary editionLibrary;
    private static SavedTimeline savedTimeline;
    private static CatalogFeed catalogFeed;

    private App() {
    }

    /**
     * The Application named in the manifest: builds the singletons in order (each may use only
     * those built before it), starts the catalog update and sends AppIsReady.
     */
    public static class Main extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            application = this;
            ready = false;
            log = new Logger(this);
            BoltBundle.load(this);
            theme = new BoltTheme(BoltBundle.activeBundle.getThemeJSON());
            config = new BoltConfig(BoltBundle.activeBundle.getConfigJSON());
            device = new Device(this);
            downloader = new Downloader(this);
            urlRewriter = new URLRewriter(this);
            analytics = new Analytics(this);
            auth = new Auth(this);
            paywallManager = new PaywallManager(this);
            editionLibrary = new EditionLibrary(this);
            savedTimeline = new SavedTimeline(this);
            catalogFeed = new CatalogFeed(this);
            PugpigAudioPlayer.init(this, new BoltAudioUIEventListener());
            registerActivityLifecycleCallbacks(new Foreground());
            AppCompatDelegate.setDefaultNightMode(userDarkmodeSetting());
            catalogFeed.update();
            ready = true;
            AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(this), AppBroadcastReceiver.Action.AppIsReady, null);
        }
    }

    /**
     * Sends ApplicationForegrounded when an activity of the app starts after all of them had
     * stopped (not on the first start).
     */
    private static class Foreground implements Application.ActivityLifecycleCallbacks {
        private int started;
        private boolean stopped;

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0 && stopped) {
                AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(activity), AppBroadcastReceiver.Action.ApplicationForegrounded, null);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stopped = --started == 0 && !activity.isChangingConfigurations();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static Context getContext() {
        return application;
    }

    public static boolean isReady() {
        return ready;
    }

    public static Logger getLog() {
        return log;
    }

    public static BoltTheme getTheme() {
        return theme;
    }

    public static BoltConfig getConfig() {
        return config;
    }

    public static Device getDevice() {
        return device;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static URLRewriter getURLWriter() {
        return urlRewriter;
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

    public static Auth getAuth() {
        return auth;
    }

    public static PaywallManager getPaywallManager() {
        return paywallManager;
    }

    public static EditionLibrary getEditionLibrary() {
        return editionLibrary;
    }

    public static SavedTimeline getSavedTimeline() {
        return savedTimeline;
    }

    public static CatalogFeed getCatalogFeed() {
        return catalogFeed;
    }

    /**
     * The saved timeline or the feed timeline for the feed id; null when unknown.
     */
    public static Timeline getTimelineByFeedIdSynchronously(String feedId) {
        return catalogFeed.getTimelineByFeedIdSynchronously(feedId);
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * The text scale stories use: the one chosen in Settings, else the config's default.
     */
    public static float activeFontSize() {
        return getSharedPreferences().getFloat(PREF_FONT_SIZE, config.defaultFontSize);
    }

    public static void setActiveFontSize(float size) {
        getSharedPreferences().edit().putFloat(PREF_FONT_SIZE, size).apply();
    }

    /**
     * One of AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM (the default), MODE_NIGHT_NO or
     * MODE_NIGHT_YES.
     */
    public static int userDarkmodeSetting() {
        return getSharedPreferences().getInt(PREF_DARK_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Stores the mode and applies it.
     */
    public static void setUserDarkmodeSetting(int mode) {
        getSharedPreferences().edit().putInt(PREF_DARK_MODE, mode).apply();
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * The version the timeline page last reported ("" before it has).
     */
    public static String getBoltWebVersion() {
        return getSharedPreferences().getString(PREF_WEB_VERSION, "");
    }

    public static void setBoltWebVersion(String version) {
        getSharedPreferences().edit().putString(PREF_WEB_VERSION, version).apply();
    }

    public static String getBoltTimelineHtmlUrl() {
        return "file:///android_asset/bolt/timeline.html";
    }

    public static String getBoltStorefrontHtmlUrl() {
        return "file:///android_asset/bolt/storefront.html";
    }

    /**
     * Opens a link. The app's own links have the scheme "bolt":
     * bolt://tab/<tab>[?feed=<feedId>] selects a tab (and a feed of a timeline tab),
     * bolt://timeline/<feedId> pushes that feed as a timeline of its own,
     * bolt://story?url=<story url> opens a story, and
     * bolt://settings/<tab>/<item>?type=<row type> opens a settings item's screen.
     * Any other link goes to the system (ACTION_VIEW).
     * @param newTask start the screen in a new task, as for a link from outside the app (also
     *                done whenever context is not an Activity)
     */
    public static void handleDeepLink(Context context, Uri uri, boolean newTask) {
        Intent intent;
        if ("bolt".equals(uri.getScheme())) {
            List<String> path = uri.getPathSegments();
            switch (String.valueOf(uri.getHost())) {
                case "tab":
                    intent = new Intent(context, TabContainerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(TabContainerActivity.STATE_SELECTED_TAB_NAME, path.isEmpty() ? null : path.get(0));
                    intent.putExtra(TabContainerActivity.STATE_SELECTED_FEED_ID, uri.getQueryParameter("feed"));
                    break;
                case "timeline":
                    intent = new Intent(context, TabContainerActivity.class);
                    intent.putExtra(TabContainerActivity.DYNAMIC_TIMELINE_ID, path.isEmpty() ? null : path.get(0));
                    break;
                case "story":
                    ContentActivity.startWithUrl(context, uri.getQueryParameter("url"));
                    return;
                case "settings":
                    String type = uri.getQueryParameter("type");
                    intent = (path.size() < 2 || type == null) ? null : SettingsFragment.intentForField(path.get(1), path.get(0), type, context);
                    break;
                default:
                    intent = null;
                    break;
            }
            if (intent == null) {
                log.w("Unknown app link %s", uri);
                return;
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.w("No app opens %s", uri);
        }
    }
}
