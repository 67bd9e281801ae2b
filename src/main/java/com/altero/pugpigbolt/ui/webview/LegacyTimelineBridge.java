package com.altero.pugpigbolt.ui.webview;

/**
 * The timeline page's actions, reached by the page as window.bridge. Each argument is a JSON
 * string: a story, or {"story": story} for setSaved.
 */
public interface LegacyTimelineBridge {
    void viewArticle(String storyJson);

    void setSaved(String json);

    void trackAnalyticsEvent(String data);

    void shareStory(String storyJson);

    void addToCalendar(String storyJson);

    /** The page has shown its content; json is {"version": page version}. */
    void timelineIsReady(String json);
}
