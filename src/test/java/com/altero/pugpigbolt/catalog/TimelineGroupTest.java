package com.altero.pugpigbolt.catalog;

import static com.altero.pugpigbolt.ui.TabContainerActivity.DYNAMIC_TIMELINE_ID;
import static com.altero.pugpigbolt.ui.TabContainerActivity.STATE_SELECTED_TAB_NAME;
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
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.util.StringUtils;
import com.google.android.material.tabs.TabLayout;

import java.net.ServerSocket;

import org.junit.Test;

import standin.contentserver.ContentServer;

public class TimelineGroupTest extends Base {

    private static String tab(TabContainerActivity a, int i) {
        return ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getPageTitle(i).toString();
    }

    private static String error(TabContainerActivity a) throws Exception {
        View error = a.findViewById(R.id.timelinegroup_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        return ((TextView) error.findViewById(R.id.error_message)).getText().toString();
    }

    @Test
    public void groupFeedsAreTabsThemedAndRestored() throws Exception {
        serve();
        FeedReference.setHidden("drafts", true);
        TimelineGroupFragment.setActiveFeedForGroup("news", "drafts");
        TabContainerActivity a = tabs(STATE_SELECTED_TAB_NAME, "news");
        TabLayout bar = a.findViewById(R.id.tabbar);
        waitFor(() -> bar.getTabCount() > 0);
        // premium needs a subscription
        assertEquals(2, bar.getTabCount());
        assertEquals("News", tab(a, 0));
        assertEquals("[Draft] Drafts", tab(a, 1));
        assertEquals(View.GONE, bar.getTabAt(1).view.getVisibility());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        bar.getTabAt(0).select();
        assertEquals(0xFF1A237E, ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFF1A237E, ((ColorDrawable) bar.getBackground()).getColor());

        TabContainerActivity b = tabs(TabContainerActivity.STATE_DYNAMIC_TIMELINE, "{\"id\": \"x\", \"title\": \"Weekend sport round-up and results\", \"draft\": true}");
        waitFor(() -> ((TabLayout) b.findViewById(R.id.tabbar)).getTabCount() > 0);
        assertEquals("[Draft] Weekend sport round-u…", tab(b, 0));
    }

    @Test
    public void offlineLoadingAndRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TabContainerActivity a = tabs(STATE_SELECTED_TAB_NAME, "news");
        assertEquals(StringUtils.getLocalisableString(R.string.not_online_message), error(a));
        View error = a.findViewById(R.id.timelinegroup_error);
        shadowOf(cm).setActiveNetworkInfo(network);
        // a server that never answers keeps the catalog loading
        try (ServerSocket silent = silent()) {
            error.findViewById(R.id.error_retry).performClick();
            waitFor(() -> error.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, a.findViewById(R.id.loading_indicator).getVisibility());
        }
        error(a);
        server = ContentServer.start(8421);
        error.findViewById(R.id.error_retry).performClick();
        waitFor(() -> ((TabLayout) a.findViewById(R.id.tabbar)).getTabCount() == 2);
    }

    @Test
    public void noTimelinesAndNoAuthorisedTimelines() throws Exception {
        serve();
        assertEquals(StringUtils.getLocalisableString(R.string.timeline_loading_error_notimelines), error(tabs(DYNAMIC_TIMELINE_ID, "none")));
        assertEquals(App.getAuth().subscriptionMessage(), error(tabs(DYNAMIC_TIMELINE_ID, "premium")));
    }
}
