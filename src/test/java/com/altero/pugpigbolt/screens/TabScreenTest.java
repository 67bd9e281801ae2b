/*
 * Robolectric tests that drive TabContainerActivity through its bottom navigation bar and check
 * what each tab shows: the fragment in R.id.contentview, the web tab's page and bridge, reselect
 * behaviour on the timeline pager, the tab kept across recreation and a fresh start, and the
 * intent extras that pick a tab, a feed or a dynamic timeline. The helpers find views by id and
 * are shared by the tests. tap selects the menu item R.id.menu_base plus the tab index, so the tab
 * item ids must run on from menu_base.
 */
package com.altero.pugpigbolt.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.fragment.*;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TabScreenTest extends ScreensBase {

    /**
     * Returns whatever fragment fills the content container, or null if there is none.
     */
    static Fragment shown(TabContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentview);
    }

    /** Taps the bottom tab at index (again when selected). */
    static void tap(TabContainerActivity activity, int index) {
        ((BottomNavigationView) activity.findViewById(R.id.navigationbar)).setSelectedItemId(R.id.menu_base + index);
        // Callers read the shown fragment or pager right after a tap, so idle() is called before
        // returning.
        idle();
    }

    static ViewPager pager(TabContainerActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Callers cast the adapter to TimelinePagerAdapter, so this waits until one is attached
        // instead of returning a pager whose adapter may still be null.
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    @Test
    public void eachTabOpensItsFragment() {
        TabContainerActivity activity = start(TabContainerActivity.class, null);
        // The order gives the tab index, so index 2 is the web tab and index 3 is settings.
        Class<?>[] expected = {TimelineGroupFragment.class, SavedTimelineFragment.class, WebViewFragment.class,
                SettingsFragment.class, StorefrontGroupFragment.class};
        for (int i = expected.length - 1; i >= 0; i--) {
            tap(activity, i);
            assertEquals(expected[i], shown(activity).getClass());
        }
        // The loop ends on tab 0, so the web tab is selected again to reach its WebView.
        // Robolectric's shadow reports the last URL requested.
        tap(activity, 2);
        WebView web = shown(activity).getView().findViewById(R.id.webview);
        assertEquals("http://localhost:8421/web/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The web tab's page (a trusted host) talks to the app: its analytics event and gallery call. */
    @Test
    public void trustedWebTabPageHasTheBridge() throws Exception {
        TabContainerActivity activity = start(TabContainerActivity.class, null);
        tap(activity, 2);
        // The test calls the bridge object directly, as the page's script would, without running
        // any JavaScript.
        PugpigBridgeService bridge = bridge(shown(activity).getView().findViewById(R.id.webview));
        bridge.trackAnalyticsEvent("{\"event\":\"viewed\"}");
        String log = new String(Files.readAllBytes(App.getLog().getLogFile().toPath()));
        // The expected line names the tab as tab_web and ends in a newline, so only a complete log
        // entry matches.
        assertTrue(log.contains("Analytics: trackSendTimelineAnalyticsEvent [tab_web, {\"event\":\"viewed\"}]\n"));
        bridge.openImageGallery("{\"images\": [{\"url\": \"http://localhost:8421/images/gallery.png\"}], \"index\": 0}");
        // The activity is not actually launched. Robolectric only records the intent, which is
        // read here.
        assertEquals(ImageGalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reselectScrollsToTopThenGoesToFirstPage() throws Exception {
        TabContainerActivity activity = start(TabContainerActivity.class, null);
        ViewPager pager = pager(activity);
        pager.setCurrentItem(1);
        idle();
        View page = ((TimelinePagerAdapter) pager.getAdapter()).activeFragment.getView().findViewById(R.id.timeline_webview);
        // Scrolls the current page's web view 300 pixels down so that the first reselect has
        // something to undo.
        page.scrollTo(0, 300);
        // Tab 0 is already selected, so this tap is a reselect. With the page scrolled, it only
        // scrolls back to the top and leaves the pager on page 1.
        tap(activity, 0);
        assertEquals(0, page.getScrollY());
        assertEquals(1, pager.getCurrentItem());
        // A second reselect, with the page already at the top, takes the pager back to page 0.
        tap(activity, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void selectedTabRestoredAfterRestart() {
        ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();
        tap(controller.get(), 3);
        // recreate goes through saved instance state, so this checks the selected tab is restored
        // from that state.
        controller.recreate();
        idle();
        assertTrue(shown(controller.get()) instanceof SettingsFragment);
        controller.pause().stop().destroy();
        // After a full destroy, a new activity with no extras must still open on settings. The
        // choice therefore outlives the saved instance state.
        assertTrue(shown(start(TabContainerActivity.class, null)) instanceof SettingsFragment);
    }

    @Test
    public void extrasSelectTabAndFeed() throws Exception {
        Intent intent = new Intent().putExtra(TabContainerActivity.STATE_SELECTED_TAB_NAME, "news")
                .putExtra(TabContainerActivity.STATE_SELECTED_FEED_ID, "drafts");
        TabContainerActivity activity = start(TabContainerActivity.class, intent);
        // The extras pick the news tab and its drafts feed, and the feed on the current page must
        // be drafts.
        assertEquals("drafts", ((TimelinePagerAdapter) pager(activity).getAdapter()).getFeedId(pager(activity).getCurrentItem()));
    }

    @Test
    public void dynamicTimelineHidesTabBarAndShowsBack() throws Exception {
        // The two intents open the same dynamic timeline in two ways: by id alone, or by JSON
        // state holding its id and feed URL.
        for (Intent intent : new Intent[] {new Intent().putExtra(TabContainerActivity.DYNAMIC_TIMELINE_ID, "sport"),
                new Intent().putExtra(TabContainerActivity.STATE_DYNAMIC_TIMELINE, "{\"id\":\"sport\",\"url\":\"feeds/sport.json\"}")}) {
            TabContainerActivity activity = start(TabContainerActivity.class, intent);
            assertEquals("sport", ((TimelinePagerAdapter) pager(activity).getAdapter()).getFeedId(0));
            assertEquals(View.GONE, activity.findViewById(R.id.navigationbar).getVisibility());
            // The up arrow is on when the DISPLAY_HOME_AS_UP bit is set in the action bar's
            // display options.
            assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        }
    }
}
