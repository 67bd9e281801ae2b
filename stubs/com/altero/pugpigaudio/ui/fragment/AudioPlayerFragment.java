// Stand-in for the audio player library (the real one can't be had): the full player.
package com.altero.pugpigaudio.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.Views;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;

/** The now-playing header, the queue and history list, and the playback controls. */
public class AudioPlayerFragment extends Fragment {

    /** Texts of a confirmation dialog. */
    public interface AlertDialogText {
        String message();
        String positive();
        String negative();
    }

    private static final float[] RATES = {1f, 1.25f, 1.5f, 2f, 0.75f};

    private LinearLayout audioPlayerContainer, controlsContainer;
    private View topHeaderSeparator, bottomHeaderSeparator;
    private TextView nowPlayingHeading, nowPlayingTitle, nowPlayingSubtitle, nowPlayingEmptyMessage, timeElapsed, trackLength;
    private MaterialButton nowPlayingUserUrl, playbackRateButton;
    private ImageView nowPlayingImage, downloadingIndicator, downloadedIndicator;
    private RecyclerView audioItemList;
    private SeekBar seekBar;
    private ImageButton downloadButton, previousTrackButton, skipBehindButton, playButton, pauseButton, skipAheadButton, nextTrackButton, shareButton;
    private ProgressBar bufferingSpinner;
    private AudioItemAdapter adapter;
    private int rateIndex;
    private String shownTrackId;
    private final Runnable update = this::update;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        UIEventListener listener = PugpigAudioPlayer.getListener();

        topHeaderSeparator = separator(c);
        bottomHeaderSeparator = separator(c);
        nowPlayingHeading = Views.text(c, 12);
        nowPlayingTitle = Views.text(c, 18);
        nowPlayingSubtitle = Views.text(c, 14);
        nowPlayingEmptyMessage = Views.text(c, 18);
        nowPlayingUserUrl = new MaterialButton(c, null, com.google.android.material.R.attr.borderlessButtonStyle);
        nowPlayingUserUrl.setOnClickListener(v -> listener.handleUrl(v.getContext(), PugpigAudioPlayer.getCurrent().parentUrl));
        nowPlayingImage = Views.image(c, android.R.drawable.ic_media_play, 96);
        LinearLayout texts = Views.wide(Views.linear(c, LinearLayout.VERTICAL, nowPlayingHeading, nowPlayingTitle, nowPlayingSubtitle, nowPlayingEmptyMessage, nowPlayingUserUrl), true);
        texts.setPadding(Views.dp(c, 12), 0, 0, 0);
        LinearLayout header = Views.linear(c, LinearLayout.HORIZONTAL, nowPlayingImage, texts);
        header.setPadding(Views.dp(c, 16), Views.dp(c, 16), Views.dp(c, 16), Views.dp(c, 16));

