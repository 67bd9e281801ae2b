package com.altero.pugpigbolt.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MiniPlayerTest extends Base {

    /** The timeline's playAudio with only a url and its story: the mini player shows the story audio's title, themed. */
    @Test
    public void timelinePlayAudioShowsTrackInMiniPlayer() throws Exception {
        TabContainerActivity tabs = tabs();
        bridge(tabs).playAudio("{\"url\": \"http://localhost:8421/audio/briefing.mp3\", \"story\": " + new JSONArray(App.getTimelineByFeedIdSynchronously("news").getJSON()).get(2) + "}");
        assertMiniPlayerShowsBriefing(tabs);
    }

    /** Story n3's page calls playAudio with only a url: the track takes the story's audio title and shows in the mini player. */
    @Test
    public void storyPlayAudioShowsTrackInMiniPlayer() throws Exception {
        TabContainerActivity tabs = tabs();
        ContentActivity story = Robolectric.buildActivity(ContentActivity.class, openStory(tabs, 2)).setup().get();
        bridge((WebView) story.findViewById(R.id.webview)).playAudio("{\"url\": \"http://localhost:8421/audio/briefing.mp3\"}");
        assertMiniPlayerShowsBriefing(tabs);
    }

    private static void assertMiniPlayerShowsBriefing(TabContainerActivity tabs) throws Exception {
        waitFor(() -> withText(tabs.findViewById(R.id.mini_audio_player), "The morning briefing") != null);
        TextView title = withText(tabs.findViewById(R.id.mini_audio_player), "The morning briefing");
        assertTrue(title.isShown());
        assertEquals(App.getTheme().getMiniplayer_track_title_textColor(), title.getCurrentTextColor());
    }
}
