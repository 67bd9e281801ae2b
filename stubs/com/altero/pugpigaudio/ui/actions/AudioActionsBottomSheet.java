// Stand-in for the audio player library (the real one can't be had): a track's actions as a bottom
// sheet, with the track in its header.
package com.altero.pugpigaudio.ui.actions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.Views;

public class AudioActionsBottomSheet extends BottomSheetDialog implements AudioActions {

    private final LinearLayout content;
    private final ActionButtons buttons;
    private final ImageView headerIcon;
    private final TextView headerTitle, headerSubtitle, headerDuration;
    private final MaterialButton shareButton, urlButton;

    public AudioActionsBottomSheet(Context context, PugpigAudioPlayer.Track track) {
        super(context);
        Context c = getContext();
        headerIcon = Views.image(c, android.R.drawable.ic_lock_silent_mode_off, 32);
        headerTitle = Views.text(c, 16);
        headerSubtitle = Views.text(c, 13);
        headerDuration = Views.text(c, 13);
        headerTitle.setText(track.title);
        headerSubtitle.setText(track.subtitle);
        headerDuration.setText(Views.duration(track.duration));
        LinearLayout texts = Views.wide(Views.linear(c, LinearLayout.VERTICAL, headerTitle, headerSubtitle, headerDuration), true);
        texts.setPadding(Views.dp(c, 12), 0, 0, 0);
        content = Views.linear(c, LinearLayout.VERTICAL, Views.linear(c, LinearLayout.HORIZONTAL, headerIcon, texts));
        content.setPadding(Views.dp(c, 16), Views.dp(c, 16), Views.dp(c, 16), Views.dp(c, 16));
        buttons = new ActionButtons(content, track, this::dismiss);
        shareButton = buttons.add(content, () -> Views.share(c, track));
        urlButton = buttons.add(content, () -> PugpigAudioPlayer.getListener().handleUrl(c, track.parentUrl));
        shareButton.setVisibility(TextUtils.isEmpty(track.shareUrl) ? View.GONE : View.VISIBLE);
        urlButton.setVisibility(TextUtils.isEmpty(track.parentUrl) ? View.GONE : View.VISIBLE);
        setContentView(content);
        PugpigAudioPlayer.getListener().onActionsBottomSheetCreated(this);
    }

    @Override
    public View getContentView() { return content; }

    @Override
    public MaterialButton getPlayNowButton() { return buttons.playNow; }

    @Override
    public MaterialButton getPlayNextButton() { return buttons.playNext; }

    @Override
    public MaterialButton getAddToQueueButton() { return buttons.addToQueue; }

    @Override
    public MaterialButton getGoToQueueButton() { return buttons.goToQueue; }

    public ImageView getHeaderIcon() { return headerIcon; }

    public TextView getHeaderTitle() { return headerTitle; }

    public TextView getHeaderSubtitle() { return headerSubtitle; }

    public TextView getHeaderDuration() { return headerDuration; }

    public MaterialButton getShareButton() { return shareButton; }

    public MaterialButton getUrlButton() { return urlButton; }
}
