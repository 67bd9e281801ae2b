/*
 * Hosts the paywall fragment that the app's paywall manager builds for one story. The story
 * travels as its augmented JSON string in an intent extra and is rebuilt with the Story
 * constructor. The screen is a bare container that the fragment fills. closeActivity lets callers
 * end the screen.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;

/**
 * Shows the paywall of a locked story.
 */
public class PaywallActivity extends AppCompatActivity {
    private static final String STORY_JSON = "STORY_JSON";

    public static void start(Activity activity, Story story) {
        Intent intent = new Intent(activity, PaywallActivity.class);
        // Serialised to a string so the story can travel as a plain intent extra.
        intent.putExtra(STORY_JSON, story.getAugmentedStoryJsonObject().toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.ui_container);
        setContentView(container);
        // Replaced also after a recreation, as the paywall fragment holds its story only in a field.
        Story story = new Story(getIntent().getStringExtra(STORY_JSON));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ui_container, App.getPaywallManager().getFragment(story))
                .commit();
    }

    /**
     * Public, so code that holds this activity can close it.
     */
    public void closeActivity() {
        finish();
    }
}
