/*
 * Builds one onboarding page from the help screen named by the NAME argument. It reads config
 * flags for video, action and skip, applies per-screen theme colours, fonts and images, and loads
 * localised text keyed as "help_screen_<name>_…" with pricing substitutions. When the screen has a
 * video URL, it plays it as a muted, looping HLS stream. Button taps are forwarded to the hosting
 * OnboardingActivity. The player is resumed and paused with the fragment and released before a new
 * one is built and on destroy.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.ICallableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Locale;

public class OnboardingFragment extends Fragment {
    /**
     * Argument keys: the help screen name, whether this is the final page, and whether page
     * navigation dots are shown.
     */
    public static final String NAME = "NAME";
    public static final String IS_LAST_SCREEN = "IS_LAST_SCREEN";
    public static final String IS_NAVIGATION_VISIBLE = "IS_NAVIGATION_VISIBLE";
    private BoltConfig.HelpScreen helpScreen;
    /**
     * Reported to analytics in onResume, as "/Onboarding/<name>" or "/Onboarding/unknown" when no
     * name was given.
     */
    private  String analyticsScreenName;
    private boolean isLastScreen;
    private FragmentOnboardingBinding binding;
    private SimpleExoPlayer videoPlayer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding, container, false);
        BoltTheme theme = App.getTheme();
        String name = (getArguments() != null) ? getArguments().getString(NAME) : null;
        isLastScreen = (getArguments() != null) && getArguments().getBoolean(IS_LAST_SCREEN);
        boolean isNavigationVisible = (getArguments() != null) && getArguments().getBoolean(IS_NAVIGATION_VISIBLE);
        // With navigation shown, the dots padding stays INVISIBLE so it still reserves space and
        // the spacer is removed; without navigation, the padding is removed and the spacer takes
        // its place.
        binding.tabDotsPadding.setVisibility(isNavigationVisible ? View.INVISIBLE : View.GONE);
        binding.onboardingButtonspacer.setVisibility(isNavigationVisible ? View.GONE : View.VISIBLE);

        // With an empty name, helpScreen stays null, so no theme, text or button listeners are set
        // and updateButtons, which needs helpScreen, is never called.
        if (TextUtils.isEmpty(name)) {
            // This shouldn't happen - log and keep default settings
            App.getLog().w("Attempted to show missing help screen");
            analyticsScreenName = "/Onboarding/unknown";
        } else {
            helpScreen = App.getConfig().helpScreen(name);

            if (helpScreen.hasVideo) {
                // For a screen named "intro", for example, the localised key looked up is
                // "help_screen_intro_video_url"; a missing or empty URL skips video setup
                // entirely.
                String url = StringUtils.getNamedLocalisableString(String.format(Locale.US, "help_screen_%s_video_url", name));
                if (!TextUtils.isEmpty(url)) {
                    PlayerView playerView = new PlayerView(App.getContext());
                    playerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    playerView.setUseController(false);
                    playerView.requestFocus();
                    binding.videoFrame.addView(playerView);

                    // create a player instance, releasing one that a previous view of this
                    // fragment made
                    destroyVideo();
                    // The player starts as soon as it is prepared and is muted, so the video plays
                    // silently.
                    videoPlayer = new SimpleExoPlayer.Builder(App.getContext()).build();
                    videoPlayer.setPlayWhenReady(true);
                    videoPlayer.setVolume(0f);
                    videoPlayer.addListener(new Player.Listener() {
                        @Override
                        public void onPlayerError(PlaybackException error) {
                            App.getLog().d(error.toString());
                            destroyVideo();
                            binding.videoFrame.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onIsPlayingChanged(boolean isPlaying) {
                            if (isPlaying) {
                                binding.videoFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // HTTP requests for the stream carry a user agent built from the web view's
                    // user agent.
                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(App.getContext(),
                            WebViewHelper.getUserAgent()));
                    HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(new MediaItem.Builder().setUri(Uri.parse(url)).build());
                    // Set up loop and prepare
                    videoPlayer.setMediaSource(new LoopingMediaSource(mediaSource));
                    videoPlayer.prepare();
                    playerView.setPlayer(videoPlayer);
                }
            }

            analyticsScreenName = String.format(Locale.US, "/Onboarding/%s", name);
            // Set up theme colours, fonts and images for this onboarding screen
            binding.onboardingBackgroundImage.setImageDrawable(BoltBundle.activeBundle.getImageDrawable(theme.help_screenBackgroundImages.get(name)));
            binding.onboardingImage.setImageDrawable(BoltBundle.activeBundle.getImageDrawable(theme.help_screenImages.get(name)));
            binding.onboardingImageContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Hides the image when it fills its container and the container is small
                    // relative to the page. Example: with a 1500px page and a 200px container,
                    // 200*6 = 1200 < 1500, so an image at least 200px tall becomes INVISIBLE. With
                    // no root view, available is Integer.MAX_VALUE, so only the height test
                    // applies.
                    int available = (getView() != null) ? getView().getHeight() : Integer.MAX_VALUE;
                    int required = bottom - top;
                    boolean isInvisible = binding.onboardingImage.getHeight() >= required && required * 6 < available;
                    binding.onboardingImage.setVisibility(isInvisible ? View.INVISIBLE : View.VISIBLE);
                }
            });

            BoltTheme.HelpScreenTheme screenTheme = theme.help_screen_theme.get(name);
            // The status bar is tinted with the screen's background colour so it blends with the
            // page.
            ThemeUtils.themeStatusBar(getActivity().getWindow(), screenTheme.help_screen_backgroundColour);
            binding.onboardingContainer.setBackgroundColor(screenTheme.help_screen_backgroundColour);

            binding.onboardingTitle.setTextColor(screenTheme.help_screen_title_font_colour);
            binding.onboardingTitle.setTypeface(screenTheme.help_screen_title_font);
            screenTheme.help_screen_title_fontstyle.apply(binding.onboardingTitle, 26);

            binding.onboardingBody.setTextColor(screenTheme.help_screen_body_font_colour);
            binding.onboardingBody.setTypeface(screenTheme.help_screen_body_font);
            screenTheme.help_screen_body_fontstyle.apply(binding.onboardingBody, 21);

            binding.onboardingActionbutton.setTextColor(screenTheme.help_screen_action_button_tint_colour);
            binding.onboardingActionbutton.setTypeface(screenTheme.help_screen_action_button_font);
            binding.onboardingActionbutton.setBackgroundColor(screenTheme.help_screen_action_button_background_colour);
            binding.onboardingNextbutton.setTextColor(screenTheme.help_screen_next_button_tint_colour);
            binding.onboardingNextbutton.setTypeface(screenTheme.help_screen_next_button_font);
            binding.onboardingNextbutton.setBackgroundColor(screenTheme.help_screen_next_button_background_colour);
            binding.onboardingSkipbutton.setTextColor(screenTheme.help_screen_skip_button_tint_colour);
            binding.onboardingSkipbutton.setTypeface(screenTheme.help_screen_skip_button_font);
            binding.onboardingSkipbutton.setBackgroundColor(screenTheme.help_screen_skip_button_background_colour);

            // Substitute pricing into text
            ICallableWith<String, String> substitutions = App.getAuth().productPricingSubstitutions();

            // Set localisable strings applying font style transformation
            binding.onboardingTitle.setText(screenTheme.help_screen_title_fontstyle.transform(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format(Locale.US, "help_screen_%s_title", name), substitutions)));
            binding.onboardingBody.setText(screenTheme.help_screen_body_fontstyle.transform(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format(Locale.US, "help_screen_%s_body", name), substitutions)));

            // Set button clicks
            if (helpScreen.hasAction) {
                binding.onboardingActionbutton.setText(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format(Locale.US, "help_screen_%s_action", name), substitutions));
                binding.onboardingActionbutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Tracks the tap, advances the pager first, then opens the localised
                        // action URL as a deep link.
                        App.getAnalytics().trackOnboardingActionTapped(name);
                        // Move to next (or last) screen
                        ((OnboardingActivity)getActivity()).onPageNext(name);
                        // Then open the action url
                        App.handleDeepLink(getContext(), Uri.parse(StringUtils.getNamedLocalisableString(String.format(Locale.US, "help_screen_%s_action_url", name))), false);
                    }
                });
            }
            binding.onboardingNextbutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((OnboardingActivity)getActivity()).onPageNext(name);
                }
            });
            binding.onboardingSkipbutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((OnboardingActivity)getActivity()).onPageSkip(name);
                }
            });

            // Set button visibility and text
            updateButtons();
        }

        return binding.getRoot();
    }

    /**
     * Must run after helpScreen is set; isLastScreen and the hasAction and hasSkip flags decide
     * which buttons show.
     */
    private void updateButtons() {
        // Show action button if there is a link action
        binding.onboardingActionbutton.setVisibility(helpScreen.hasAction ? View.VISIBLE : View.GONE);
        // Hide skip on the last screen or when skipping isn't allowed.
        binding.onboardingSkipbutton.setVisibility((!isLastScreen && helpScreen.hasSkip) ? View.VISIBLE : View.GONE);
        if (isLastScreen) {
            // On the last page the next button reads as "finished" and skip stays hidden, so skip
            // text is set only on other pages.
            binding.onboardingNextbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_finished));
        } else {
            binding.onboardingNextbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_next));
            binding.onboardingSkipbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_skip));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen view each time the page becomes visible, not only on first creation.
        App.getAnalytics().setScreen(getActivity(),  analyticsScreenName, null, null);
        if (videoPlayer != null) {
            // Restarts the paused video when the page returns to the foreground; onPause clears
            // the same flag.
            videoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyVideo();
    }

    /**
     * Stops the player only if it is playing, then releases it. Called before building a new
     * player, on playback error, and in onDestroy.
     */
    private void destroyVideo() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.stop();
            }
            videoPlayer.release();
        }
    }
}