        adapter = new AudioItemAdapter(this::confirmClearAll, this::onTrackSelected);
        audioItemList = new RecyclerView(c);
        audioItemList.setLayoutManager(new LinearLayoutManager(c));
        audioItemList.setAdapter(adapter);
        audioItemList.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));

        seekBar = Views.wide(new SeekBar(c), false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar bar) { }

            @Override
            public void onStopTrackingTouch(SeekBar bar) { PugpigAudioPlayer.seekTo(bar.getProgress()); }
        });
        timeElapsed = Views.wide(Views.text(c, 12), true);
        trackLength = Views.text(c, 12);
        playbackRateButton = new MaterialButton(c, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        playbackRateButton.setOnClickListener(v -> setRate((rateIndex + 1) % RATES.length));
        downloadButton = Views.button(c, android.R.drawable.stat_sys_download, null);
        downloadingIndicator = Views.image(c, android.R.drawable.stat_sys_download, 24);
        downloadedIndicator = Views.image(c, android.R.drawable.stat_sys_download_done, 24);
        // Nothing is downloaded here, so the download views stay hidden.
        for (View v : new View[]{downloadButton, downloadingIndicator, downloadedIndicator}) v.setVisibility(View.GONE);
        previousTrackButton = Views.button(c, android.R.drawable.ic_media_previous, v -> PugpigAudioPlayer.previous());
        skipBehindButton = Views.button(c, android.R.drawable.ic_media_rew, v -> PugpigAudioPlayer.seekTo(PugpigAudioPlayer.getPosition() - 15));
        playButton = Views.button(c, android.R.drawable.ic_media_play, v -> PugpigAudioPlayer.setPlaying(true));
        pauseButton = Views.button(c, android.R.drawable.ic_media_pause, v -> PugpigAudioPlayer.setPlaying(false));
        skipAheadButton = Views.button(c, android.R.drawable.ic_media_ff, v -> PugpigAudioPlayer.seekTo(PugpigAudioPlayer.getPosition() + 15));
        nextTrackButton = Views.button(c, android.R.drawable.ic_media_next, v -> PugpigAudioPlayer.next());
        shareButton = Views.button(c, android.R.drawable.ic_menu_share, v -> Views.share(v.getContext(), PugpigAudioPlayer.getCurrent()));
        bufferingSpinner = new ProgressBar(c);
        bufferingSpinner.setVisibility(View.GONE);
        controlsContainer = Views.linear(c, LinearLayout.VERTICAL, seekBar,
                Views.linear(c, LinearLayout.HORIZONTAL, timeElapsed, trackLength),
                Views.linear(c, LinearLayout.HORIZONTAL, playbackRateButton, downloadButton, downloadingIndicator, downloadedIndicator,
                        previousTrackButton, skipBehindButton, playButton, pauseButton, bufferingSpinner, skipAheadButton, nextTrackButton, shareButton));
        controlsContainer.setPadding(Views.dp(c, 8), Views.dp(c, 8), Views.dp(c, 8), Views.dp(c, 8));

        audioPlayerContainer = Views.linear(c, LinearLayout.VERTICAL, topHeaderSeparator, header, bottomHeaderSeparator, audioItemList, controlsContainer);
        listener.onAudioPlayerCreated(this);
        setRate(0);
        PugpigAudioPlayer.addOnChangeListener(update);
        update();
        return audioPlayerContainer;
    }

    @Override
    public void onDestroyView() {
        PugpigAudioPlayer.removeOnChangeListener(update);
        super.onDestroyView();
    }

    private static View separator(Context c) {
        View view = new View(c);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, Views.dp(c, 1)));
        return view;
    }

    private void setRate(int index) {
        rateIndex = index;
        float rate = RATES[index];
        playbackRateButton.setText((rate == (int) rate ? String.valueOf((int) rate) : String.valueOf(rate)) + "x");
        PugpigAudioPlayer.getListener().onPlaybackRateUpdated(playbackRateButton, rate);
    }

    private void update() {
        PugpigAudioPlayer.Track track = PugpigAudioPlayer.getCurrent();
        boolean playing = PugpigAudioPlayer.isPlaying();
        nowPlayingEmptyMessage.setVisibility(track == null ? View.VISIBLE : View.GONE);
        for (View v : new View[]{nowPlayingTitle, nowPlayingSubtitle, nowPlayingImage}) {
            v.setVisibility(track == null ? View.GONE : View.VISIBLE);
        }
        nowPlayingUserUrl.setVisibility(track == null || TextUtils.isEmpty(track.parentUrl) ? View.GONE : View.VISIBLE);
        shareButton.setVisibility(track == null || TextUtils.isEmpty(track.shareUrl) ? View.GONE : View.VISIBLE);
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        int duration = track == null ? 0 : track.duration;
        seekBar.setMax(duration);
        seekBar.setProgress(PugpigAudioPlayer.getPosition());
        timeElapsed.setText(Views.duration(PugpigAudioPlayer.getPosition()));
        trackLength.setText(Views.duration(duration));
        if (track != null) {
            nowPlayingTitle.setText(track.title);
            nowPlayingSubtitle.setText(track.subtitle);
            if (!track.id.equals(shownTrackId)) {
                shownTrackId = track.id;
                Views.loadImage(nowPlayingImage, track.imageUrl, PugpigAudioPlayer.getListener().getFallbackNowPlayingImage(), 96);
            }
        }
        adapter.refresh();
    }

    private void confirmClearAll() {
        confirm(PugpigAudioPlayer.getListener().getClearAllAlertDialogText(), PugpigAudioPlayer::clearQueue, () -> { });
    }

    /** While a track plays, asks whether to keep the queue; otherwise plays the selected one at once. */
    private void onTrackSelected(PugpigAudioPlayer.Track track) {
        if (!PugpigAudioPlayer.isPlaying()) {
            PugpigAudioPlayer.play(track);
            return;
        }
        confirm(PugpigAudioPlayer.getListener().getTrackSelectedAlertDialogText(),
                () -> PugpigAudioPlayer.play(track),
                () -> {
                    PugpigAudioPlayer.clearQueue();
                    PugpigAudioPlayer.play(track);
                });
    }

    private void confirm(AlertDialogText text, Runnable positive, Runnable negative) {
        new AlertDialog.Builder(requireContext())
                .setMessage(text.message())
                .setPositiveButton(text.positive(), (dialog, which) -> positive.run())
                .setNegativeButton(text.negative(), (dialog, which) -> negative.run())
                .show();
    }

    public View getAudioPlayerContainer() { return audioPlayerContainer; }

    public View getTopHeaderSeparator() { return topHeaderSeparator; }

    public View getBottomHeaderSeparator() { return bottomHeaderSeparator; }

    public TextView getNowPlayingHeading() { return nowPlayingHeading; }

    public TextView getNowPlayingTitle() { return nowPlayingTitle; }

    public TextView getNowPlayingSubtitle() { return nowPlayingSubtitle; }

    public TextView getNowPlayingEmptyMessage() { return nowPlayingEmptyMessage; }

    public MaterialButton getNowPlayingUserUrl() { return nowPlayingUserUrl; }

    public ImageView getNowPlayingImage() { return nowPlayingImage; }

    public View getAudioItemList() { return audioItemList; }

    public View getControlsContainer() { return controlsContainer; }

    public SeekBar getSeekBar() { return seekBar; }

    public TextView getTimeElapsed() { return timeElapsed; }

    public TextView getTrackLength() { return trackLength; }

    public MaterialButton getPlaybackRateButton() { return playbackRateButton; }

    public ImageButton getDownloadButton() { return downloadButton; }

    public ImageView getDownloadingIndicator() { return downloadingIndicator; }

    public ImageView getDownloadedIndicator() { return downloadedIndicator; }

    public ImageButton getPreviousTrackButton() { return previousTrackButton; }

    public ImageButton getSkipBehindButton() { return skipBehindButton; }

    public ImageButton getPlayButton() { return playButton; }

    public ImageButton getPauseButton() { return pauseButton; }

    public ImageButton getSkipAheadButton() { return skipAheadButton; }

    public ImageButton getNextTrackButton() { return nextTrackButton; }

    public ImageButton getShareButton() { return shareButton; }

    public ProgressBar getBufferingSpinner() { return bufferingSpinner; }
}
