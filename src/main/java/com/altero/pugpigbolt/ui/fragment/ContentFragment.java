/*
 * Shows one article, or one external link, in a web view inside a content screen. onCreateView
 * works out the URL from the fragment arguments: an external URL argument is rewritten by the app
 * URL writer, otherwise a story JSON plus feed id resolve a timeline whose rewriter gives the URL.
 * It then sets up the script bridge, an optional banner ad, the paywall child fragments and an
 * auth listener, and loads the page. Web view client callbacks call showContents, which fades the
 * page in and installs scroll listeners that show or hide the host activity's app bar. onResume
 * starts a three-second timer that marks an unlocked story read, and onPause cancels it.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.FragmentContentBinding;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.net.paywall.PaywallManager;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;
import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.webview.BoltWebView;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.AudioUtil;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.Locale;

import org.json.JSONObject;

public class ContentFragment extends Fragment {

    public static final String STORY_JSON = "STORY_JSON";
    public static final String URL = "URL";
    public static final String FEED_ID = "FEED_ID";
    public static final String SOURCE_SCREEN = "SOURCE_SCREEN";

    /**
     * Guards the one-time work in showContents (fade-in, gallery hook, story lookup); reset in
     * onCreateView so a recreated view runs it again.
     */
    private boolean hasShownContents = false;
    /**
     * Scroll events before this time in milliseconds are ignored for app bar toggling; it is
     * pushed to now plus idleDelay after each toggle.
     */
    private long eventTimestamp;
    /**
     * Milliseconds to ignore scroll events after the app bar is shown or hidden.
     */
    private final long idleDelay = 500;
    /**
     * -1 until a bottom over-scroll is seen, then the scrollY at which it clamped; used to stop
     * autohide near the page end.
     */
    private int overScrollY = -1;

    /**
     * Not reset in onCreateView, so the paywall-displayed event is sent at most once per fragment
     * instance.
     */
    private boolean hasTrackedPaywallDisplay;
    private CountDownTimer setReadTimer;

    private FragmentContentBinding binding;
    private Story story = null;
    private String externalUrl = null;
    private String sourceScreen = null;
    private Timeline timeline = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = null;
        String adUnitId = null;
        // The fragment can create its view more than once, so per-view state is cleared here.
        hasShownContents = false;
        story = null;

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_content, container, false);
        binding.setTheme(App.getTheme());

        // getArguments may be null; a missing key gives null from the bundle.
        externalUrl = getArguments() != null ? getArguments().getString(URL) : null;
        sourceScreen = getArguments() != null ? getArguments().getString(SOURCE_SCREEN) : "";

        // An external URL argument takes precedence over any story JSON and marks the screen as a
        // deep link.
        if (!TextUtils.isEmpty(externalUrl)) {
            url = App.getURLWriter().noxyURL(externalUrl);
            sourceScreen = "/Deeplink";
        }
        else {
            String feedId = getArguments() != null ? getArguments().getString(FEED_ID) : null;
            String storyJson = getArguments() != null ? getArguments().getString(STORY_JSON) : null;
            story = storyJson != null ? new Story(storyJson) : null;
            if (story != null) {
                this.timeline = App.getTimelineByFeedIdSynchronously(feedId);
                
                // Falls back to the saved-items timeline when the requested feed id is its feed
                // id.
                if (this.timeline == null && App.getSavedTimeline().getFeedId().equals(feedId)) {
                    this.timeline = App.getSavedTimeline();
                }
                
                adUnitId = story.getAdUnitId();
                // Both values stay null without a timeline, so nothing is loaded and "No URL for
                // content link" is logged.
                url = timeline != null ? timeline.getUrlRewriter().noxyURL(story != null ? story.getAbsoluteUrl() : null) : null;
                externalUrl = timeline != null ? timeline.getUrlRewriter().sourceURL(story.getAbsoluteUrl()) : null;
            }
            else {
                App.getLog().w("No story for content JSON");
            }
        }

        if (!TextUtils.isEmpty(url)) {
            // Ensures externalUrl holds a source address for baseUrl and for the story lookup in
            // showContents.
            if (externalUrl == null) {
                externalUrl = App.getURLWriter().sourceURL(url);
            }

            // Configured before the bridge, client and URL are attached.
            WebViewHelper.configureWebView(getActivity(), binding.webview, "Content", false);

            // The bridge is exposed to page script as pugpigBridgeService only for bridge-safe
            // URLs; its methods are called by the web view off the UI thread.
            if (WebViewHelper.isBridgeSafeUrl(url)) {
                binding.webview.addJavascriptInterface(new PugpigBridgeService() {
                    @Override
                    @JavascriptInterface
                    public void openImageGallery(final String jsonStr) {
                        // getActivity is null once the fragment is detached, so the gallery is not
                        // started then.
                        if (getActivity() != null) {
                            ImageGalleryActivity.start(getActivity(), jsonStr, story);
                        }
                    }

                    @Override
                    @JavascriptInterface
                    public void trackAnalyticsEvent(final String jsonStr) {
                        App.getAnalytics().trackSendJSONAnalyticsEvent(jsonStr, story);
                    }

                    @Override
                    @JavascriptInterface
                    public void playAudio(final String jsonStr) {
                        // An empty payload or one without a url field is ignored; the story is
                        // passed as a new Story built from its augmented JSON.
                        if (TextUtils.isEmpty(jsonStr)) return;

                        final JSONObject data = JSONUtils.parse(jsonStr);
                        if (TextUtils.isEmpty(data.optString("url")))  return;

                        final FragmentActivity lifecycleActivity = getActivity();
                        if (lifecycleActivity == null) return;

                        AudioUtil.handleAudioPayload(lifecycleActivity,
                                null != story ? new Story(story.getAugmentedStoryJsonObject()) : null,
                                data);
                    }

                    @Override
                    @JavascriptInterface
                    public String baseUrl() {
                        // Quoted as a JSON string so the page receives a valid script string
                        // literal.
                        return JSONObject.quote(externalUrl);
                    }

                    @Override
                    @JavascriptInterface
                    public void openAudioPlayer() {
                        AudioUtil.openAudioPlayer(getContext());
                    }

                }, "pugpigBridgeService");
            }

            // The matching removal is in onDestroy.
            if (getActivity() instanceof ContentActivity) {
                ((ContentActivity)getActivity()).getAppbar().addOnOffsetChangedListener(appbarOffsetChangedListener);
            }

            // Only the story path sets adUnitId, so external links never show a banner.
            if (!TextUtils.isEmpty(adUnitId)) {
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adUnitId);

                Bundle extras = new Bundle();
                extras.putString("platform", "app");
                extras.putString("site", "mobile");
                extras.putString("position", "bottom_leaderboard");

                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                // On load failure the ad container is hidden; it is shown below before the ad
                // finishes loading.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        binding.advertContainer.setVisibility(View.GONE);
                    }
                });
                binding.advertContainer.addView(adView);
                binding.advertContainer.setVisibility(View.VISIBLE);
                adView.loadAd(request);
            }

            // The client is set before loadUrl so the first page callbacks reach it.
            binding.webview.setWebViewClient(new ContentWebViewClient());

            binding.webview.loadUrl(url);

            if (story != null) {
                PaywallManager paywallManager = App.getPaywallManager();
                // The paywall fragment is always placed; its container is visible only while the
                // story is locked for this user.
                getChildFragmentManager().beginTransaction().replace(R.id.paywall_container, paywallManager.getFragment(story)).commit();
                boolean isLocked = paywallManager.isLocked(story);
                binding.paywallContainer.setVisibility(isLocked ? View.VISIBLE : View.GONE);

                Fragment paywallBannerFragment = App.getPaywallManager().getBannerFragment(story);
                if (paywallBannerFragment != null) {
                    getChildFragmentManager().beginTransaction().replace(R.id.paywall_banner_container, paywallBannerFragment).commit();
                    // The banner is shown only when the story is not locked for this user.
                    binding.paywallBannerContainer.setVisibility(isLocked ? View.GONE : View.VISIBLE);
                }
                else {
                    binding.paywallBannerContainer.setVisibility(View.GONE);
                }

                // Keyed by this fragment's hash code, the same key onDestroy uses to remove it.
                // View changes are posted to the UI thread, and visibility is only touched when it
                // differs from the current state.
                App.getAuth().addOnAuthChanged(this.hashCode(), new IRunnableWith<String>() {
                    @Override
                    public void run(String s) {
                        final Activity lifecycleActivity = getActivity();
                        if (lifecycleActivity != null) {
                            lifecycleActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isLocked = paywallManager.isLocked(story);
                                    if (isLocked != (binding.paywallContainer.getVisibility() == View.VISIBLE)) {
                                        binding.paywallContainer.setVisibility(isLocked ? View.VISIBLE : View.GONE);
                                    }

                                    // After an auth change the banner shows only when the story is
                                    // marked locked but this user may read it.
                                    boolean showNotes = !isLocked && story.isLocked();
                                    if (showNotes != (binding.paywallBannerContainer.getVisibility() == View.VISIBLE)) {
                                        binding.paywallBannerContainer.setVisibility(showNotes ? View.VISIBLE : View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        else {
            App.getLog().w("No URL for content link");
        }

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelled so leaving the page within three seconds does not mark the story read.
        if (setReadTimer != null) {
            setReadTimer.cancel();
            setReadTimer = null;
        }

        if (binding != null) binding.webview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requires a story, access to it, a resolved timeline and that it is not already read; the
        // three-second countdown ignores its one-second ticks.
        if (story != null && !App.getPaywallManager().isLocked(story) && timeline != null && !Timeline.hasReadStory(story)) {
            setReadTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long l) { }

                @Override
                public void onFinish() {
                    // The story is marked read before the local StoryMarkedRead broadcast so
                    // receivers see the new state.
                    Timeline.setStoryRead(story);

                    final Activity activity = getActivity();
                    if (activity != null) {
                        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(activity), AppBroadcastReceiver.Action.StoryMarkedRead, null);
                    }
                }
            };

            setReadTimer.start();
        }

        // Screen analytics is sent on every resume, including for a null story, which only updates
        // the activity.
        setScreenFromStory(story);
        if (binding != null) binding.webview.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes the auth and app bar listeners added in onCreateView.
        App.getAuth().removeOnAuthChanged(this.hashCode());

        if (getActivity() instanceof ContentActivity) {
            ((ContentActivity)getActivity()).getAppbar().removeOnOffsetChangedListener(appbarOffsetChangedListener);
        }

        super.onDestroy();
    }

    private final AppBarLayout.OnOffsetChangedListener appbarOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        private int previousVerticalOffset = 0;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Repeated calls with the same offset do nothing.
            if (previousVerticalOffset == verticalOffset) return;

            if (binding.advertContainer.getVisibility() == View.VISIBLE) {
                // Example: with a 168 px app bar, offset 0 gives 168 px of bottom padding and
                // offset -168 gives 0, so the ad follows the bar as it collapses.
                binding.advertContainer.setPadding(0, 0, 0, appBarLayout.getHeight() + verticalOffset);
            }

            previousVerticalOffset = verticalOffset;
        }
    };

    private void setScreenFromStory(Story story) {
        final FragmentActivity activity = getActivity();

        if (story != null) {
            // Example: source "/Deeplink", feed "f1", story "42" gives
            // "/Deeplink/ArticleView/f1/42".
            final String screenName = String.format("%s/ArticleView/%s/%s", sourceScreen, story.getFeedId(), story.getId());
            App.getAnalytics().setScreen(activity, screenName, null, story);

            if (!hasTrackedPaywallDisplay && App.getPaywallManager().isLocked(story)) {
                App.getAnalytics().trackPaywallDisplayed(story);
                hasTrackedPaywallDisplay = true;
            }
        }

        // The activity receives the story even when it is null.
        if (activity instanceof ContentActivity) {
            ((ContentActivity)activity).setStory(story);
        }
    }

    private void showContents() {
        if (!hasShownContents) {
            hasShownContents = true;
            // Image viewing is hooked into the page one second later, not right away.
            binding.webview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageGalleryActivity.enableImageViewingForWebView(binding.webview);
                }
            }, 1 * 1000);

            // A deep link has no story yet, so it is looked up by its source URL and applied on
            // the UI thread before setting the analytics screen.
            if (externalUrl != null && story == null) {
                Story.retrieveStoryByUrl(externalUrl, new IRunnableWith<Story>() {
                    @Override
                    public void run(final Story retrieved) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                story = retrieved;
                                setScreenFromStory(story);
                            });
                        }
                    }
                });
            }

            // The web view fades in first, and only then is the loading indicator faded out and
            // removed from layout.
            binding.webview.animate().alpha(1).setListener(new AnimatorListener() {
                @Override
                public void onAnimationFinish() {
                    binding.loadingIndicator.animate().alpha(0).setListener(new AnimatorListener() {
                        @Override
                        public void onAnimationFinish() {
                            binding.loadingIndicator.setIndeterminate(false);
                            binding.loadingIndicator.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }).start();
        }

        // These listeners are replaced on every showContents call, not just the first.
        binding.webview.setOnOverScrolledListener(new BoltWebView.OnOverScrolledListener() {
            private boolean previouslyOverScrolledTop = false;
            private boolean previouslyOverScrolledBottom = false;

            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                // A vertical clamp at scrollY 0 is the top edge; the app bar is shown once per
                // arrival there, as repeats return early.
                boolean shouldShow = clampedY && scrollY == 0;
                if (shouldShow && previouslyOverScrolledTop) return;

                previouslyOverScrolledTop = shouldShow;

                if (shouldShow) {
                    showAppbar(true);
                    // Starts the idle window so the following scroll events cannot hide the bar at
                    // once.
                    eventTimestamp = System.currentTimeMillis() + idleDelay;

                } else {
                    // A vertical clamp below the top is the bottom edge; the bar is hidden only
                    // when that point lies deeper than the bar's height.
                    boolean shouldHide = clampedY && scrollY > 0;
                    if (shouldHide && previouslyOverScrolledBottom) return;

                    previouslyOverScrolledBottom = shouldHide;

                    if (shouldHide) {
                        overScrollY = scrollY;

                        if (overScrollY > getAppbarHeight()) {
                            eventTimestamp = System.currentTimeMillis() + idleDelay;
                            showAppbar(false);
                        }
                    }
                }
            }
        });

        binding.webview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            private boolean hasScrolled = false;

            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (!hasScrolled) {
                    hasScrolled = true;
                    // The spacer is removed on the first scroll event only.
                    binding.webviewSpace.setVisibility(View.GONE);
                }

                long timestamp = System.currentTimeMillis();

                final float density = App.getDevice().density();
                // Analytics receives every scroll, including those in the idle window, with the
                // view size scaled by device density.
                App.getAnalytics().didScroll(getActivity(),
                        new Point(scrollX, scrollY),
                        new Size((int)(binding.webview.getWidth() * density), (int) (binding.webview.getContentHeight() * density)));

                if (timestamp < eventTimestamp) return;

                int appbarHeight = getAppbarHeight();
                // Example: bar 150 px, bottom over-scroll recorded at 2000 and scrollY 1900 gives
                // 100 < 150, so no autohide close to the end.
                boolean shouldAutohide = scrollY > appbarHeight && (overScrollY == -1 || overScrollY - scrollY >= appbarHeight);
                if (!shouldAutohide) return;

                // The rate is in dp per millisecond since the last counted event; a zero gap is
                // set to 1 to avoid dividing by zero.
                long difference = timestamp - eventTimestamp;
                eventTimestamp = timestamp;
                if (difference == 0) difference = 1;
                // Example: 60 dp in 10 ms gives 6 > 3 and hides the bar; -20 dp in 10 ms gives -2
                // < -1 and shows it.
                double rate = Display.pixelToDp(scrollY - oldScrollY) / difference;

                if (rate < -1) {
                    showAppbar(true);
                    eventTimestamp = timestamp + idleDelay;
                }
                else if (rate > 3) {
                    showAppbar(false);
                    eventTimestamp = timestamp + idleDelay;
                }
            }
        });

    }

    private void showAppbar(boolean show) {
        Activity activity = getActivity();
        if (activity instanceof ContentActivity) {
            ((ContentActivity)activity).showToolbar(show, true);
        }
    }

    private int getAppbarHeight() {
        Activity activity = getActivity();
        // Returns 0 when not hosted by a ContentActivity, so autohide needs only scrollY above 0.
        return activity instanceof ContentActivity ? ((ContentActivity)activity).getAppbar().getHeight() : 0;
    }

    private void injectFontSize(WebView webview, String url) {
        if (WebViewHelper.isBridgeSafeUrl(url)) {
            // Example: a font size of 1.2 becomes "120%"; Locale.US keeps a dot as the decimal
            // mark and %% yields a literal percent sign.
            webview.evaluateJavascript(String.format(Locale.US, "document.documentElement.style.fontSize = (%f*100) + '%%';", App.activeFontSize()), null);
        }
    }

    /**
     * Routes link taps and records main-page load failures; every page start and finish triggers
     * showContents.
     */
    private class ContentWebViewClient extends WebViewHelperClient{
        private String currentlyFailingUrl;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            showContents();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectFontSize(view, url);
            showContents();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Font size is applied both when content first becomes visible and when the page
            // finishes loading.
            injectFontSize(view, url);
        }

        @Override
        public boolean onWebViewUrlLoading(WebView view, String url) {

            // Order: the base client first, then the content activity's in-app navigation, then an
            // external launch that is logged and tracked.
            boolean handled = super.onWebViewUrlLoading(view, url);

            // The URL that last failed as the main page is not routed elsewhere.
            if (!handled && !url.equals(currentlyFailingUrl)) {

                FragmentActivity activity = getActivity();

                if (activity instanceof ContentActivity) {
                    handled = ((ContentActivity) activity).navigateToUrl(url);
                }

                if (!handled) {
                    handled = WebViewHelperClient.launchUrl(activity, view, url);
                    if (handled) {
                        App.getAnalytics().trackExternalLinkOpened(url, "ArticleView", story, null);
                        App.getLog().i("Content external open %s", url);
                    }
                }
            }

            // Cleared after any decision, so the failing URL is skipped only once.
            currentlyFailingUrl = null;

            return handled;
        }

        @Override
        public void onWebViewReceivedError(WebView view, int errorCode, String errorMessage, String requestUrl) {
            super.onWebViewReceivedError(view, errorCode, errorMessage, requestUrl);

            App.getLog().i("Content load error %d %s / %s", errorCode, errorMessage, requestUrl);

            // Only an error for the page currently shown is recorded, not one for a subresource.
            if (view.getUrl().equals(requestUrl)) {
                currentlyFailingUrl = requestUrl;
            }
        }
    }
}
