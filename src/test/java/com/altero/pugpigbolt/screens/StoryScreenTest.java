/*
 * Checks the story screen opened from the news timeline: its loaded URL and title, the bridge's
 * base URL, analytics logging and gallery launch, the font-size script, the app bar hiding on
 * scroll, where links lead, and that a page on an outside host gets no bridge. openStory() looks
 * up the story by id among the news feed's stories and passes its JSON to the timeline's legacy
 * bridge, as the timeline page would.
 */
package com.altero.pugpigbolt.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;

import org.json.JSONTokener;
import org.junit.Test;

import java.nio.file.Files;
import java.time.Duration;

public class StoryScreenTest extends ScreensBase {
    static final String N2 = "http://localhost:8421/stories/n2.html", N3 = "http://localhost:8421/stories/n3.html";

    /** Opens a news story as the timeline page does, through its bridge's viewArticle. */
    static ContentActivity openStory(String id) throws Exception {
        // Starts the tab screen, waits for the news feed's content, then takes the web view of the
        // adapter's active fragment, the news timeline page.
        TabContainerActivity tabs = start(TabContainerActivity.class, null);
        TimelinePagerAdapter adapter = (TimelinePagerAdapter) TabScreenTest.pager(tabs).getAdapter();
        Timeline news = App.getTimelineByFeedIdSynchronously("news");
        waitFor(news::hasLoadedContent);
        WebView page = adapter.activeFragment.getView().findViewById(R.id.timeline_webview);
        for (Story story : news.getStories()) {
            // Only the matching story is passed; with an unknown id nothing starts, and the cast
            // of next() cannot succeed.
            if (story.getId().equals(id)) ((LegacyTimelineBridge) shadowOf(page).getJavascriptInterface("bridge")).viewArticle(story.toString());
        }
        ContentActivity activity = (ContentActivity) next();
        // idle lets the content screen finish loading its story before tests inspect it.
        idle();
        return activity;
    }

    static WebView web(ContentActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void storyFromTimelineShowsWithToolbar() throws Exception {
        ContentActivity activity = openStory("n2");
        assertEquals(N2, shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals("Trains run late all week", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.findViewById(R.id.ui_toolbar).isShown());
    }

    @Test
    public void bridge() throws Exception {
        ContentActivity activity = openStory("n2");
        PugpigBridgeService bridge = bridge(web(activity));
        // baseUrl returns a JSON string, decoded here to compare with the story URL.
        assertEquals(N2, new JSONTokener(bridge.baseUrl()).nextValue());
        bridge.trackAnalyticsEvent("{\"event\":\"poll\"}");
        // The event is written to the app's log file under trackSendJSONAnalyticsEvent.
        assertTrue(new String(Files.readAllBytes(App.getLog().getLogFile().toPath())).contains("trackSendJSONAnalyticsEvent [{\"event\":\"poll\"}"));
        // Even an empty image list starts the gallery.
        bridge.openImageGallery("{\"images\":[]}");
        assertEquals(ImageGalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fontSizeScriptOnLoad() throws Exception {
        App.setActiveFontSize(1.5f);
        ContentActivity activity = openStory("n2");
        // Firing onPageFinished runs the page scripts; a size of 1.5 appears as (1.500000*100),
        // with six decimals.
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), N2);
        assertTrue(shadowOf(web(activity)).getLastEvaluatedJavascript().contains("(1.500000*100)"));
    }

    @Test
    public void appBarHidesAndShowsOnScroll() throws Exception {
        ContentActivity activity = openStory("n2");
        WebView web = web(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, N2);
        // Scrolling down twice and idling one second slides the app bar up by its full height;
        // scrolling back up later returns its top to 0.
        web.scrollTo(0, 2000);
        web.scrollTo(0, 4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-activity.getAppbar().getHeight(), activity.getAppbar().getTop());
        Thread.sleep(600);
        web.scrollTo(0, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, activity.getAppbar().getTop());
    }

    @Test
    public void linksLeaveOrStayInScreen() throws Exception {
        ContentActivity activity = openStory("n2");
        WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        // Both URLs are overridden and handed out as ACTION_VIEW intents carrying the URL as data.
        for (String url : new String[] {"https://example.org/a", "http://localhost:8421/stories/s1.html"}) {
            assertTrue(client.shouldOverrideUrlLoading(web(activity), url));
            Intent out = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + url, out.getAction() + out.getDataString());
        }
        // n3 with a fragment is loaded in place, without the fragment, and starts no other
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(web(activity), N3 + "#top"));
        idle();
        assertEquals(N3, shadowOf(web(activity)).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void untrustedPageGetsNoBridge() {
        // A URL on an outside host, given straight to the content screen's extra, loads but gets
        // no bridge.
        ContentActivity activity = start(ContentActivity.class, new Intent().putExtra(ContentFragment.URL, "https://example.org/a"));
        assertEquals("https://example.org/a", shadowOf(web(activity)).getLastLoadedUrl());
        assertNull(shadowOf(web(activity)).getJavascriptInterface("pugpigBridgeService"));
    }
}
