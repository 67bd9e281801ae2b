/*
 * Shows a set of timeline feeds as swipeable pages of a view pager, with a tab bar of feed titles
 * kept in step with the pages. The arguments bundle picks one of three feed sources: a feed string
 * parsed directly, the observed catalog feed cut to one feed id, or the catalog feed cut to the
 * authorised, ordered feeds of a group. Each feed list goes through setActiveFeeds, which builds
 * the pager adapter, applies the first feed's theme, builds the tabs and then reselects the feed
 * id saved in shared preferences for the group. Tab taps are reported to analytics, while
 * selections made by code detach the tab listener so none is reported. The selected feed id is
 * written back on pause and when instance state is saved, and error or loading views are shown
 * while no feeds are available.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigaudio.util.RunnableWith;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBinding;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.util.TimelineLoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimelineGroupFragment extends Fragment {
    private TimelineLoadingMaskHelper loadingMaskHelper;
    /**
     * Feeds currently shown, one per pager page and tab in the same order; replaced as a whole by
     * setActiveFeeds and empty until the first list arrives.
     */
    private List<FeedReference> activeFeeds = new ArrayList<>();
    /**
     * Theme of the feed last made active; updateTab reads its font colours, so it must be set
     * before any tab with a title view is styled.
     */
    private FeedReference.FeedTheme feedTheme;

    private FragmentTimelinegroupBinding binding;

    /**
     * Run near the start of each onCreateView, right after the binding is inflated; every factory
     * sets it.
     */
    private Runnable onCreateViewListener;
    /**
     * Told of each feed that becomes active; only the group factory sets it, so it can be null.
     */
    private RunnableWith<FeedReference> onActiveFeedChanged;
    // The pager's listener for the current feeds, removed when the feeds change.
    private androidx.viewpager.widget.ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Group name used in the preference key and in analytics screen ids; after onCreateView it is
     * never null and falls back to an empty string.
     */
    private String group;
    /**
     * When non-null, a feed string parsed directly instead of observing the catalog; it takes
     * precedence over dynamicFeedId and group.
     */
    private String dynamic;
    private String dynamicFeedId;

    private static final String GROUP = "TIMELINE_GROUP";
    private static final String DYNAMIC = "TIMELINE_DYNAMIC";
    private static final String DYNAMIC_FEED_ID = "TIMELINE_FEEDID";
    /**
     * Prefix of the per-group shared preference key that holds the selected feed id.
     */
    private static final String STATE_SELECTED_FEED_ID = "TGF_SELECTED_FEEDID";

    /**
     * Each factory puts exactly one of the three keys in the arguments, and that key decides how
     * onCreateView finds its feeds; the callbacks are kept only in fields, not in the bundle.
     */
    public static TimelineGroupFragment create(String group, Runnable mountingCallback, RunnableWith<FeedReference> onActiveFeedChanged) {
        TimelineGroupFragment fragment = new TimelineGroupFragment();
        Bundle args = new Bundle();
        args.putString(GROUP, group);
        fragment.setArguments(args);
        fragment.setOnCreateViewListener(mountingCallback);
        fragment.setOnActiveFeedChanged(onActiveFeedChanged);
        return fragment;
    }

    public static TimelineGroupFragment createDynamic(String dynamic, Runnable mountingCallback) {
        TimelineGroupFragment fragment = new TimelineGroupFragment();
        Bundle args = new Bundle();
        args.putString(DYNAMIC, dynamic);
        fragment.setArguments(args);
        fragment.setOnCreateViewListener(mountingCallback);
        return fragment;
    }

    public static TimelineGroupFragment createForFeedId(String feed_id, Runnable mountingCallback) {
        TimelineGroupFragment fragment = new TimelineGroupFragment();
        Bundle args = new Bundle();
        args.putString(DYNAMIC_FEED_ID, feed_id);
        fragment.setArguments(args);
        fragment.setOnCreateViewListener(mountingCallback);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_timelinegroup, container, false);
        binding.setTheme(App.getTheme());

        // Runs after inflation but before any feeds are loaded into the pager.
        if (onCreateViewListener != null) {
            onCreateViewListener.run();
        }

        // Saved state takes precedence over the arguments; both are written with the same keys, so
        // either bundle can be read below.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // With no bundle or no group key, group becomes an empty string, so the preference key
        // then ends in a bare underscore.
        group = savedInstanceState != null ? savedInstanceState.getString(GROUP) : "";
        if (group == null) {
            group = "";
        }

        dynamic = savedInstanceState != null ? savedInstanceState.getString(DYNAMIC) : null;
        dynamicFeedId = savedInstanceState != null ? savedInstanceState.getString(DYNAMIC_FEED_ID) : null;

        // The loading mask keeps animating until setActiveFeeds gets a non-empty list or showError
        // runs.
        loadingMaskHelper = new TimelineLoadingMaskHelper(binding.loadingIndicator, App.getTheme().getTimeline_backgroundColour());
        loadingMaskHelper.startAnimating();

        if (dynamic != null)        setActiveFeeds(FeedReference.feedFromString(App.getConfig().timeLinesURL, dynamic));
        else {
            // Observed with the view lifecycle owner, so updates stop when the view is destroyed,
            // and each new catalog state reruns the filtering below.
            App.getCatalogFeed().getState().observe(getViewLifecycleOwner(),feedResult -> {
                // With a feed id, the catalog is cut to that one feed and then to authorised
                // feeds; otherwise it is cut to the group's ordered authorised feeds.
                FeedResult filteredFeed = (dynamicFeedId != null) ? feedResult.filteredById(dynamicFeedId).filteredByAuthorisedFeeds() :
                        feedResult.filteredByAuthorisedOrderedFeedsForGroup(group);
            // fold calls the first function with the feed list and the second with a state name
            // string; both return null because the result is not used.
            filteredFeed.fold(feeds -> {
                setActiveFeeds(new ArrayList<>(feeds));
                return null;
            },(String state) -> {
                // States are matched by fully qualified name; LOADING restarts the mask and hides
                // any error view, so a retry shows progress again.
                switch (state) {
                    case "com.altero.pugpigbolt.domain.FeedResult.LOADING":
                        loadingMaskHelper.startAnimating();
                        binding.timelinegroupError.setVisibility(View.GONE);
                        break;
                    case "com.altero.pugpigbolt.domain.FeedResult.NO_TIMELINES":
                        showFeedError(StringUtils.getLocalisableString(R.string.timeline_loading_error_notimelines));
                        break;
                    case "com.altero.pugpigbolt.domain.FeedResult.NO_AUTHORISED_TIMELINES":
                        // With third-party auth enabled, its subscription message is used; an
                        // empty one falls back to the generic no-authorised-timelines text.
                        String noAccessMessage = App.getAuth().isThirdPartyEnabled()?
                                App.getAuth().subscriptionMessage():"";
                        if (TextUtils.isEmpty(noAccessMessage)) {
                            noAccessMessage = StringUtils.getLocalisableString(R.string.timeline_loading_error_noauthorisedtimelines);
                        }
                        showFeedError(noAccessMessage);
                        break;
                    // Any other state shows the error; when online the message is null, so
                    // showError hides the message line and only the title and retry button remain.
                    default:
                        showFeedError(App.getDevice().isConnected() ?
                                null: StringUtils.getLocalisableString(R.string.not_online_message));
                        break;
                }
                return null;
            });
        });
        }

        return binding.getRoot();
    }

    /**
     * On a non-empty list, rebuilds in a fixed order: the pager adapter first because the tab bar
     * reads titles from it, then the first feed's theme because updateTab needs feedTheme, then
     * the tabs, and last the saved selection, which needs the tabs to exist.
     */
    private void setActiveFeeds(ArrayList<FeedReference> feeds) {
        activeFeeds = feeds;
        if (!activeFeeds.isEmpty()) {
            loadingMaskHelper.stopAnimating();
            binding.timelinegroupError.setVisibility(View.GONE);

            configureTimelinePager(feeds, group);

            onActiveFeedChanged(activeFeeds.get(0));
            configureTabBar();
            restorePersistentState();
        } else if (!App.getCatalogFeed().getSynchronousState()
                .filteredByAuthorisedFeedsForGroup(group)
                .fold(feed -> feed,state -> new ArrayList<>()).isEmpty()) {
            // Reached when the filtered list is empty but the catalog, read synchronously, still
            // holds authorised feeds for the group; non-feed states fold to an empty list, and if
            // that list is empty too nothing here changes the view.
            String noAccessMessageOffline = App.getAuth().isThirdPartyEnabled()?
                    App.getAuth().subscriptionMessage():null;
            if (TextUtils.isEmpty(noAccessMessageOffline)) {
                noAccessMessageOffline = StringUtils.getLocalisableString(R.string.timeline_loading_error_notimelines);
            }
            showError(StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_title),
                    noAccessMessageOffline,
                    StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry),
                    v -> {
                        // Retry only asks the catalog to update when online; the observer in
                        // onCreateView then handles the new state.
                        if (App.getDevice().isConnected()) {
                            App.getCatalogFeed().update();
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a mask helper, its animation resumes; otherwise the selected tab is scrolled into
        // view, posted so it runs after pending layout.
        if (loadingMaskHelper != null) {
            loadingMaskHelper.resume();
        } else {
            // force a specific scroll position on the tabbar once posted to the UI queue
            final int sel = binding.tabbar.getSelectedTabPosition();
            if (sel != TabLayout.Tab.INVALID_POSITION) {
                final TabLayout.Tab selectedTab = binding.tabbar.getTabAt(sel);
                if (selectedTab != null) {
                    binding.tabbar.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.tabbar.setScrollPosition(selectedTab.getPosition(), 0f, true);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here means the chosen feed is kept whenever the fragment pauses, even when no
        // instance state is saved.
        if (loadingMaskHelper != null) {
            loadingMaskHelper.pause();
        }

        savePersistentState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is made again.
        outState.putString(GROUP, group);
        outState.putString(DYNAMIC, dynamic);
        outState.putString(DYNAMIC_FEED_ID, dynamicFeedId);

        savePersistentState();
    }

    /**
     * Delegates to the page the adapter reports as active; does nothing before the pager has an
     * adapter or an active page.
     */
    public void scrollToTop() {
        TimelinePagerAdapter adapter = (TimelinePagerAdapter)binding.viewpager.getAdapter();
        if (adapter != null && adapter.activeFragment != null) {
            adapter.activeFragment.scrollToTop();
        }
    }

    /**
     * Returns false, not true, when there is no adapter or active page yet.
     */
    public boolean isScrolledToTop() {
        TimelinePagerAdapter adapter = (TimelinePagerAdapter)binding.viewpager.getAdapter();
        if (adapter != null && adapter.activeFragment != null) {
            return adapter.activeFragment.getScrollYPosition() == 0;
        }
        return false;
    }

    public void goToPage(int page) {
        final PagerAdapter adapter = binding.viewpager.getAdapter();
        // Out-of-range pages are ignored: with three pages, 3 and -1 both return without moving.
        if (adapter == null || adapter.getCount() <= page || page < 0) {
            return;
        }
        binding.viewpager.setCurrentItem(page, true);
    }

    // selected feed persistent state

    public static void setActiveFeedForGroup(String group, String feedId) {
        // Stores the feed id under the per-group key, e.g. group news gives
        // TGF_SELECTED_FEEDID_news; being static, it can be called without an instance, and
        // restorePersistentState reads the value back; apply writes to disk asynchronously.
        App.getSharedPreferences()
                .edit()
                .putString(STATE_SELECTED_FEED_ID + "_" + group, feedId)
                .apply();
    }

    private void savePersistentState() {


        // With no tab selected (the catalog still loading), the stored feed is kept.
        final int sel = binding.tabbar.getSelectedTabPosition();
        if (sel == TabLayout.Tab.INVALID_POSITION) return;
        // A tab is selected only after configureTabBar, which runs after the adapter is set, so
        // the adapter is present when this line is reached.
        final String selectedFeedId = ((TimelinePagerAdapter) binding.viewpager.getAdapter()).getFeedId(sel);
        setActiveFeedForGroup(group, selectedFeedId);
    }

    private void restorePersistentState() {
        // A missing preference gives null; if the index is outside the tab range, getTabAt returns
        // null and the default first-tab selection stays.
        final String selectedFeedId = App.getSharedPreferences().getString(STATE_SELECTED_FEED_ID + "_" + group, null);
        final int sel = ((TimelinePagerAdapter) binding.viewpager.getAdapter()).indexOfFeedId(selectedFeedId);
        
        final TabLayout.Tab selectedTab = binding.tabbar.getTabAt(sel);
        if (selectedTab != null) {
            // Selected by code, so nothing is reported to analytics; selectTab inside also moves
            // the pager to the saved page.
            selectTabWithoutAnalyticsEvent(selectedTab);

            // force the active tab scroll position
            // Posted so the scroll runs after layout, once tab widths are known.
            binding.tabbar.post(new Runnable() {
                @Override
                public void run() {
                    binding.tabbar.setScrollPosition(selectedTab.getPosition(), 0f, true);
                }
            });
        }
    }

    /**
     * Every catalog error uses the same title and a retry button that updates the catalog only
     * when online.
     */
    private void showFeedError(String message) {
        showError(StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_title), message,
                StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry), view -> {
                    if (App.getDevice().isConnected()) {
                        App.getCatalogFeed().update();
                    }
                });
    }

    /**
     * An empty title, message or button text hides that view with INVISIBLE, which keeps its
     * space; the error view is themed on each call and faded in, and the loading mask is stopped.
     */
    private void showError(String title, String message, String buttonTitle, View.OnClickListener buttonCallback) {
        LoadingErrorViewHelper errorHelper = new LoadingErrorViewHelper(binding.timelinegroupError);

        errorHelper.title.setTextColor(App.getTheme().getTimeline_error_intro_text_colour());
        errorHelper.message.setTextColor(App.getTheme().getTimeline_error_description_text_colour());
        errorHelper.retryButton.setTextColor(App.getTheme().getTimeline_error_retry_button_tint_colour());
        errorHelper.retryButton.setBackgroundTintList(ColorStateList.valueOf(App.getTheme().getTimeline_error_retry_button_background_colour()));

        if (!TextUtils.isEmpty(title)) {
            errorHelper.title.setText(title);
        } else {
            errorHelper.title.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(message)) {
            errorHelper.message.setText(message);
        } else {
            errorHelper.message.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(buttonTitle) && buttonCallback != null) {
            errorHelper.retryButton.setText(buttonTitle);
            errorHelper.retryButton.setOnClickListener(buttonCallback);
        } else {
            errorHelper.retryButton.setVisibility(View.INVISIBLE);
        }
        errorHelper.fadeIn();
        loadingMaskHelper.stopAnimating();
    }

    private void configureTimelinePager(ArrayList<FeedReference> feeds, String group) {
        // A new adapter is built for each feed list, using the child fragment manager so the pages
        // belong to this fragment.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager(), feeds, group);
        // Keeps one page on each side of the current page alive.
        binding.viewpager.setOffscreenPageLimit(1);
        binding.viewpager.setAdapter(adapter);
        // Swipe callbacks index the captured feeds list by page position to report forward and
        // backward swipes with group-scoped screen names.
        binding.viewpager.setSwipeListener(new ViewPager.SwipeListener() {
            @Override
            public void onPageSwipeLeft(int from, int to) {
                final FeedReference fromFeed = feeds.get(from);
                final FeedReference toFeed = feeds.get(to);
                final String startPageId = TimelineFragment.getAnalyticsScreenName(TimelineGroupFragment.this.group, fromFeed.identifier);
                final String endPageId = TimelineFragment.getAnalyticsScreenName(TimelineGroupFragment.this.group, toFeed.identifier);
                App.getAnalytics().trackSwipeForward(startPageId, endPageId, fromFeed.identifier, null, null);
            }

            @Override
            public void onPageSwipeRight(int from, int to) {
                final FeedReference fromFeed = feeds.get(from);
                final FeedReference toFeed = feeds.get(to);
                final String startPageId = TimelineFragment.getAnalyticsScreenName(TimelineGroupFragment.this.group, fromFeed.identifier);
                final String endPageId = TimelineFragment.getAnalyticsScreenName(TimelineGroupFragment.this.group, toFeed.identifier);
                App.getAnalytics().trackSwipeBackward(startPageId, endPageId, fromFeed.identifier, null, null);
            }
        });
        // With only one feed there is no page to swipe to, so paging is turned off.
        if (feeds.size() == 1) {
            binding.viewpager.setScrollingEnabled(false);
        }
        // The previous listener holds the old feeds list, so it is removed before the new one is
        // added; otherwise old positions would index the wrong list.
        binding.viewpager.removeOnPageChangeListener(onPageChangeListener);
        binding.viewpager.addOnPageChangeListener(onPageChangeListener = new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Any page change, by swipe or by code, makes that feed active; the tab is moved
                // only when it differs, which stops selectTab and this listener from calling each
                // other again.
                onActiveFeedChanged(feeds.get(position));
                if (binding.tabbar.getSelectedTabPosition() != position) {
                    selectTabWithoutAnalyticsEvent(binding.tabbar.getTabAt(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void configureTabBar() {
        // Clearing first keeps tabs one-to-one with pages when the feeds are replaced.
        binding.tabbar.removeAllTabs();

        TimelinePagerAdapter adapter = (TimelinePagerAdapter)binding.viewpager.getAdapter();
        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            final TabLayout.Tab item = binding.tabbar.newTab();

            final TextView titleTextView = new TextView(App.getContext());
            titleTextView.setText(adapter.getPageTitle(i));
            titleTextView.setMaxLines(1);
            titleTextView.setSingleLine(true);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setGravity(4);
            item.setCustomView(titleTextView);

            // Styled with feedTheme, which onActiveFeedChanged set before this method runs.
            updateTab(item, item.isSelected());

            // A hidden feed keeps a tab whose view is gone, so tab positions still match page
            // positions.
            if (adapter.isHidden(i)) {
                item.view.setVisibility(View.GONE);
            }
            binding.tabbar.addTab(item);
        }

        // show or hide tab bar depending on active feed count
        if (activeFeeds.size() > 1) {
            // The tab bar shows only with more than one feed; the action bar elevation is then
            // zero, and otherwise it is set back to the toolbar elevation.
            binding.tabbar.setVisibility(View.VISIBLE);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0.0f);
        } else {
            binding.tabbar.setVisibility(View.GONE);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        }

        // set event listener for when a tab is selected
        binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);
        // Removed before adding so repeated configuration leaves a single registration.
        binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
    }

    private void selectTabWithoutAnalyticsEvent(TabLayout.Tab tab) {

        // Detached so tab.select() fires neither analytics nor onTabUnselected, which is why the
        // old tab is restyled by hand below.
        binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);

        final int sel = binding.tabbar.getSelectedTabPosition();
        if (sel != TabLayout.Tab.INVALID_POSITION) {
            updateTab(binding.tabbar.getTabAt(sel), false);
        }

        tab.select();
        // With the listener detached, select() alone neither styles the tab nor moves the pager,
        // so selectTab does both.
        selectTab(tab);

        // reassign analytics event listener
        binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
    }

    private void selectTab(TabLayout.Tab tab) {
        updateTab(tab, true);
        // Moving the pager triggers onPageSelected, which makes the feed active; the tab is
        // already selected by then, so the tab is not selected a second time.
        binding.viewpager.setCurrentItem(tab.getPosition());
    }

    private void updateTab(TabLayout.Tab tab, boolean selected) {
        // change tab icon
        Drawable tabIcon = tab.getIcon();
        // Tinted with SRC_ATOP, so the colour is drawn only over the icon's own opaque pixels and
        // keeps its shape.
        if (tabIcon != null) {
            tabIcon.clearColorFilter();
            if (selected) {
                tabIcon.setColorFilter(App.getTheme().getTimeline_tabbar_selectedTintColour(), PorterDuff.Mode.SRC_ATOP);
            } else {
                tabIcon.setColorFilter(App.getTheme().getTimeline_tabbar_tintColour(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // change tab text
        TextView tabTitle = null;

        if (tab.getCustomView() != null) {
            tabTitle = ((TextView) tab.getCustomView());
        }
        if (tabTitle != null) {
            if (selected) {
                // Colours come from the active feed's theme and typefaces and font styles from the
                // app theme, so switching feeds changes only the tab colours.
                tabTitle.setTextColor(feedTheme.getTimelinepicker_selected_font_colour());
                tabTitle.setTypeface(App.getTheme().getTimelinepicker_selected_font());

                App.getTheme().timelinepicker_selected_fontstyle.transform(tabTitle);
                App.getTheme().timelinepicker_selected_fontstyle.apply(tabTitle, 14);
            } else {
                tabTitle.setTextColor(feedTheme.getTimelinepicker_font_colour());
                tabTitle.setTypeface(App.getTheme().getTimelinepicker_font());

                App.getTheme().timelinepicker_fontstyle.transform(tabTitle);
                App.getTheme().timelinepicker_fontstyle.apply(tabTitle, 14);
            }
        }
    }

    private void onActiveFeedChanged(FeedReference feed) {
        // Each feed switch repaints the tab bar indicator, text colours and background from that
        // feed's theme.
        feedTheme = feed.getTheme();

        // update timelinepicker theme
        binding.tabbar.setSelectedTabIndicatorColor(feedTheme.getTimelinepicker_tintColour());
        binding.tabbar.setTabTextColors(feedTheme.getTimelinepicker_font_colour(), feedTheme.getTimelinepicker_selected_font_colour());
        binding.tabbar.setBackgroundColor(feedTheme.getTimelinePickerBackgroundColour());

        // inform listeners the active feed has changed
        if (onActiveFeedChanged != null) {
            onActiveFeedChanged.run(feed);
        }
    }

    /**
     * Only selections not made by code reach this listener, because selectTabWithoutAnalyticsEvent
     * detaches it first.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener  = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Read before selectTab moves the pager, so it is the page being left.
            final int previousFeedTab = binding.viewpager.getCurrentItem();

            selectTab(tab);

            final TimelinePagerAdapter adapter = (TimelinePagerAdapter)binding.viewpager.getAdapter();
            final String nextFeedId = adapter.getFeedId(tab.getPosition());
            // Screen ids have the form /t/group/feed, e.g. group news and feed sport give
            // /t/news/sport.
            final String nextScreenId = String.format(Locale.US, "/t/%s/%s", group, nextFeedId);
            final String currentFeedId = adapter.getFeedId(previousFeedTab);
            final String currentScreenId = String.format(Locale.US, "/t/%s/%s", group, currentFeedId);

            App.getAnalytics().trackTimelinePickerTapped(nextScreenId, nextFeedId, currentScreenId, currentFeedId);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Restyles the tab being left; for selections made by code this is done in
            // selectTabWithoutAnalyticsEvent instead.
            updateTab(tab, false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the already selected tab scrolls its timeline to the top.
            scrollToTop();
        }
    };

    public void setOnCreateViewListener(Runnable runnable) {
        onCreateViewListener = runnable;
    }

    public void setOnActiveFeedChanged(RunnableWith<FeedReference> runnable) { onActiveFeedChanged = runnable; }
}
