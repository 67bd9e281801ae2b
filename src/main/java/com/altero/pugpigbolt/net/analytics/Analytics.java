/*
 * Passes the app's analytics events on to a list of providers. The app's instance builds that list
 * once in its constructor: AnalyticsLog first, then an AnalyticsZendesk for each config
 * "analytics" entry naming it. Each public method turns its arguments into an event name and
 * argument list, with stories reduced to their ids, and calls track. On the app's instance, track
 * forwards the event to every provider in list order. Providers override track and are built with
 * the protected constructor, so their own list stays empty.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Size;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics, and the type of its providers. The app's instance hands every event, by
 * name with its arguments (a story by its id), to its providers: the log always, and the ones the
 * config's "analytics" array names. A provider overrides {@link #track}.
 */
public class Analytics {

    /**
     * Empty for providers; filled only by the public constructor.
     */
    private final List<Analytics> providers = new ArrayList<>();

    public Analytics(Context context) {
        providers.add(new AnalyticsLog());
        // optJSONArray gives null when the key is missing or not an array, and the loop condition
        // below then adds no further providers.
        JSONArray names = App.getConfig().json.optJSONArray("analytics");
        for (int i = 0; names != null && i < names.length(); i++) {
            // Names are compared exactly and unknown names are skipped; a name listed twice adds
            // two providers, and each of them gets every event.
            if ("AnalyticsZendesk".equals(names.optString(i))) providers.add(new AnalyticsZendesk());
        }
    }

    /** For providers, which have no providers of their own. */
    protected Analytics() {
    }

    /** Receives each event. */
    protected void track(String event, Object... args) {
        // In a provider that does not override this, the empty list makes the call do nothing.
        for (Analytics provider : providers) provider.track(event, args);
    }

    /** The provider of that class (fully qualified name), or null. */
    public Analytics getProviderByName(String className) {
        for (Analytics provider : providers) {
            // Needs the fully qualified name, e.g.
            // "com.altero.pugpigbolt.net.analytics.AnalyticsZendesk". A subclass does not match,
            // and the first match wins.
            if (provider.getClass().getName().equals(className)) return provider;
        }
        return null;
    }

    private static String id(Story story) {
        // A null story still sends the event, with a null id.
        return story != null ? story.getId() : null;
    }

    public void setScreen(Activity activity, String screenName, String feedId, Story story) {
        track("setScreen", screenName, feedId, id(story));
    }

    public void didScroll(Activity activity, Point offset, Size contentSize) {
        // The offset is split into separate x and y arguments. AnalyticsLog drops this event.
        track("didScroll", offset.x, offset.y, contentSize);
    }

    public void trackExternalLinkOpened(String url, String source, Story story, Object extra) {
        // extra is not passed on to providers.
        track("trackExternalLinkOpened", url, source, id(story));
    }

    public void trackLoginSelected(Story story, String source) {
        track("trackLoginSelected", id(story), source);
    }

    public void trackOnboardingActionTapped(String screenName) {
        track("trackOnboardingActionTapped", screenName);
    }

    public void trackPaywallDismissed(Story story) {
        track("trackPaywallDismissed", id(story));
    }

    public void trackPaywallDisplayed(Story story) {
        track("trackPaywallDisplayed", id(story));
    }

    public void trackSendJSONAnalyticsEvent(String json, Story story) {
        track("trackSendJSONAnalyticsEvent", json, id(story));
    }

    public void trackSendTimelineAnalyticsEvent(String screenName, String data) {
        track("trackSendTimelineAnalyticsEvent", screenName, data);
    }

    public void trackSettingsItemClicked(String path, String title) {
        track("trackSettingsItemClicked", path, title);
    }

    public void trackSinglePurchaseSelected(String productId, Story story) {
        track("trackSinglePurchaseSelected", productId, id(story));
    }

    public void trackSubscriptionClicked() {
        track("trackSubscriptionClicked");
    }

    /**
     * extra1 and extra2 are not passed on to providers.
     */
    public void trackSwipeForward(String startPageId, String endPageId, String feedId, Object extra1, Object extra2) {
        track("trackSwipeForward", startPageId, endPageId, feedId);
    }

    public void trackSwipeBackward(String startPageId, String endPageId, String feedId, Object extra1, Object extra2) {
        track("trackSwipeBackward", startPageId, endPageId, feedId);
    }

    public void trackTabBarTapped(String tabName) {
        track("trackTabBarTapped", tabName);
    }

    public void trackTimelinePickerTapped(String nextScreenId, String nextFeedId, String currentScreenId, String currentFeedId) {
        track("trackTimelinePickerTapped", nextScreenId, nextFeedId, currentScreenId, currentFeedId);
    }

    public void trackTimelinePullToRefresh(String feedId) {
        track("trackTimelinePullToRefresh", feedId);
    }

    public void trackToolbarIconTapped(String url) {
        track("trackToolbarIconTapped", url);
    }
}
