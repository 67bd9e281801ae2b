// Stand-in for the audio player library (the real one can't be had): the actions offered for a track.
package com.altero.pugpigaudio.ui.actions;

import android.view.View;

import com.google.android.material.button.MaterialButton;

public interface AudioActions {
    View getContentView();
    MaterialButton getPlayNowButton();
    MaterialButton getPlayNextButton();
    MaterialButton getAddToQueueButton();
    MaterialButton getGoToQueueButton();
}
