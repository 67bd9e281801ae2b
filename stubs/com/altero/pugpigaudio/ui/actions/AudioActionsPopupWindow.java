// Stand-in for the audio player library (the real one can't be had): a track's actions as a popup.
package com.altero.pugpigaudio.ui.actions;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.Views;

public class AudioActionsPopupWindow extends PopupWindow implements AudioActions {

    private final ActionButtons buttons;

    public AudioActionsPopupWindow(Context context, PugpigAudioPlayer.Track track) {
        super(Views.linear(context, LinearLayout.VERTICAL), -2, -2, true);
        LinearLayout content = (LinearLayout) getContentView();
        content.setPadding(Views.dp(context, 8), Views.dp(context, 8), Views.dp(context, 8), Views.dp(context, 8));
        buttons = new ActionButtons(content, track, this::dismiss);
        PugpigAudioPlayer.getListener().onActionsPopupCreated(this);
    }

    @Override
    public MaterialButton getPlayNowButton() { return buttons.playNow; }

    @Override
    public MaterialButton getPlayNextButton() { return buttons.playNext; }

    @Override
    public MaterialButton getAddToQueueButton() { return buttons.addToQueue; }

    @Override
    public MaterialButton getGoToQueueButton() { return buttons.goToQueue; }
}
