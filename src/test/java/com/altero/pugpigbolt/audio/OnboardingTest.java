/*
 * Walks through the onboarding screens. The first test checks the welcome video's player settings.
 * It lets the missing HLS segment fail playback, which must hide the video frame. It then skips.
 * The second test pages with Next to the themed subscribe screen, whose action starts the tab
 * screen and finishes onboarding.
 */
package com.altero.pugpigbolt.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnboardingTest extends Base {

    /**
     * The welcome screen's video: a muted, looping HLS player in the video frame; a playback error
     * (the test playlist's segment is missing) hides the frame. Skip finishes to the tabs.
     */
    @Test
    public void welcomeVideoPlaysMutedAndLoopsThenHidesOnErrorAndSkipFinishes() throws Exception {
        // setup() runs create, start, resume and visible, so the player is already built and
        // loading.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewGroup frame = activity.findViewById(R.id.video_frame);
        // The video frame's first child is the PlayerView.
        Player player = ((PlayerView) frame.getChildAt(0)).getPlayer();
        // A volume of 0 means the video plays muted.
        assertEquals(0f, player.getVolume(), 0f);
        // Even with repeat off, the timeline gives window 0 after window 0, so the loop is built
        // into the media source rather than set through the player's repeat mode.
        assertEquals(0, player.getCurrentTimeline().getNextWindowIndex(0, Player.REPEAT_MODE_OFF, false));
        assertEquals("http://localhost:8421/video/welcome.m3u8", player.getCurrentMediaItem().localConfiguration.uri.toString());
        frame.setVisibility(View.VISIBLE); // as when it played
        // The failure comes asynchronously from the server, so this polls until the error handler
        // makes the frame INVISIBLE.
        waitFor(() -> frame.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        // The cause is an HTTP error status, from the segment the server does not have.
        assertTrue(player.getPlayerError().getCause() instanceof HttpDataSource.InvalidResponseCodeException);
        activity.findViewById(R.id.onboarding_skipbutton).performClick();
        // Skip must both start the tab screen and finish onboarding.
        assertEquals(TabContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Next pages to the last screen (themed, prices substituted), whose action finishes to the tabs and opens its link. */
    @Test
    public void nextThenActionPageThroughToTabs() throws Exception {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The colours of the "subscribe" help screen, which the last page is expected to use.
        BoltTheme.HelpScreenTheme theme = App.getTheme().help_screen_theme.get("subscribe");
        withText(root, "Next").performClick();
        // The price is substituted into the bundle's text, and the page change takes time, so this
        // waits for the substituted button text.
        waitFor(() -> withText(root, "Subscribe for £4.99") != null);
        TextView action = withText(root, "Subscribe for £4.99");
        assertTrue(action.isShown());
        // The action button's text takes the screen's tint colour.
        assertEquals(theme.help_screen_action_button_tint_colour, action.getCurrentTextColor());
        assertEquals(theme.help_screen_title_font_colour, withText(root, "READ WITHOUT LIMITS").getCurrentTextColor());
        assertTrue(withText(root, "Subscribe for £4.99 a month, or buy single stories.").isShown());
        assertTrue(withText(root, "Get started").isShown());
        action.performClick();
        // Each getNextStartedActivity call takes the next intent from the queue. So this line and
        // the next check two intents in start order: the first selects the settings tab, and the
        // second targets the tab screen.
        assertEquals("settings", shadowOf(activity).getNextStartedActivity().getStringExtra(TabContainerActivity.STATE_SELECTED_TAB_NAME));
        assertEquals(TabContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
