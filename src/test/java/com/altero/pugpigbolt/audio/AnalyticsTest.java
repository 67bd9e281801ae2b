/*
 * Drives screen actions on the tab screen and checks each analytics call by reading the log file
 * that Logger writes. Every action must leave a line that ends in "Analytics: name [arguments]".
 * The help-desk row must also start the help desk with its command.
 */
package com.altero.pugpigbolt.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.nio.file.Files;

import standin.helpdesk.HelpDeskActivity;

public class AnalyticsTest extends Base {

    /**
     * A swipe to the next feed, a picker tap back, an external link, a tap on the settings tab and
     * a click on its help-desk row reach the log with their arguments; the row opens the help desk.
     */
    @Test
    public void screenActionsReachTheLog() throws Exception {
        TabContainerActivity activity = tabs();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.beginFakeDrag();
        // A leftward drag of 70% of the pager's width carries it to the next feed, which the
        // expected trackSwipeForward entry from news to drafts confirms.
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        ((TabLayout) activity.findViewById(R.id.tabbar)).getTabAt(0).view.performClick();
        WebView web = activity.findViewById(R.id.timeline_webview);
        // Asks the timeline's web view client to load an outside URL, as a link in the page would,
        // which should log trackExternalLinkOpened with source Timeline.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        // The expected trackTabBarTapped [settings] entry ties the view with id menu_base + 3 to
        // the settings tab.
        activity.findViewById(R.id.menu_base + 3).performClick();
        // The preference list only exists once the settings screen is built, so the test waits for
        // it.
        waitFor(() -> activity.findViewById(androidx.preference.R.id.recycler_view) != null);
        RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);
        // RecyclerView binds only rows near the screen, so scrolling to the last item makes the
        // Help centre row exist.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> withText(list, "Help centre") != null);
        View row = withText(list, "Help centre");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The click goes to the list's direct child, the whole row, found by walking up from its
        // title.
        row.performClick();
        Intent helpDesk = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpDeskActivity.class.getName(), helpDesk.getComponent().getClassName());
        assertEquals("helpdesk", helpDesk.getStringExtra(HelpDeskActivity.EXTRA_COMMAND));
        // Reads the whole log file, which by now holds a line from each action above.
        String log = new String(Files.readAllBytes(App.getLog().getLogFile().toPath()));
        for (String event : new String[]{"setScreen [/t/news/news, news, null]", "trackSwipeForward [/t/news/news, /t/news/drafts, news]",
                "trackTimelinePickerTapped [/t/news/news, news, /t/news/drafts, drafts]", "trackExternalLinkOpened [https://example.com/, Timeline, null]",
                "trackTabBarTapped [settings]", "setScreen [/t/settings, null, null]", "trackSettingsItemClicked [/t/settings/helpdesk, Help centre]"}) {
            // The trailing newline makes each event match a whole line ending, not the start of a
            // longer entry; the order of entries is not checked.
            assertTrue(event, log.contains("Analytics: " + event + "\n"));
        }
    }
}
