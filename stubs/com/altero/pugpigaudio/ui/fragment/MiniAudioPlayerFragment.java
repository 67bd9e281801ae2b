// Stand-in for the audio player library (the real one can't be had): the mini player bar.
package com.altero.pugpigaudio.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.Views;

/** Shows the current track; hidden while none is. A tap opens the full player. */
public class MiniAudioPlayerFragment extends Fragment {

    private LinearLayout miniPlayerView;
    private ProgressBar progressBar;
    private ImageView image;
    private TextView title;
    private ImageButton playButton, pauseButton, skipBehindButton;
    private String shownTrackId;
    private final Runnable update = this::update;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        image = Views.image(context, android.R.drawable.ic_media_play, 40);
        title = Views.wide(Views.text(context, 16), true);
        title.setSingleLine(true);
        title.setPadding(Views.dp(context, 8), 0, Views.dp(context, 8), 0);
        skipBehindButton = Views.button(context, android.R.drawable.ic_media_rew, v -> PugpigAudioPlayer.seekTo(PugpigAudioPlayer.getPosition() - 15));
        playButton = Views.button(context, android.R.drawable.ic_media_play, v -> PugpigAudioPlayer.setPlaying(true));
        pauseButton = Views.button(context, android.R.drawable.ic_media_pause, v -> PugpigAudioPlayer.setPlaying(false));
        LinearLayout row = Views.linear(context, LinearLayout.HORIZONTAL, image, title, skipBehindButton, playButton, pauseButton);
        row.setPadding(Views.dp(context, 8), Views.dp(context, 4), Views.dp(context, 8), Views.dp(context, 4));
        miniPlayerView = Views.linear(context, LinearLayout.VERTICAL, Views.wide(progressBar, false), row);
        miniPlayerView.setOnClickListener(v -> PugpigAudioPlayer.getListener().onOpenAudioPlayer(v.getContext()));
        PugpigAudioPlayer.getListener().onMiniAudioPlayerCreated(this);
        PugpigAudioPlayer.addOnChangeListener(update);
        update();
        return miniPlayerView;
    }

    @Override
    public void onDestroyView() {
        PugpigAudioPlayer.removeOnChangeListener(update);
        super.onDestroyView();
    }

    private void update() {
        PugpigAudioPlayer.Track track = PugpigAudioPlayer.getCurrent();
        miniPlayerView.setVisibility(track == null ? View.GONE : View.VISIBLE);
        if (track == null) return;
        title.setText(track.title);
        progressBar.setMax(Math.max(track.duration, 1));
        progressBar.setProgress(PugpigAudioPlayer.getPosition());
        playButton.setVisibility(PugpigAudioPlayer.isPlaying() ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(PugpigAudioPlayer.isPlaying() ? View.VISIBLE : View.GONE);
        if (!track.id.equals(shownTrackId)) {
            shownTrackId = track.id;
            Views.loadImage(image, track.imageUrl, PugpigAudioPlayer.getListener().getFallbackNowPlayingMiniImage(), 40);
        }
    }

    public View getMiniPlayerView() { return miniPlayerView; }

    public ProgressBar getProgressBar() { return progressBar; }

    public TextView getTitle() { return title; }

    public ImageButton getPlayButton() { return playButton; }

    public ImageButton getPauseButton() { return pauseButton; }

    public ImageButton getSkipBehindButton() { return skipBehindButton; }
}
