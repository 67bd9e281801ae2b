/*
 * Runs onboarding from the config's help screen names, kept in config order. Each name becomes an
 * OnboardingFragment page, told its name, whether it is the last page and whether the dots are
 * shown. onPageNext moves to the following name or finishes; onPageSkip always finishes. Finishing
 * stores the preference and replaces this activity with the tab screen. The dot row is rebuilt on
 * every page change, coloured for the current screen.
 */
package com.altero.pugpigbolt.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.fragment.OnboardingFragment;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.views.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the config's help screens (LauncherActivity starts it only when there are some),
 * with a dot per page when there are several. Finishing (after the last page, or skipping)
 * records ONBOARDING_DONE and opens the tab screen.
 */
public class OnboardingActivity extends FragmentActivity {
    /** Preference: true once onboarding was finished or skipped. */
    public static final String ONBOARDING_DONE = "onboarding_done";

    /**
     * A page's position is its index in this list, and onPageNext maps a name back to its position
     * through indexOf.
     */
    private final List<String> names = new ArrayList<>();
    private ViewPager pager;
    private LinearLayout dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (BoltConfig.HelpScreen screen : App.getConfig().helpScreens) {
            names.add(screen.name);
        }

        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setId(R.id.ui_pager);
        root.addView(pager);
        dots = new LinearLayout(this);
        FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = Display.dpToPixels(12);
        root.addView(dots, dotsParams);
        setContentView(root);

        // With a single screen the dots are hidden, and each page is told this through
        // IS_NAVIGATION_VISIBLE.
        boolean navigationVisible = names.size() > 1;
        dots.setVisibility(navigationVisible ? View.VISIBLE : View.GONE);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString(OnboardingFragment.NAME, names.get(position));
                // Only the final position is marked last; with 3 screens, that is position 2.
                args.putBoolean(OnboardingFragment.IS_LAST_SCREEN, position == names.size() - 1);
                args.putBoolean(OnboardingFragment.IS_NAVIGATION_VISIBLE, navigationVisible);
                Fragment fragment = new OnboardingFragment();
                fragment.setArguments(args);
                return fragment;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
        // Draws the dots for the first page, which no page change has selected.
        updateDots();
    }

    /** Goes on to the screen after name, or finishes after the last. */
    public void onPageNext(String name) {
        // indexOf gives -1 for an unknown name, so next is 0 and the else branch finishes. With 3
        // screens, a name at index 1 gives 2 and pages on, while index 2 gives 3 and finishes.
        // With duplicate names, the first match is used.
        int next = names.indexOf(name) + 1;
        if (next > 0 && next < names.size()) {
            pager.setCurrentItem(next, true);
        } else {
            finishOnboarding();
        }
    }

    public void onPageSkip(String name) {
        finishOnboarding();
    }

    private void finishOnboarding() {
        // apply writes the flag in the background. LauncherActivity reads the same key to decide
        // whether onboarding is shown on the next launch.
        App.getSharedPreferences().edit().putBoolean(ONBOARDING_DONE, true).apply();
        // Starting the tab screen and then finishing leaves no onboarding screen to go back to.
        startActivity(new Intent(this, TabContainerActivity.class));
        finish();
    }

    /** One dot per screen in the current screen's title colour, the current one opaque. */
    private void updateDots() {
        int current = pager.getCurrentItem();
        // Requires a current page and a help_screen_theme entry for every screen name. A missing
        // entry makes get return null, and reading its colour then throws.
        int colour = App.getTheme().help_screen_theme.get(names.get(current)).help_screen_title_font_colour;
        int size = Display.dpToPixels(8);
        // Rebuilt from scratch each time, so the dot count always matches names.size().
        dots.removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(colour);
            View view = new View(this);
            view.setBackground(dot);
            view.setAlpha(i == current ? 1f : 0.35f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // A margin of half the 8dp size on each side gives an 8dp gap between neighbouring
            // dots.
            params.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(view, params);
        }
    }
}
