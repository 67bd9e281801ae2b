/*
 * Covers the tab bar of a timeline group: which feeds become tabs, their titles and visibility,
 * the theme colour and the restored selection, and what the group shows when the catalog cannot be
 * loaded or offers nothing usable. tab reads a page title from the pager's adapter, and error
 * waits for the group's error view and returns its message. Activities are built through tabs with
 * a state key and a value. Most tests start the content server first, but offlineLoadingAndRetry
 * starts its own on port 8421 later.
 */
package com.altero.pugpigbolt.catalog;

import static com.altero.pugpigbolt.ui.TabContainerActivity.DYNAMIC_TIMELINE_ID;
import static com.altero.pugpigbolt.ui.TabContainerActivity.STATE_SELECTED_TAB_NAME;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.util.StringUtils;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.contentserver.ContentServer;

public class TimelineGroupTest extends Base {

    /**
     * Returns the adapter's title for page i, which is the text its tab shows.
     */
    private static String tab(TabContainerActivity a, int i) {
        return ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getPageTitle(i).toString();
    }

    /**
     * Blocks until loading has failed and the error view is visible, then returns its message.
     */
    private static String error(TabContainerActivity a) throws Exception {
        View error = a.findViewById(R.id.timelinegroup_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        return ((TextView) error.findViewById(R.id.error_message)).getText().toString();
    }

    @Test
    public void groupFeedsAreTabsThemedAndRestored() throws Exception {
        serve();
        // A hidden feed still gets a page and a tab, but its tab view is GONE; making it the
        // group's active feed checks that the selection is restored to page 1.
        FeedReference.setHidden("drafts", true);
        TimelineGroupFragment.setActiveFeedForGroup("news", "drafts");
        TabContainerActivity a = tabs(STATE_SELECTED_TAB_NAME, "news");
        TabLayout bar = a.findViewById(R.id.tabbar);
        waitFor(() -> bar.getTabCount() > 0);
        // premium needs a subscription
        assertEquals(2, bar.getTabCount());
        // Draft feeds get a [Draft] prefix on their tab title.
        assertEquals("News", tab(a, 0));
        assertEquals("[Draft] Drafts", tab(a, 1));
        assertEquals(View.GONE, bar.getTabAt(1).view.getVisibility());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        bar.getTabAt(0).select();
        // Selecting the first tab applies its colour to both the toolbar and the tab bar
        // background.
        assertEquals(0xFF1A237E, ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFF1A237E, ((ColorDrawable) bar.getBackground()).getColor());

        TabContainerActivity b = tabs(TabContainerActivity.STATE_DYNAMIC_TIMELINE, "{\"id\": \"x\", \"title\": \"Weekend sport round-up and results\", \"draft\": true}");
        waitFor(() -> ((TabLayout) b.findViewById(R.id.tabbar)).getTabCount() > 0);
        // With the prefix included, the shown title is 30 characters: 29 characters of text and an
        // ellipsis.
        assertEquals("[Draft] Weekend sport round-u…", tab(b, 0));
    }

    /** Started with a stored catalog that lacks a feed, the downloaded one adds its page, which can be selected. */
    @Test
    public void newerCatalogAddsAPage() throws Exception {
        // The stored catalog is the served catalog.json minus its drafts entry; the regex deletes
        // from that entry's opening brace to its first closing brace and the comma after it.
        String site = new String(ContentServer.class.getClassLoader().getResourceAsStream("standin/contentserver/site/catalog.json").readAllBytes(), UTF_8);
        Files.write(new File(App.getContext().getFilesDir(), "catalog.json").toPath(), site.replaceAll("\\{\"id\": \"drafts\"[^}]*},", "").getBytes(UTF_8));
        // A new CatalogFeed replaces App's static one so that it reads the file just written
        // instead of any catalog already in memory.
        ReflectionHelpers.setStaticField(App.class, "catalogFeed", new CatalogFeed(App.getContext()));
        TabContainerActivity a = tabs(STATE_SELECTED_TAB_NAME, "news");
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Before the server starts, only the stored catalog exists, which gives one page.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        serve();
        // Once the full catalog is downloaded, the adapter grows to two pages while the same
        // activity is showing.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        idle();
        // Moving the pager to page 1 also selects the matching tab.
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabbar)).getSelectedTabPosition());
    }

    @Test
    public void offlineLoadingAndRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the group shows the not-online message; the original network
        // info is kept so that it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        TabContainerActivity a = tabs(STATE_SELECTED_TAB_NAME, "news");
        assertEquals(StringUtils.getLocalisableString(R.string.not_online_message), error(a));
        View error = a.findViewById(R.id.timelinegroup_error);
        shadowOf(cm).setActiveNetworkInfo(network);
        // a server that never answers keeps the catalog loading
        try (ServerSocket silent = silent()) {
            // With the network back, retry hides the error, and while the silent socket holds the
            // port the catalog request gets no answer, so the loading indicator stays visible.
            error.findViewById(R.id.error_retry).performClick();
            waitFor(() -> error.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, a.findViewById(R.id.loading_indicator).getVisibility());
        }
        // After the silent socket is closed, the group shows its error view again, and error waits
        // for it.
        error(a);
        server = ContentServer.start(8421);
        // With a real server on the port, the next retry loads both tabs.
        error.findViewById(R.id.error_retry).performClick();
        waitFor(() -> ((TabLayout) a.findViewById(R.id.tabbar)).getTabCount() == 2);
    }

    @Test
    public void noTimelinesAndNoAuthorisedTimelines() throws Exception {
        serve();
        // DYNAMIC_TIMELINE_ID none gives the no-timelines message, and premium gives the auth
        // object's subscription message.
        assertEquals(StringUtils.getLocalisableString(R.string.timeline_loading_error_notimelines), error(tabs(DYNAMIC_TIMELINE_ID, "none")));
        assertEquals(App.getAuth().subscriptionMessage(), error(tabs(DYNAMIC_TIMELINE_ID, "premium")));
    }
}
