package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.TimeZone;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows a feed's timeline. Display waits until both the downloaded feed content (isContentReady)
 * and the timeline page (isTimelineReady) are ready.
 */
public class FeedTimelineFragment extends TimelineFragment {
    public static final String TIMELINE_FEED_ID = "TIMELINE_FEED_ID";

    // Required content received so display timeline.
    private boolean isContentReady = false;
    // Last time the timeline was updated
    private JSONObject updateTimeInfo = new JSONObject();
    // Formatter for update time
    private DateFormat dateFormat;
    // Display flag to prevent responding to receiver events before onCreateView has been called
    private boolean hasCreatedView = false;

    // Timer used to set feed opened in FeedReference once displayed for 3 seconds
    private CountDownTimer setReadTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, timeline stays null and asyncDownload returns without downloading.
        timeline = (getArguments() != null) ? App.getTimelineByFeedIdSynchronously(getArguments().getString(TIMELINE_FEED_ID)) : null;

        // Request the download the actual content for the timeline with a timeout that's acceptible for the user if needed
        asyncDownload(true);

        // Re-download on application resume if the view has been created
        broadcastReceiverActions.put(AppBroadcastReceiver.Action.ApplicationForegrounded, new IRunnableWith<Bundle>() {
            public void run(Bundle info) {
                // Receivers are registered in onCreate, before any view exists. hasCreatedView
                // goes false again in onDestroyView, so events that arrive without a view are
                // ignored.
                if (!hasCreatedView) return; // Skip until a fragment has been created
                // Request the download the actual content for the timeline
                asyncDownload(true);
            }
        });

        // Reload web view on session expired
        broadcastReceiverActions.put(AppBroadcastReceiver.Action.SessionExpired, new IRunnableWith<Bundle>() {
            public void run(Bundle info) {
                if (!hasCreatedView) return; // Skip until a fragment has been created
                reloadWebView();
            }
        });

        // Set up default format for updates based on a 24 hour clock
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // HH is the 24-hour field. The literal 'Z' suffix is only accurate because the zone is
        // fixed to UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Until the first response, dateTime holds a Date object rather than the formatted string
        // that handleResponse writes.
        JSONUtils.put(updateTimeInfo, "dateTime", new Date());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Themed swipe to refresh
        swipeRefresh.setColorSchemeColors(App.getTheme().getTimeline_pull_to_refresh_icon_colour());
        swipeRefresh.setProgressBackgroundColorSchemeColor(App.getTheme().getTimeline_pull_to_refresh_background_colour());
        // Refresh on event
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set the progress UI to be visible
                swipeRefresh.setRefreshing(true);
                App.getAnalytics().trackTimelinePullToRefresh(timeline.getFeedId());
                asyncDownload(false);
            }
        });
        // Set last, so receiver events only act once super.onCreateView has built the views they
        // touch.
        hasCreatedView = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timeline!=null && !FeedReference.hasViewedFeed(timeline.getFeedId())) {
            // Timer for 3 seconds
            setReadTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long l) {
                }
                @Override
                public void onFinish() {
                    // If still displaying after 3 seconds, set feed as opened
                    FeedReference.setFeedViewed(timeline.getFeedId());
                }
            };
            setReadTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If feed still not marked as opened, don't set
        if (setReadTimer != null){
            setReadTimer.cancel();
            setReadTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasCreatedView = false;
    }

    protected void onRetryButtonClicked() {
        asyncDownload(true);
        String packageId = timeline.getFeedId();
        EditionLibrary library = App.getEditionLibrary();
        if (library.shouldDownload(packageId)) library.download(packageId);
        super.onRetryButtonClicked();
    }

    protected void showTimeline() {
        // Check we have the main content
        if (!isContentReady || !isTimelineReady) return;
        super.showTimeline();
        swipeRefresh.setEnabled(true);
    }

    // Request the download the actual content for the timeline and pass results to callback.
    private void asyncDownload(boolean limitWait) {
        if (timeline==null) return;
        ((FeedTimeline) timeline).downloadContent(limitWait ? new Timeout(2L) : Timeout.distantFuture, this::handleResponse);
    }

    // Handle callback to update javascript timeline
    private void handleResponse(Bundle info) {
        // This callback touches swipeRefresh and webView, so it must run on the main thread. Fail
        // fast otherwise.
        if (Looper.myLooper() != Looper.getMainLooper()) throw new AssertionError("Error: FeedTimeline response not handled on main thread.");
        String feedId = info.getString("FeedTimeline.FEED_ID");
        boolean contentChanged = info.getBoolean("FeedTimeline.DOWNLOAD_CONTENT_CHANGE");
        // A missing timestamp defaults to 0 and formats as the start of the epoch.
        Date responseDate = new Date(info.getLong("FeedTimeline.RESPONSE_TIMESTAMP", 0));
        App.getLog().i("Timeline updated: feedId:%s sent-%s changed-%s (%s)", feedId, isContentReady, contentChanged, dateFormat.format(responseDate));
        // Update javascript timeline with the latest update time (which may be the same as the last time).
        JSONUtils.put(updateTimeInfo, "dateTime", dateFormat.format(responseDate));

        // swipeRefresh is null before the view exists. A running spinner is what marks this
        // response as a pull to refresh.
        boolean refreshed = swipeRefresh != null && swipeRefresh.isRefreshing();
        // Set the progress UI to be invisible
        if (refreshed) swipeRefresh.setRefreshing(false);
        // Update javascript if the page has been completely loaded
        if (isPageReady) {
            String script = PugpigBridgeService.getUpdateScriptFor(FeedTimelineBridge.SCRIPT_UPDATE_TIME);
            webView.evaluateJavascript(script, null);
        }
        // Update the timeline, noting whether this came from a pull to refresh
        updateTimeline(refreshed ? "PullToRefresh" : null);

        // Call the timeline download full completion
        if (!isContentReady) {
            // Only the first response decides between showing the timeline and the error. Later
            // responses only refresh the time and the timeline.
            if (timeline.hasLoadedContent()) {
                isContentReady = true;
                showTimeline();
            } else {
                showError();
            }
        }
    }

    @Override
    protected TimelineBridge getTimelineBridge() {
        return new FeedTimelineBridge();
    }

    // Custom bridge for JS access via native script for a local timeline editions
    class FeedTimelineBridge extends TimelineBridge {
        protected static final String SCRIPT_UPDATE_TIME = "updateTime";
        // Called from the javascript to update time and date
        @JavascriptInterface
        public String updateTime() {
            // Returns the JSON object built in handleResponse, with a single dateTime key.
            return updateTimeInfo.toString();
        }
    }
}
