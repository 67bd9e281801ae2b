/*
 * Opens the full audio player from the timeline page's bridge and checks what it shows. Each test
 * calls the bridge on the tab screen, then takes the intent that call started and builds it
 * through player(). The first test checks the theme colours and the texts of an empty player and
 * queue. The second fills the queue and checks the row actions and the dialog about clearing the
 * queue.
 */
package com.altero.pugpigbolt.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AudioPlayerTest extends Base {

    /** The page's openAudioPlayer opens the full player, themed; with no tracks the queue header has no subtitle and the empty message shows. */
    @Test
    public void openAudioPlayerShowsThemedPlayer() throws Exception {
        TabContainerActivity tabs = tabs();
        // The bridge call does not show the player itself; it starts AudioPlayerActivity, whose
        // intent is picked up on the next line.
        bridge(tabs).openAudioPlayer();
        AudioPlayerFragment player = player(shadowOf(tabs).getNextStartedActivity());
        BoltTheme theme = App.getTheme();
        // The backgrounds are ColorDrawables, so their colours can be compared straight with the
        // theme values.
        assertEquals(theme.getAudioplayer_backgroundcolor(), ((ColorDrawable) player.getAudioPlayerContainer().getBackground()).getColor());
        assertEquals(theme.getAudioplayer_control_backgroundcolor(), ((ColorDrawable) player.getControlsContainer().getBackground()).getColor());
        // Base.texts joins the visible text views with "|", so this is the heading followed by the
        // empty-state line.
        assertEquals("NOW PLAYING|Nothing is playing|", texts((View) player.getNowPlayingHeading().getParent()));
        assertEquals(theme.getAudioplayer_headerview_nowplaying_track_title_textcolor(), player.getNowPlayingEmptyMessage().getCurrentTextColor());
        assertEquals("Play", player.getPlayButton().getContentDescription());
        RecyclerView list = (RecyclerView) player.getAudioItemList();
        // Child 0 is the queue header; "||" after the title is a visible but empty subtitle, since
        // no tracks are queued.
        assertEquals("UP NEXT||", texts(list.getChildAt(0)));
        // Child 1 is the empty-queue message, which shows in place of track rows.
        TextView empty = (TextView) list.getChildAt(1);
        assertTrue(empty.isShown());
        assertEquals("Nothing is queued. Add stories from the news.", empty.getText().toString());
        assertEquals(theme.getAudioplayer_tracklist_notracks_title_textcolor(), empty.getCurrentTextColor());
    }

    /** Three queued tracks: the header reads their count and total time; a row's bottom sheet and its handle's popup take the button texts. */
    @Test
    public void queuedTracksHeaderAndActions() throws Exception {
        TabContainerActivity tabs = tabs();
        // Four tracks, T0 to T3, with durations 0, 60, 120 and 180 s.
        for (int i = 0; i < 4; i++) {
            // The URLs point at port 8421, where serve() started the content server.
            bridge(tabs).playAudio("{\"url\": \"http://localhost:8421/" + i + ".mp3\", \"title\": \"T" + i + "\", \"duration\": " + 60 * i + "}");
        }
        bridge(tabs).openAudioPlayer();
        AudioPlayerFragment player = player(shadowOf(tabs).getNextStartedActivity());
        RecyclerView list = (RecyclerView) player.getAudioItemList();
        // The header counts three tracks and totals 60 + 120 + 180 = 360 s, shown as 6:00; T0 is
        // not among them.
        assertEquals("3 tracks, 6:00 in total", ((QueueHeaderViewHolder) list.findViewHolderForAdapterPosition(0)).getSubtitle().getText().toString());
        // Position 0 is the header, so position 1 is the first queued row, T1.
        AudioViewHolder row = (AudioViewHolder) list.findViewHolderForAdapterPosition(1);
        row.itemView.performLongClick();
        AudioActionsBottomSheet sheet = (AudioActionsBottomSheet) ShadowDialog.getLatestDialog();
        // T1's sheet reads: title, an empty visible text, its 60 s as 1:00, then four actions.
        assertEquals("T1||1:00|Play now|Play next|Add to queue|Go to queue|", texts(sheet.getContentView()));
        // The handle's popup offers the same four actions without the track details.
        row.getHandle().performClick();
        AudioActions popup = (AudioActions) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Play now|Play next|Add to queue|Go to queue|", texts(popup.getContentView()));
        // choosing a queued track while one plays asks whether to keep the queue
        player.getPlayButton().performClick();
        // Idling lets the play take effect before the row tap, so a track is playing when the row
        // is chosen.
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear the queue", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /**
     * Fails unless the intent targets AudioPlayerActivity, then builds it with setup() and finds
     * its fragment in the content view.
     */
    private static AudioPlayerFragment player(Intent intent) throws InterruptedException {
        assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        AudioPlayerFragment player = (AudioPlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The list fills in after setup, so this waits for at least a header and one more child.
        waitFor(() -> ((RecyclerView) player.getAudioItemList()).getChildCount() > 1);
        return player;
    }
}
