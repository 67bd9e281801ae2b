/*
 * Checks that a downloaded feed is kept on the device. After the server stops, a new CatalogFeed
 * reads five catalog entries and the news feed's three stories from the stored copies. The stored
 * timeline is then pointed at a socket that never answers, and a two-second Timeout still delivers
 * a result for news, flagged as no content change.
 */
package com.altero.pugpigbolt.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.net.Timeout;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class StoredCopiesTest extends Base {

    @Test
    public void restartOfflineUsesStoredCopiesAndSlowDownloadTimesOut() throws Exception {
        serve();
        FeedTimeline news = (FeedTimeline) App.getTimelineByFeedIdSynchronously("news");
        Bundle[] result = {null};
        // Timeout.distantFuture lets the first download take as long as it needs, and the
        // callback's bundle is what shows that it finished.
        news.downloadContent(Timeout.distantFuture, data -> result[0] = data);
        waitFor(() -> result[0] != null);
        server.stop();
        CatalogFeed restarted = new CatalogFeed(App.getContext());
        // fold turns the state into the list's size, or 0 for the other branch, so a missing
        // catalog would read as 0 rather than throw.
        assertEquals(5, (int) restarted.getSynchronousState().fold(List::size, state -> 0));
        FeedTimeline stored = (FeedTimeline) restarted.getTimelineByFeedIdSynchronously("news");
        assertEquals(3, stored.getStories().size());
        // a server that never answers: the stored stories come when the timeout passes
        try (ServerSocket silent = silent()) {
            result[0] = null;
            stored.downloadContent(new Timeout(2), data -> result[0] = data);
            // Two idle seconds reach the timeout, so the callback runs with the stored content
            // even though the socket never replies.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("news", result[0].getString("FeedTimeline.FEED_ID"));
            assertFalse(result[0].getBoolean("FeedTimeline.DOWNLOAD_CONTENT_CHANGE"));
        }
    }
}
