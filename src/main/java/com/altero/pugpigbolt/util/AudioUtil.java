package com.altero.pugpigbolt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;

import org.json.JSONObject;

/**
 * Hands the tracks of the pages' playAudio calls to the audio player.
 */
public class AudioUtil {

    /**
     * Queues the payload's track (plays it at once when "play" is true). The payload is
     * {"url": audio URL, "title", "subtitle", "image", "duration" (seconds), "id", "play", "story"},
     * only "url" being required. A missing title, image or duration is taken from the story's JSON
     * ("audio" object first); the story's title is the subtitle and its page the track's link.
     * May be called off the main thread.
     */
    public static void handleAudioPayload(Activity activity, Story story, JSONObject payload) {
        JSONObject storyJson = story != null ? story.getAugmentedStoryJsonObject() : new JSONObject();
        JSONObject audio = storyJson.optJSONObject("audio");
        if (audio == null) audio = new JSONObject();
        String storyTitle = storyJson.optString("title", null);
        String url = payload.optString("url");
        String storyUrl = story != null ? story.getAbsoluteUrl() : null;
        PugpigAudioPlayer.Track track = new PugpigAudioPlayer.Track(
                payload.optString("id", url),
                payload.optString("title", audio.optString("title", storyTitle)),
                payload.optString("subtitle", storyTitle),
                url,
                payload.optString("image", storyJson.optString("image", null)),
                payload.optInt("duration", audio.optInt("duration")),
                storyUrl != null ? "bolt://story?url=" + Uri.encode(storyUrl) : null,
                storyUrl);
        boolean play = payload.optBoolean("play");
        activity.runOnUiThread(() -> {
            if (play) {
                PugpigAudioPlayer.play(track);
            } else {
                PugpigAudioPlayer.addToQueue(track);
            }
        });
    }

    public static void openAudioPlayer(Context context) {
        context.startActivity(new Intent(context, AudioPlayerActivity.class));
    }
}
