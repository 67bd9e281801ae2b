/*
 * Builds a pager where each page shows one feed's timeline. The constructor fills three parallel
 * lists (display titles, hidden flags and feed ids) from the given feed references, so one index
 * names the same feed in all three. getItem makes a fresh FeedTimelineFragment for a position,
 * passing that feed id and the shared timeline group as arguments. setPrimaryItem records the
 * fragment the pager currently treats as primary, for outside callers to use.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.fragment.FeedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;

import java.util.ArrayList;

/**
 * Use as base PagerAdapter to show a list of feeds.
 */
public class TimelinePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * These three lists grow together in the constructor and are never changed afterwards, so any
	 * position valid for getCount is valid for all of them.
	 */
	private final ArrayList<String> titles = new ArrayList<>();
	private final ArrayList<String> feedids = new ArrayList<>();
    private final ArrayList<Boolean> hidden = new ArrayList<>();
	private String timelineGroup = null;

    private static final int maxTitleLength = 30;

	public TimelineFragment activeFragment;

    public TimelinePagerAdapter(FragmentManager fm, ArrayList<FeedReference> timelines, String timelineGroup) {
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

		for (FeedReference timeline : timelines) {
		    String title = timeline.title;
		    // The draft prefix is added before the length check, so it counts toward the limit.
		    if (timeline.isDraft) {
		        title = "[Draft] " + title;
            }

            // Example: a 40-character title keeps its first 29 characters, trimmed of trailing
            // spaces, plus the ellipsis, giving at most 30.
            if (title.length() > maxTitleLength) {
		        // keep the title, ellipsis included, within maxTitleLength chars
                title = title.substring(0,maxTitleLength-1).trim() + "…";
            }
			titles.add(title);
            hidden.add(timeline.isHidden());
			feedids.add(timeline.identifier);
		}
		this.timelineGroup = timelineGroup;
	}
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
		// A new fragment is built on each call; the state adapter restores saved page state into
		// it.
		FeedTimelineFragment f = new FeedTimelineFragment();
		Bundle b = new Bundle();
		b.putString(FeedTimelineFragment.TIMELINE_FEED_ID, getFeedId(position));
		b.putString(TimelineFragment.TIMELINE_GROUP, this.timelineGroup);
		f.setArguments(b);
		return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

	public String getFeedId(int pos) {
		return feedids.get(pos);
	}

    public Boolean isHidden(int pos) {
        return hidden.get(pos);
    }

	/**
	 * Returns -1 when no page has that feed id.
	 */
	public int indexOfFeedId(String feedId) { return feedids.indexOf(feedId); }

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);

		// Called on every pager settle, so the field is only reassigned when the primary page
		// actually changes.
		if (this.activeFragment != object) {
			this.activeFragment = (TimelineFragment)object;
		}
	}

}
