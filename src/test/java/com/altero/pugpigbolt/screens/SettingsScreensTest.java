/*
 * Exercises screens reached from settings: a web page row, the saved stories row, the storefront
 * tab with a page per filter, hiding a feed tab through edit timelines, choosing an app icon
 * alias, and the internal settings opened by five taps on version. settings() opens a fresh tab
 * screen and taps index 3, and open() clicks a row and returns the activity it started.
 * externalTab() checks the shared layout of screens that show one fragment under a toolbar before
 * returning that fragment.
 */
package com.altero.pugpigbolt.screens;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.*;
import com.altero.pugpigbolt.ui.fragment.*;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsScreensTest extends ScreensBase {

    static SettingsFragment settings() {
        // Starts a fresh tab screen with no intent and taps index 3; the cast throws if the
        // fragment shown there is not a settings fragment.
        TabContainerActivity tabs = start(TabContainerActivity.class, null);
        TabScreenTest.tap(tabs, 3);
        return (SettingsFragment) TabScreenTest.shown(tabs);
    }

    /** Clicks the settings row of this type and starts the screen it opens. */
    static Activity open(String type) {
        settings().findPreference(type).performClick();
        // next() returns the activity the click started.
        return next();
    }

    /** The tab's fragment, shown in the external-tab layout's container under its toolbar. */
    static Fragment externalTab(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        // The toolbar serves as the support action bar, so both titles must match.
        assertEquals(((AppCompatActivity) activity).getSupportActionBar().getTitle().toString(), toolbar.getTitle().toString());
        Fragment tab = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's view must sit directly inside the container.
        assertSame(activity.findViewById(R.id.container), tab.getView().getParent());
        return tab;
    }

    /** The about page (a trusted host) gets the bridge; a page of another host gets none. */
    @Test
    public void webRowOpensItsPage() {
        ViewGroup container = open("web").findViewById(R.id.ui_container);
        // The about row's page loads from the configured web URL and has the bridge; a page on
        // another host opened with the same settings key has none.
        assertEquals("http://localhost:8421/web/about.html", shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
        assertNotNull(bridge((WebView) container.getChildAt(0)));
        Activity other = start(SettingsContentActivity.class, new Intent(App.getContext(), SettingsContentActivity.class)
                .setData(Uri.parse("https://example.com/about.html")).putExtra(SettingsFragment.SETTINGS_KEY, "about"));
        assertNull(bridge((WebView) ((ViewGroup) other.findViewById(R.id.ui_container)).getChildAt(0)));
    }

    @Test
    public void savedRowOpensSavedStories() {
        Fragment saved = externalTab(open("saved_timeline"));
        assertTrue(saved instanceof SavedTimelineFragment);
        WebView page = saved.getView().findViewById(R.id.timeline_webview);
        // Saved stories load the bundled timeline page from assets.
        assertEquals("file:///android_asset/bolt/timeline.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void storefrontHasAPagePerFilter() throws Exception {
        TabContainerActivity tabs = start(TabContainerActivity.class, null);
        TabScreenTest.tap(tabs, 4);
        ViewGroup root = (ViewGroup) TabScreenTest.shown(tabs).getView();
        TabLayout bar = (TabLayout) root.getChildAt(0);
        // The tab at index 4 splits into two filter pages, "editions" and "all".
        assertEquals(2, bar.getTabCount());
        assertEquals("editions", bar.getTabAt(0).getText().toString());
        assertEquals("all", bar.getTabAt(1).getText().toString());
        ViewPager pager = root.findViewById(R.id.ui_pager);
        assertTrue(TabScreenTest.shown(tabs).getChildFragmentManager().getFragments().get(0) instanceof StorefrontFragment);
        // After moving to the second page, tapping the same tab again resets the pager to the
        // first page.
        pager.setCurrentItem(1);
        idle();
        TabScreenTest.tap(tabs, 4);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void editTimelinesHidesFeedTab() throws Exception {
        Activity edit = open("edittimelines");
        // Clicking "Drafts" in edit timelines hides that feed's tab in a tab screen started
        // afterwards, while the first tab stays visible.
        withText(edit.findViewById(R.id.ui_container), "Drafts").performClick();
        TabContainerActivity tabs = start(TabContainerActivity.class, null);
        TabScreenTest.pager(tabs);
        TabLayout bar = tabs.findViewById(R.id.tabbar);
        assertEquals(View.VISIBLE, bar.getTabAt(0).view.getVisibility());
        assertEquals(View.GONE, bar.getTabAt(1).view.getVisibility());
    }

    @Test
    public void customIconChoiceSwitchesAlias() {
        Activity icons = open("custom_icon");
        assertTrue(((CompoundButton) withText(icons.findViewById(R.id.ui_container), "default")).isChecked());
        // Choosing "classic" enables its launcher alias and disables the default one through the
        // package manager.
        withText(icons.findViewById(R.id.ui_container), "classic").performClick();
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, icons.getPackageManager().getComponentEnabledSetting(
                new ComponentName(icons, "com.altero.pugpigbolt.ui.LauncherIcon_classic")));
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, icons.getPackageManager().getComponentEnabledSetting(
                new ComponentName(icons, "com.altero.pugpigbolt.ui.LauncherIcon_default")));
    }

    @Test
    public void fiveQuickTapsOnVersionOpenInternalSettings() {
        SettingsFragment settings = settings();
        // Four taps start nothing; the fifth starts the internal settings screen.
        for (int i = 0; i < 4; i++) settings.findPreference("version").performClick();
        assertNull(shadowOf(settings.getActivity()).getNextStartedActivity());
        settings.findPreference("version").performClick();
        // Built from the intent that was started, the screen shows a settings fragment that holds
        // the web row.
        ActivityController<CustomSettingsActivity> screen = Robolectric.buildActivity(CustomSettingsActivity.class,
                shadowOf(settings.getActivity()).getNextStartedActivity()).setup();
        assertNotNull(((SettingsFragment) externalTab(screen.get())).findPreference("web"));
        // made again, as on rotation, it still shows the internal settings
        SettingsFragment internal = (SettingsFragment) externalTab(screen.recreate().get());
        // The recreated screen still has the web row and lacks textresize, so it keeps the
        // internal variant.
        assertNotNull(internal.findPreference("web"));
        assertNull(internal.findPreference("textresize"));
    }
}
