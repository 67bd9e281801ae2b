/*
 * Checks adverts through Robolectric: a story opened from the news timeline gets an advert
 * container, and the news feed adds a banner to its timeline. Each test runs on the content server
 * and catalog that Base starts. Base.tabs() waits until the timeline web view exists and the news
 * feed holds n3.
 */
package com.altero.pugpigbolt.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdvertTest extends Base {

    /** Opening story n2 (with an ad unit) from the timeline shows the advert container, which hides when the load fails. */
    @Test
    public void storyAdvertHidesWhenLoadFails() throws Exception {
        // The story activity is only created here, not started, so the fragment callback below is
        // registered before any fragment view exists; index 1 is the timeline's second entry,
        // story n2.
        ActivityController<ContentActivity> story = Robolectric.buildActivity(ContentActivity.class, openStory(tabs(), 1)).create();
        int[] shown = {-1};
        // Records the container's visibility at the moment the fragment view is made, before any
        // ad load result; -1 would remain if no fragment view were created, and false leaves
        // nested fragments out.
        story.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                shown[0] = v.findViewById(R.id.advert_container).getVisibility();
            }
        }, false);
        // Starting, resuming and showing the activity lets the ad load run and fail.
        story.start().resume().visible();
        ViewGroup container = story.get().findViewById(R.id.advert_container);
        assertEquals(View.VISIBLE, shown[0]);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // Visible when made, then GONE, so the failed load is what hid it.
        assertEquals(View.GONE, container.getVisibility());
    }

    /** The news feed's ad unit category adds a banner to its timeline. */
    @Test
    public void feedAdUnitAddsBannerToTimeline() throws Exception {
        TabContainerActivity tabs = tabs();
        ViewGroup container = tabs.findViewById(R.id.timeline_advert_container);
        // The banner is added only after the feed loads, so this polls for up to 10 s rather than
        // checking at once.
        waitFor(() -> container.getChildCount() > 0);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(container.isShown());
    }
}
