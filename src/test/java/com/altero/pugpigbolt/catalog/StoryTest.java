/*
 * Opens ContentActivity the way the app does and checks two cases. A story is marked read, with a
 * StoryMarkedRead broadcast, once it has been on screen for three seconds. A deep link carrying a
 * story's URL is matched to that story in the downloaded news feed, and its title is shown. open
 * runs an action that starts the activity, then builds ContentActivity from the intent that action
 * started.
 */
package com.altero.pugpigbolt.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.ContentActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StoryTest extends Base {
    private static final String N2 = "http://localhost:8421/stories/n2.html";

    /**
     * The start action has to launch an activity, since the intent is taken as the next one
     * recorded on the application's shadow; with none recorded, buildActivity would get null.
     */
    private static ContentActivity open(Runnable start) {
        start.run();
        return Robolectric.buildActivity(ContentActivity.class,
                shadowOf((Application) App.getContext()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void storyMarkedReadAfterThreeSecondsOnScreen() throws Exception {
        serve();
        Story story = new Story("{\"id\": \"n2\", \"feed_id\": \"news\", \"url\": \"" + N2 + "\"}");
        boolean[] broadcast = {false};
        AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.StoryMarkedRead, data -> broadcast[0] = true);
        Activity host = Robolectric.setupActivity(Activity.class);
        open(() -> ContentActivity.start(host, "/Timeline", story.toString()));
        // Two seconds in, the story is not yet read; one more second reaches the three-second
        // mark, when it is marked read and the broadcast arrives.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(Timeline.hasReadStory(story));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Timeline.hasReadStory(story));
        assertTrue(broadcast[0]);
    }

    @Test
    public void deepLinkedStoryIsLookedUp() throws Exception {
        serve();
        FeedTimeline news = (FeedTimeline) App.getTimelineByFeedIdSynchronously("news");
        news.downloadContent(Timeout.distantFuture, data -> { });
        // The deep link is matched against stories already in memory, so the news feed must have
        // loaded its content first.
        waitFor(news::hasLoadedContent);
        ContentActivity a = open(() -> App.handleDeepLink(App.getContext(), Uri.parse("bolt://story?url=" + Uri.encode(N2)), false));
        WebView web = a.findViewById(R.id.webview);
        assertEquals(N2, shadowOf(web).getLastLoadedUrl());
        // Once the page finishes, the action bar shows the title of story n2 found in the feed.
        shadowOf(web).getWebViewClient().onPageFinished(web, N2);
        assertEquals("Trains run late all week", a.getSupportActionBar().getTitle().toString());
    }
}
