/*
 * Hosts a web-based story timeline in a WebView and connects it to the app's story, saved-story,
 * paywall, audio, sharing and analytics services. onCreate reads the timeline group argument and
 * registers broadcast and auth listeners. onCreateView then styles the error view, starts the
 * loading mask and, when a timeline is set, configures the WebView. That setup adds the JavaScript
 * interfaces "pugpigBridgeService" and "bridge" and loads the timeline page. The page reports
 * readiness through timelineIsReady, which sets isTimelineReady and stops the mask. A 10-second
 * watchdog, armed once per load, shows the error view if that report never comes. Broadcasts and
 * auth changes push update scripts into the page so it can re-query the TimelineBridge methods of
 * the same name.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.Category;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.util.ScreenType;
import com.altero.pugpigbolt.ui.util.TimelineLoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.AudioUtil;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses can change the screen type, analytics name, bridge object and reload behaviour
 * through the protected members. Most work is skipped while timeline is null.
 */
public class TimelineFragment extends Fragment {


    /**
     * Argument key for the timeline group, read in onCreate.
     */
    public static final String TIMELINE_GROUP = "TIMELINE_GROUP";

    /**
     * Stays null unless assigned elsewhere. initTimeline and setAdvert do nothing while it is
     * null, but the bridge methods and reloadWebView dereference it directly.
     */
    protected Timeline timeline = null;

    private ViewGroup adContainerView = null;
    private LoadingErrorViewHelper errorViewHelper = null;


    /**
     * Used only to build the analytics screen name, where null or empty becomes "UNKNOWN".
     */
    protected String timelineGroup = null;

    protected WebView webView = null;

    /**
     * Set on the first onPageFinished of a load. It keeps the watchdog from being posted more than
     * once per load.
     */
    protected boolean isPageReady = false;
    /**
     * Set only when the page calls timelineIsReady. The watchdog and onWebViewReceivedError check
     * it before showing the error.
     */
    protected boolean isTimelineReady = false;

    /**
     * Set once the message listener has been injected into the current page.
     */
    private boolean didAddBridge = false;

    private ShareStory shareHelper = new ShareStory();

    private LegacyTimelineBridge legacyBridge;

    private AppBroadcastReceiver broadcastReceiver;

    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Filled in onCreate before the receiver is registered, so both actions are in the map at
     * registration.
     */
    protected HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> broadcastReceiverActions = new HashMap<>();
    private TimelineLoadingMaskHelper loadingMaskHelper;

    /**
     * Watchdog delay in milliseconds, so the page has 10 seconds after onPageFinished to report
     * readiness.
     */
    private static final int timelineGuardTimeout = 10000;
    /**
     * Holds the last posted watchdog so reloadWebView can cancel it with removeCallbacks.
     */
    private Runnable watchdog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // When there are no arguments, timelineGroup stays null and analytics reports the group as
        // "UNKNOWN".
        timelineGroup = getArguments() != null ? getArguments().getString(TIMELINE_GROUP) : null;

        broadcastReceiverActions.put(AppBroadcastReceiver.Action.StoryMarkedRead, (extras) -> updateTimelineReadStories() );
        broadcastReceiverActions.put(AppBroadcastReceiver.Action.SavedTimelineUpdated, (extras) -> updateTimelineSavedStories() );

        // The receiver is kept so onDestroy can unregister it.
        broadcastReceiver = AppBroadcastReceiver.register(App.getContext(), broadcastReceiverActions);

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup frag = (ViewGroup) inflater.inflate(R.layout.fragment_timeline, container, false);

        webView = frag.findViewById(R.id.timeline_webview);

        swipeRefresh = frag.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh starts disabled, and nothing in this class enables it.
        swipeRefresh.setEnabled(false);

        adContainerView = frag.findViewById(R.id.timeline_advert_container);

