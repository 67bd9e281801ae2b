/*
 * Drives the launch screen and the tab screen under Robolectric. It checks which screen launch
 * routes to, how the bottom bar and toolbar are built from the app's config and theme, and that a
 * toolbar action follows its URL. launch() builds a new launcher each time, so every call reads
 * the current shared preferences and config. The first test changes preferences and the
 * help-screen list between launches, so its assertions depend on that order.
 */
package com.altero.pugpigbolt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestBase;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    /**
     * Builds and sets up a fresh launcher, then returns the class name of the first activity it
     * asked to start; if the launcher started nothing, getNextStartedActivity returns null and
     * this throws.
     */
    private static String launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    /** First launch with help screens: onboarding; after onboarding, or with no help screens: the tab screen. */
    @Test
    public void launcherOpensOnboardingOnceThenTabs() {
        assertEquals(OnboardingActivity.class.getName(), launch());
        // The onboarding flag is committed synchronously, so the next launch already reads it.
        App.getSharedPreferences().edit().putBoolean(OnboardingActivity.ONBOARDING_DONE, true).commit();
        assertEquals(TabContainerActivity.class.getName(), launch());
        // Clearing preferences removes the onboarding flag again, so the third launch reaches the
        // tab screen only because the help screens are emptied next.
        App.getSharedPreferences().edit().clear().commit();
        App.getConfig().helpScreens.clear();
        assertEquals(TabContainerActivity.class.getName(), launch());
    }

    /** The bar holds the visible config tabs named from menu_<tab>, with icons and the theme's colours; the toolbar takes the settings theme. */
    @Test
    public void tabScreenShowsThemedConfigTabs() {
        TabContainerActivity activity = tabs("settings");
        BottomNavigationView bar = activity.findViewById(R.id.navigationbar);
        Menu menu = bar.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            assertNotNull(menu.getItem(i).getIcon());
        }
        // Titles come in config order, five items here, each with an icon.
        assertEquals("[News, Saved, Explore, Settings, Editions]", titles.toString());
        // Item ids are menu_base plus the tab's position, so Settings, fourth in the list, has
        // index 3 and its selected id is menu_base + 3.
        assertEquals(R.id.menu_base + 3, bar.getSelectedItemId());
        BoltTheme theme = App.getTheme();
        assertEquals(theme.getTimeline_tabbar_backgroundColour(), ((ColorDrawable) bar.getBackground()).getColor());
        // The icon tint list maps state_checked to the selected colour; 0 is the fallback, so a
        // missing checked state would read 0 and fail.
        assertEquals(theme.getTimeline_tabbar_selectedTintColour(), bar.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(theme.getTimeline_tabbar_tintColour(), bar.getItemIconTintList().getDefaultColor());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(theme.getSettings_toolbar_backgroundColour(), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("Settings", toolbar.getTitle().toString());
    }

    /** The news tab's "search" toolbar icon opens its action URL (bolt://tab/web) through handleDeepLink. */
    @Test
    public void toolbarIconOpensItsActionUrl() {
        TabContainerActivity activity = tabs("news");
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Toolbar items use the hash code of their name as their id, so the search item is both
        // found and fired through "search".hashCode().
        assertEquals("Search", menu.findItem("search".hashCode()).getTitle().toString());
        menu.performIdentifierAction("search".hashCode(), 0);
        // The action starts a new tab screen whose selected-tab extra is "web", the tab named in
        // the action URL.
        assertEquals("web", shadowOf(activity).getNextStartedActivity().getStringExtra(TabContainerActivity.STATE_SELECTED_TAB_NAME));
    }
}
