/*
 * Shows the audio library's AudioPlayerFragment as the whole screen.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;

/**
 * Hosts the audio library's full player.
 */
public class AudioPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AudioPlayerFragment()).commit();
        }
    }
}