        // The error view's title, message and retry button are styled from the app theme. The
        // message text is set later in showError, depending on connectivity.
        errorViewHelper = new LoadingErrorViewHelper(frag.findViewById(R.id.timeline_error));
        errorViewHelper.title.setTextColor(App.getTheme().getTimeline_error_intro_text_colour());
        errorViewHelper.title.setTypeface(App.getTheme().getTimeline_error_intro_font());
        errorViewHelper.title.setText(StringUtils.getLocalisableString(R.string.timeline_loading_error_title));

        errorViewHelper.message.setTextColor(App.getTheme().getTimeline_error_description_text_colour());
        errorViewHelper.message.setTypeface(App.getTheme().getTimeline_error_description_font());

        errorViewHelper.retryButton.setTextColor(App.getTheme().getTimeline_error_retry_button_tint_colour());
        errorViewHelper.retryButton.setBackgroundTintList(ColorStateList.valueOf(App.getTheme().getTimeline_error_retry_button_background_colour()));
        errorViewHelper.retryButton.setOnClickListener(v -> onRetryButtonClicked());
        errorViewHelper.retryButton.setText(StringUtils.getLocalisableString(R.string.timeline_loading_error_retry));
        errorViewHelper.retryButton.setTypeface(App.getTheme().getTimeline_error_retry_button_font());

        loadingMaskHelper = new TimelineLoadingMaskHelper(frag.findViewById(R.id.loading_indicator), App.getTheme().getTimeline_backgroundColour());
        // The mask animates from view creation until showTimeline or showError stops it.
        loadingMaskHelper.startAnimating();

        initTimeline();

        // Keyed by hashCode() so onDestroy can remove the same listener. Each auth change
        // evaluates the update scripts for the two names matching TimelineBridge's
        // authorisationStatus and issueAuthorisationStatus methods.
        App.getAuth().addOnAuthChanged(hashCode(), status-> {
            webView.evaluateJavascript(
                    PugpigBridgeService.getUpdateScriptFor(
                            "authorisationStatus"), null);

            webView.evaluateJavascript(
                    PugpigBridgeService.getUpdateScriptFor(
                            "issueAuthorisationStatus"), null);

        });

