// Stand-in for the audio player library (the real one can't be had): the app's hooks into its views.
package com.altero.pugpigaudio.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.RunnableWith;

/**
 * Called by the player as each of its parts is created, and for the texts, images and links it needs.
 */
public interface UIEventListener {
    void onAudioPlayerCreated(AudioPlayerFragment fragment);
    Drawable getFallbackNowPlayingImage();
    void onMiniAudioPlayerCreated(MiniAudioPlayerFragment fragment);
    Drawable getFallbackNowPlayingMiniImage();
    void onHistoryAudioCreated(AudioViewHolder holder);
    void onQueuedAudioCreated(AudioViewHolder holder);
    void onQueueHeaderCreated(QueueHeaderViewHolder holder);
    void onHistoryHeaderCreated(HistoryHeaderViewHolder holder);
    Drawable getFallbackAudioViewHolderImage();
    /** @param totalDuration "m:ss" or "h:mm:ss" */
    String getQueuedHeaderSubtitle(int numberOfTracks, String totalDuration);
    void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder holder);
    void onPlaybackRateUpdated(MaterialButton playbackRateButton, float speed);
    void onActionsPopupCreated(AudioActionsPopupWindow popup);
    void onActionsBottomSheetCreated(AudioActionsBottomSheet sheet);
    void onOpenAudioPlayer(Context context);
    PendingIntent getAudioNotificationPendingIntent();
    AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText();
    AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText();
    void retrieveBitmapFromUri(String uri, Size size, RunnableWith<Bitmap> completion);
    void handleUrl(Context context, String url);
}
