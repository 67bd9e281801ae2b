// Stand-in for the audio player library (the real one can't be had): the buttons the popup and the
// bottom sheet share.
package com.altero.pugpigaudio.ui.actions;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

/** Play now, play next, add to queue and go to queue; each closes its window after acting. */
final class ActionButtons {
    final MaterialButton playNow, playNext, addToQueue, goToQueue;
    private final Runnable dismiss;

    ActionButtons(LinearLayout parent, PugpigAudioPlayer.Track track, Runnable dismiss) {
        this.dismiss = dismiss;
        Context context = parent.getContext();
        playNow = add(parent, () -> PugpigAudioPlayer.play(track));
        playNext = add(parent, () -> PugpigAudioPlayer.playNext(track));
        addToQueue = add(parent, () -> PugpigAudioPlayer.addToQueue(track));
        goToQueue = add(parent, () -> PugpigAudioPlayer.getListener().onOpenAudioPlayer(context));
    }

    MaterialButton add(LinearLayout parent, Runnable action) {
        MaterialButton button = new MaterialButton(parent.getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        button.setOnClickListener(v -> {
            action.run();
            dismiss.run();
        });
        parent.addView(button);
        return button;
    }
}