        return frag;
    }



    @Override
    public void onPause() {
        super.onPause();

        // webView and loadingMaskHelper are null until onCreateView has run, so both are checked.
        if (webView != null)
            webView.onPause();

        if (loadingMaskHelper != null)
            loadingMaskHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The feed id is passed only when a timeline is set, and the screen name then takes the
        // form /t/group/feed.
        App.getAnalytics().setScreen(getActivity(), getAnalyticsScreenName(), timeline != null ? timeline.getFeedId() : null, null);

       if (webView != null)
            webView.onResume();
       if (loadingMaskHelper != null)
            loadingMaskHelper.resume();
    }

    @Override
    public void onDestroy() {
        // Unregistered here, as it was registered in onCreate: a view made again for the same
        // fragment still gets read and saved updates.
        if (broadcastReceiver != null)
            broadcastReceiver.unregister();
        super.onDestroy();

        // Uses the same hashCode() key passed to addOnAuthChanged in onCreateView.
        App.getAuth().removeOnAuthChanged(hashCode());
    }

    protected String getTitle() {
        // Empty title when no timeline is set. It is passed to WebViewHelper.configureWebView.
        return timeline != null ? timeline.getTitle() : "";
    }

    protected String getType() {
        return ScreenType.Timeline.name();
    }

    /**
     * Gives "/Timeline" for this class, or the subclass's getType result with a leading slash. It
     * is used for analytics events and for opening stories.
     */
    private String getScreenName() {
        return "/" + getType();
    }

    protected String getAnalyticsScreenName() {
        return getAnalyticsScreenName(timelineGroup, timeline != null ? timeline.getFeedId() : null);
    }

    /**
     * Empty or null parts become "UNKNOWN". For example, group "news" and feed null give
     * "/t/news/UNKNOWN". Locale.US keeps the format independent of the device locale.
     */
    protected static String getAnalyticsScreenName(String timelineGroup, String feedId) {
        timelineGroup = (!TextUtils.isEmpty(timelineGroup) ? timelineGroup : "UNKNOWN");
        feedId = (!TextUtils.isEmpty(feedId) ? feedId : "UNKNOWN");
        return String.format(Locale.US, "/t/%s/%s", timelineGroup, feedId);
    }

    public void scrollToTop() {
        // webView is not checked here, so this must only be called after onCreateView.
        webView.scrollTo(0,0);
    }


    public int getScrollYPosition() {
        // Returns -1 when there is no view yet.
        return webView != null ? webView.getScrollY() : -1;
    }

    /**
     * Clearing all three flags is what lets the next load inject the message listener again and
     * re-arm the watchdog. Without it a retry could never show the error again. The previous
     * load's watchdog is cancelled, so it cannot show the error during this load.
     */
    protected void reloadWebView() {
        isPageReady = false;
        isTimelineReady = false;
        didAddBridge = false;
        webView.removeCallbacks(watchdog);

        errorViewHelper.hide();
        loadingMaskHelper.startAnimating();

        // The page URL from App is passed through the timeline's URL rewriter, so timeline must be
        // non-null here.
        webView.loadUrl(timeline.getUrlRewriter().noxyURL(App.getBoltTimelineHtmlUrl()));
    }



    private void initTimeline() {
        if (timeline != null) {
            WebViewHelper.configureWebView(getActivity(), webView, getTitle(), false);

            // The legacy bridge must exist before the bridge interface below is registered,
            // because that call passes the field.
            initLegacyBridge();

            // These two names become window.pugpigBridgeService and window.bridge in the page. The
            // injected message listener calls window.bridge by these names.
            webView.addJavascriptInterface(getTimelineBridge(), "pugpigBridgeService");
            webView.addJavascriptInterface(legacyBridge, "bridge");

            webView.setWebViewClient(new WebViewHelperClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // The listener is injected once per load because onPageFinished can fire
                    // repeatedly. Only messages from the page's own origin whose data.bolt is
                    // 'up' are forwarded, so a frame of another origin (an advert) cannot call the
                    // bridge. The action name is looked up on window.bridge, so it must match a
                    // method of the legacy bridge.
                    if (!didAddBridge) {
                        // forward postMessage calls from the page to the legacy bridge
                        webView.evaluateJavascript(
                            "window.addEventListener('message', function (event) { " +
                                "if (event.origin !== window.origin || event.data.bolt !== 'up') { return } " +
                                "console.log([event.data.action, event.data.payload]); "  +
                                "window.bridge[event.data.action](JSON.stringify(event.data.payload)); " +
                           "});", null);
                        didAddBridge = true;
                    }

                    // Once the page has finished loading, the watchdog is posted unless the page
                    // already reported readiness during load.
                    if (! isPageReady && timeline != null) {
                        isPageReady = true;
                        if (!isTimelineReady) {

                            // The runnable is stored in watchdog so a reload can cancel it. When
                            // it fires it only shows the error if the timeline is still not ready.
                            webView.postDelayed(watchdog = new Runnable() {
                                @Override
                                public void run() {
                                    if (!isTimelineReady) {
                                        App.getLog().d("Timeline %s failed to load content (watchdog) - should reset timelines?", timeline.getFeedId());
                                        showError();
                                    }
                                }
                            }, timelineGuardTimeout);
                        }
                    }
                }

                @Override
                public boolean onWebViewUrlLoading(WebView view, String url) {
                    // The base client gets the first chance. Otherwise launchUrl tries to open the
                    // link, and analytics records it only when that succeeds.
                    boolean handled = super.onWebViewUrlLoading(view, url);
                    if (!handled) {
                        handled = WebViewHelperClient.launchUrl(getActivity(), view, url);
                        if (handled) {
                            App.getAnalytics().trackExternalLinkOpened(url, getType(), null, null);
                            App.getLog().i("Timeline external open %s", url);
                        }
                    }
                    return handled;
                }

                @Override
                public void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    super.onWebViewReceivedError(view, errorCode, description, failingUrl);
                    App.getLog().i("Timeline load error %d %s / %s", errorCode, description, failingUrl);


                    // Comparing against the current page URL means a failed sub-resource, such as
                    // an image or advert, does not hide the timeline. After the timeline is ready,
                    // no error is shown at all.
                    String url = view.getUrl();

                    // only show the error when the current page itself failed before the timeline was ready
                    if (!isTimelineReady &&  url != null && url.equals(failingUrl)) {
                        showError();
                    }
                }
            });

            // The first load goes through reloadWebView after the client is set, so the client
            // sees that load's onPageFinished and errors.
            reloadWebView();

            // The advert is requested once per view creation, not per reload.
            setAdvert();
        }
    }

    protected void onRetryButtonClicked() {
        // Stops the current load before reloadWebView clears the flags and starts a new one.
        webView.stopLoading();
        reloadWebView();
    }


    /**
     * A null argument gives the plain "stories" update script. Otherwise the value is quoted into
     * the payload, so "new" becomes { 'updateAction': "new" }.
     */
    protected void updateTimeline(String updateStories) {

        if (webView != null) {
            String script = "";
            if (updateStories == null) {
                script = PugpigBridgeService.getUpdateScriptFor("stories");
            }
            else {
                script = PugpigBridgeService.getUpdateScriptFor(
                        "stories",
                         "{ 'updateAction': " + JSONObject.quote(updateStories) + " }");
            }

            webView.evaluateJavascript(script, null);
        }
    }

    private void updateTimelineReadStories() {
        if (webView != null) {
            webView.evaluateJavascript(
                    PugpigBridgeService.getUpdateScriptFor("readStories"), null);
        }
    }

    private void updateTimelineSavedStories() {
        if (webView != null) {
            webView.evaluateJavascript(
                    PugpigBridgeService.getUpdateScriptFor("savedStories"), null);
        }
    }



    /**
     * The ad unit id comes from the term of the feed's catalog category with the dfpadunitid
     * scheme. The banner is added only when the feed, category and term are all present, and the
     * container is made visible only then.
     */
    private void setAdvert() {
        if (timeline != null && adContainerView != null) {
            String feedId = timeline.getFeedId();
            if (!TextUtils.isEmpty(feedId)) {
                App.getCatalogFeed().getFeedByFeedId(feedId, feedReference -> {
                    if (feedReference != null) {
                        Category category = feedReference.categoryWithScheme("http://schema.pugpig.com/dfpadunitid");
                        if (category != null)  {
                            String unitId = category.term;
                            if (!TextUtils.isEmpty(unitId)) {

                                AdView adView = new AdView(getActivity());
                                adView.setAdSize(AdSize.BANNER);
                                adView.setAdUnitId(unitId);
                                Bundle extras = new Bundle();
                                // These key-value extras are sent to AdMob with the request for
                                // targeting.
                                extras.putString("platform", "app");
                                extras.putString("site", "mobile");
                                extras.putString("position", "bottom_leaderboard");

                                AdRequest request = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                        .build();

                                adView.loadAd(request);

                                adContainerView.addView(adView);
                                adContainerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    protected void showTimeline() {
        // Only stops the mask. Readiness itself is recorded in isTimelineReady.
        loadingMaskHelper.stopAnimating();
    }

    protected void showError() {
        // Makes repeated calls harmless, for example a load error followed by the watchdog.
        if (errorViewHelper.isVisible()) return;

        loadingMaskHelper.stopAnimating();

        // The message depends on connectivity: a readiness-timeout text when online, the offline
        // text otherwise.
        errorViewHelper.message.setText(StringUtils.getLocalisableString(
                App.getDevice().isConnected() ? R.string.timeline_loading_error_readytimeout : R.string.not_online_message));
        errorViewHelper.fadeIn();

        webView.stopLoading();
        // Loading about:blank can fire onPageFinished. If isPageReady was still false, a new
        // watchdog is posted, and its later showError returns early because the error view is
        // visible.
        webView.loadUrl("about:blank");
    }

    /**
     * Rewrites a configured theme URL with the timeline's URL rewriter before it is given to the
     * page.
     */
    private String localizeURLForTimeline(URL original){
        return timeline.getUrlRewriter().noxyURL(original.toExternalForm());
    }

    /**
     * Factory for the object exposed as pugpigBridgeService. Subclasses can return a
     * TimelineBridge subclass.
     */
    protected TimelineBridge getTimelineBridge() {
        return new TimelineBridge();
    }

    protected class TimelineBridge extends PugpigBridgeService {
        protected static final String  SCRIPT_STORIES = "stories";

        @JavascriptInterface
        public String timelineInfo() {

            // Builds the JSON array by hand. Two theme URLs give ["a","b"], and an empty list
            // gives [].
            StringBuilder timelineThemeURLS = new StringBuilder("").append('[');
            boolean first = true;

            for (URL theme : App.getConfig().timelineCSSURLs) {
                if (!first) {
                    timelineThemeURLS.append(',');
                }
                timelineThemeURLS.append('"')
                        .append(localizeURLForTimeline(theme))
                        .append('"');
                first = false;
            }
            timelineThemeURLS.append(']');

            // timelineType follows getType, so a subclass overriding it tells the page a different
            // type.
            return "{ " +
                " \"themeURL\": " + timelineThemeURLS.toString() + ", " +
                "  \"timelineType\": " + "\"" + getType() + "\"" + "}";
        }

        @JavascriptInterface
        public String stories() {
            // The timeline's JSON is embedded unchanged as the value of "stories".
            return "{\"stories\": " + timeline.getJSON() + "}";

        }

        @JavascriptInterface
        public String savedStories() {
            // Each saved story becomes a [feedId, id] pair, so the page can match stories across
            // feeds.
            JSONArray  savedStories = new JSONArray();

            for (Story saved : App.getSavedTimeline().getStories()) {
                JSONArray savedFeedAndId = new JSONArray();
                savedFeedAndId.put(saved.getFeedId());
                savedFeedAndId.put(saved.getId());
                savedStories.put(savedFeedAndId);
            }

            return "{\"savedStories\": " + savedStories.toString()  + "}";
        }

        @JavascriptInterface
        public String readStories() {
            return "{\"readStories\": " + Timeline.getReadArrayString() + "}";
        }

        @JavascriptInterface
        public String authorisationStatus() {
            // The boolean is concatenated as the literal true or false.
            return "{\"authorisationStatus\": " + App.getAuth().isAuthorised() + "}";
        }

        /** Whether this timeline's feed is bought on its own or opened by the user's authorisation. */
        @JavascriptInterface
        public String issueAuthorisationStatus() {
            // True if this feed was bought on its own or the user is authorised in general.
            boolean authorised = App.getAuth().hasPurchasedFeed(timeline.getFeedId()) || App.getAuth().isAuthorised();
            return "{\"issueAuthorisationStatus\": " + authorised + "}";
        }

        @JavascriptInterface
        public void timelineIsReady(String data){
            // Both JavaScript entry points for readiness share the legacy bridge's path, which
            // switches to the UI thread.
            legacyBridge.timelineIsReady(data);
        }

        @JavascriptInterface
        public String shouldViewWidget(String storyJson) {

            // Returns "false" for null JSON, an empty story id or a locked story. A story with an
            // id is recorded as read even when it is locked. The paywall is started through the
            // main looper because JavaScript interface calls do not arrive on the UI thread.
            if (storyJson != null) {

                // mark the story as read first, then tell the page whether it may show it
                Story story = new Story(storyJson);

                if (!TextUtils.isEmpty(story.getId())) {

                    App.getPaywallManager().read(story);

                    if (!App.getPaywallManager().isLocked(story)) {
                        return "true";
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> {

                            FragmentActivity activity = getActivity();

                            if (activity != null) {
                                PaywallActivity.start(activity, story);
                            }
                        });
                    }
                }
            }
            return "false";
        }

        @Override
        @JavascriptInterface
        public void trackAnalyticsEvent(String data){
            // Routed through the legacy bridge so both interfaces report analytics the same way.
            legacyBridge.trackAnalyticsEvent(data);
        }

        @Override
        @JavascriptInterface
        public void playAudio(String params) {
            // Payloads without a url, or arriving when the fragment has no activity, are ignored
            // without any signal to the page.
            if (TextUtils.isEmpty(params)) return;

            JSONObject json = JSONUtils.parse(params);

            String url = json.optString("url");
            if (TextUtils.isEmpty(url)) return; // cant use

            FragmentActivity activity = getActivity();
            if (activity == null) return; // can't handle without

            JSONObject storyJson = json.optJSONObject("story");
            // The story is optional, so AudioUtil receives null when the payload has none.
            Story story = (storyJson != null) ? new Story(storyJson) : null;

            AudioUtil.handleAudioPayload(activity, story, json);
        }


        @Override
        @JavascriptInterface
        public void openAudioPlayer() {
           AudioUtil.openAudioPlayer(getContext());
        }

    }

    private void initLegacyBridge(){
        // Exposed as window.bridge. The injected message listener calls its methods by action name
        // with the JSON-stringified payload.
        legacyBridge = new LegacyTimelineBridge(){
            @Override
            @JavascriptInterface
            public void viewArticle(final String storyDescriptionJSON) {
                if (storyDescriptionJSON != null) {
                    Story story = new Story(storyDescriptionJSON);

                    // if story is locked and there is no url, show the paywall first
                    if (App.getPaywallManager().isLocked(story) && TextUtils.isEmpty(story.getUrl())) {
                        PaywallActivity.start(getActivity(), story);
                    } else {
                        // otherwise open the story in the ContentActivity
                        ContentActivity.start(getActivity(), getScreenName(), storyDescriptionJSON);
                    }
                }
            }

            @Override
            @JavascriptInterface
            public void setSaved(final String getSavedJSON) {
                if (getSavedJSON != null) {
                    JSONObject returnJson = JSONUtils.parse(getSavedJSON);
                    Story story = new Story(returnJson.optJSONObject("story"));
                    if (App.getSavedTimeline().isSaved(story.getXId())) {
                        App.getSavedTimeline().remove(story);
                    } else {
                        App.getSavedTimeline().add(story);
                    }


                }
            }

            @Override
            @JavascriptInterface
            public void trackAnalyticsEvent(String data) {
                // Passes the page's raw analytics data along with this screen's name.
                App.getAnalytics().trackSendTimelineAnalyticsEvent(getScreenName(), data);
            }

            @Override
            @JavascriptInterface
            public void shareStory(final String storyDescriptionJSON) {
                if (storyDescriptionJSON != null && shareHelper != null) {
                    shareHelper.shareItem(new Story(storyDescriptionJSON));
                }
            }

            @Override
            @JavascriptInterface
            public void addToCalendar(final String storyDescriptionJSON) {
                if (storyDescriptionJSON != null && shareHelper != null) {
                    shareHelper.addToCalendar(new Story(storyDescriptionJSON));
                }
            }

            @Override
            @JavascriptInterface
            public void timelineIsReady(String json){
                // Ignored when the JSON is null or the fragment has no activity, so
                // isTimelineReady stays false in that case. The update runs on the UI thread
                // because it touches views.
                if (json != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = JSONUtils.parse(json);
                            // Records the page's reported version app-wide.
                            App.setBoltWebVersion(data.optString("version"));
                            App.getLog().d("Timeline %s successfully loaded content", timeline.getFeedId());


                            // Set before showTimeline so a watchdog that fires later does nothing.
                            isTimelineReady = true;
                            showTimeline();
                        }
                    });
                }
            }
        };
    }

}
