/*
 * Drives the news tab of TabContainerActivity against the content server on port 8421 and checks
 * four things: what the timeline page's bridge answers, when the feed counts as viewed and the
 * advert shows, how refresh and page errors behave, and what the story actions start. Each test
 * first calls open, which sets the fields controller, a, page and web for the test body to read.
 * The page's side of the bridge is imitated through Base.js, which calls a bridge method by
 * reflection with string arguments, and story picks one entry of the stories array that the bridge
 * returns.
 */
package com.altero.pugpigbolt.catalog;

import static com.altero.pugpigbolt.ui.TabContainerActivity.STATE_SELECTED_TAB_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class FeedTimelineTest extends Base {
    /**
     * Kept so that foregroundDownloadsFeedAgain can stop and start the same activity that open
     * built.
     */
    private ActivityController<TabContainerActivity> controller;
    private TabContainerActivity a;
    /**
     * Root view of the pager's active fragment; timeline views are looked up in it so that they
     * belong to the news feed's page.
     */
    private View page;
    private WebView web;

    /** The news tab with its first feed's page. */
    private void open() throws Exception {
        // The server is started before the activity is built so that the first feed download has
        // something to reach.
        serve();
        controller = Robolectric.buildActivity(TabContainerActivity.class,
                new Intent(App.getContext(), TabContainerActivity.class).putExtra(STATE_SELECTED_TAB_NAME, "news")).setup();
        a = controller.get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The adapter and its activeFragment are set some time after setup, so both are polled;
        // reading activeFragment before then would throw a NullPointerException.
        waitFor(() -> pager.getAdapter() != null && ((TimelinePagerAdapter) pager.getAdapter()).activeFragment != null);
        page = ((TimelinePagerAdapter) pager.getAdapter()).activeFragment.getView();
        web = page.findViewById(R.id.timeline_webview);
        // the page is told of the stories once they came
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
    }

    /**
     * Returns entry i of the bridge's stories array as a JSON string, ready for a Story or a
     * JSONObject; with the served feed, index 0 is n1, 1 is n2 and 2 is n3.
     */
    private String story(int i) throws Exception {
        return new JSONObject(js(web, "stories")).getJSONArray("stories").getString(i);
    }

    @Test
    public void contentBridgeViewedAndAdvert() throws Exception {
        // The page reports that it is ready through the interface named bridge; until then swipe
        // refresh stays disabled.
        open();
        ((LegacyTimelineBridge) shadowOf(web).getJavascriptInterface("bridge")).timelineIsReady("{\"version\": \"1\"}");
        // shown (and refreshable) once the content came within the limit and the page is ready
        waitFor(() -> page.findViewById(R.id.swipe_refresh).isEnabled());
        // timelineInfo lists the stylesheet URLs, here a one-element array pointing at the local
        // server.
        assertTrue(js(web, "timelineInfo").contains("[\"http://localhost:8421/css/timeline.css\"]"));
        assertEquals("http://localhost:8421/stories/n1.html", new JSONObject(story(0)).getString("url"));
        assertEquals("{\"savedStories\": []}", js(web, "savedStories"));
        Timeline.setStoryRead(new Story(story(1)));
        // Read stories are reported as [feed id, story id] pairs, so marking story(1) read yields
        // the single pair news, n2.
        assertEquals("{\"readStories\": [[\"news\",\"n2\"]]}", js(web, "readStories"));
        // updateTime is a UTC instant with whole seconds: a four-digit year starting with 20, then
        // a time part made of eight digits and colons.
        assertTrue(js(web, "updateTime").matches("\\{\"dateTime\":\"20\\d\\d-\\d\\d-\\d\\dT[\\d:]{8}Z\"}"));
        assertFalse(FeedReference.hasViewedFeed("news"));
        // The feed is not yet viewed just after the page is shown; three seconds of idle
        // main-looper time is enough for it to count as viewed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(FeedReference.hasViewedFeed("news"));
        // Once the page is ready, the advert container is visible and holds an AdView as its first
        // child.
        ViewGroup advert = page.findViewById(R.id.timeline_advert_container);
        assertEquals(View.VISIBLE, advert.getVisibility());
        assertTrue(advert.getChildAt(0) instanceof AdView);
    }

    /** Back in the foreground the feed is downloaded again; its first start sends no foreground. */
    @Test
    public void foregroundDownloadsFeedAgain() throws Exception {
        // Collects the data of each ApplicationForegrounded broadcast; the first start, done
        // inside open, must not add one.
        List<Bundle> foregrounded = new ArrayList<>();
        AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.ApplicationForegrounded, foregrounded::add);
        open();
        assertTrue(foregrounded.isEmpty());
        // With the content server stopped, a socket that accepts nothing holds the same port, so
        // the next request waits there unanswered.
        server.stop();
        try (ServerSocket silent = silent()) {
            // Stopping and starting the activity is a return to the foreground: it sends exactly
            // one foregrounded broadcast and starts a new feed download.
            controller.stop().start();
            idle();
            assertEquals(1, foregrounded.size());
            // accept waits at most five seconds; if no download arrives, a SocketTimeoutException
            // fails the test.
            silent.setSoTimeout(5000);
            try (Socket request = silent.accept()) {
                // Only the request line is read, and it must be a GET for a path under /feeds/.
                assertTrue(new BufferedReader(new InputStreamReader(request.getInputStream())).readLine().startsWith("GET /feeds/"));
            }
        }
    }

    @Test
    public void offlineRefreshKeepsStoriesAndRetryReloadsFailedPage() throws Exception {
        open();
        server.stop();
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The failed download still tells the page to end its pull-to-refresh, and the stories
        // loaded earlier stay: story(2) is still n3.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("PullToRefresh"));
        assertEquals("n3", new JSONObject(story(2)).getString("id"));
        // the page never says it is ready
        shadowOf(web).getWebViewClient().onPageFinished(web, App.getBoltTimelineHtmlUrl());
        // Ten seconds pass with no timelineIsReady call, so the watchdog started by onPageFinished
        // shows the error view and loads about:blank.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        View error = page.findViewById(R.id.timeline_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // Retry hides the error and loads the timeline HTML URL again.
        error.findViewById(R.id.error_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(App.getBoltTimelineHtmlUrl(), shadowOf(web).getLastLoadedUrl());
        // a page that fails before its watchdog is due, retried: the old watchdog shows no error
        shadowOf(web).getWebViewClient().onPageFinished(web, App.getBoltTimelineHtmlUrl());
        // Five seconds is too early for the watchdog, so the error view shown next comes from the
        // reported error alone.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ((WebViewHelperClient) shadowOf(web).getWebViewClient()).onWebViewReceivedError(web, -2, "failed", App.getBoltTimelineHtmlUrl());
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(R.id.error_retry).performClick();
        shadowOf(web).getWebViewClient().onPageFinished(web, App.getBoltTimelineHtmlUrl());
        // The first watchdog would now be due, 5 + 6 = 11 seconds after its onPageFinished, but
        // retry replaced it; for the error to stay hidden, the second watchdog (6 seconds old)
        // must not be due yet, which puts the delay above six and at most ten seconds.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void pageActions() throws Exception {
        open();
        // Each bridge action below starts one activity, and getNextStartedActivity returns those
        // intents in the order they were started.
        LegacyTimelineBridge bridge = (LegacyTimelineBridge) shadowOf(web).getJavascriptInterface("bridge");
        String story = story(1);
        Application app = (Application) App.getContext();
        // viewArticle opens ContentActivity and passes the story JSON unchanged in STORY_JSON.
        bridge.viewArticle(story);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(story, intent.getStringExtra(ContentFragment.STORY_JSON));
        // shareStory wraps a send intent in a chooser; the text is the story's title, a newline,
        // then its URL.
        bridge.shareStory(story);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("Trains run late all week\nhttp://localhost:8421/stories/n2.html",
                ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // addToCalendar starts an insert whose begin time is the story's time in epoch
        // milliseconds.
        bridge.addToCalendar(story);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(Instant.parse("2024-05-02T07:30:00Z").toEpochMilli(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // setSaved takes an object holding the story under the key story, and saving adds its
        // [feed, id] pair to savedStories.
        bridge.setSaved("{\"story\": " + story + "}");
        assertEquals("{\"savedStories\": [[\"news\",\"n2\"]]}", js(web, "savedStories"));
        // The page is told about saved stories only after the main looper runs the posted update.
        shadowOf(a.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("savedStories"));
        // the saved tab lists it; saving it again unsaves it
        ((BottomNavigationView) a.findViewById(R.id.navigationbar)).setSelectedItemId(R.id.menu_base + 1);
        shadowOf(a.getMainLooper()).idle();
        WebView saved = a.findViewById(R.id.timeline_webview);
        assertEquals("n2", new JSONObject(js(saved, "stories")).getJSONArray("stories").getJSONObject(0).getString("id"));
        // setSaved toggles: a second call with the same story removes it, and the saved tab's
        // stories become empty.
        bridge.setSaved("{\"story\": " + story + "}");
        assertEquals("{\"stories\": []}", js(saved, "stories"));
    }
}
