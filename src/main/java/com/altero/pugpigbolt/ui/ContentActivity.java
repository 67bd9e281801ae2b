package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;

/**
 * The story screen: a ContentFragment under an app bar that shows the story's title in its
 * feed's toolbar colours.
 */
public class ContentActivity extends AppCompatActivity {
    private AppBarLayout appbar;
    private Toolbar toolbar;
    private Story story;

    /**
     * Opens a story (its JSON as the timeline page gives it); screenName is the analytics screen
     * it was opened from.
     */
    public static void start(Activity activity, String screenName, String storyJson) {
        Intent intent = new Intent(activity, ContentActivity.class);
        intent.putExtra(ContentFragment.STORY_JSON, storyJson);
        intent.putExtra(ContentFragment.FEED_ID, new Story(storyJson).getFeedId());
        intent.putExtra(ContentFragment.SOURCE_SCREEN, screenName);
        activity.startActivity(intent);
    }

    /**
     * Opens a page by URL, e.g. from a deep link; the story is looked up by that URL.
     */
    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(ContentFragment.URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoltTheme theme = App.getTheme();
        toolbar = ActionBarHelper.setContentViewWithToolbar(this, "", null, theme.getTimeline_tabbar_tintColour(), theme.getTimeline_tabbar_backgroundColour());
        appbar = findViewById(R.id.ui_appbar);

        if (savedInstanceState == null && getIntent().getExtras() != null) {
            showContent(getIntent().getExtras(), false);
        }
    }

    public AppBarLayout getAppbar() {
        return appbar;
    }

    public void showToolbar(boolean show, boolean animate) {
        appbar.setExpanded(show, animate);
    }

    /**
     * The story on screen (null when unknown): its title, and its feed's toolbar colours.
     */
    public void setStory(Story story) {
        this.story = story;
        getSupportActionBar().setTitle(story != null ? story.getTitle() : "");
        if (story != null) {
            App.getCatalogFeed().getFeedByFeedId(story.getFeedId(), feed -> {
                if (feed != null) {
                    runOnUiThread(() -> ActionBarHelper.colourToolbar(this, toolbar,
                            feed.getTheme().getToolbarTintColour(), feed.getTheme().getToolbarBackgroundColour()));
                }
            });
        }
    }

    /**
     * Shows the story of the current story's timeline that has this URL in place of the current
     * one (back returns); false when no story there has it.
     */
    public boolean navigateToUrl(String url) {
        Timeline timeline = story != null ? App.getTimelineByFeedIdSynchronously(story.getFeedId()) : null;
        if (timeline == null || url == null) return false;
        String target = App.getURLWriter().sourceURL(url.split("#")[0]);
        for (Story other : timeline.getStories()) {
            if (target.equals(other.getAbsoluteUrl())) {
                Bundle args = new Bundle();
                args.putString(ContentFragment.STORY_JSON, other.getAugmentedStoryJsonObject().toString());
                args.putString(ContentFragment.FEED_ID, other.getFeedId());
                args.putString(ContentFragment.SOURCE_SCREEN, getIntent().getStringExtra(ContentFragment.SOURCE_SCREEN));
                showContent(args, true);
                return true;
            }
        }
        return false;
    }

    private void showContent(Bundle args, boolean addToBackStack) {
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.ui_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        appbar.setExpanded(true, false);
    }
}
