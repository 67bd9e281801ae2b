/*
 * Hosts the app's main screen: a bottom tab bar built from the configured tabs, a toolbar and one
 * content fragment swapped in as tabs are picked. Setup waits until the app reports it is ready,
 * either at once or through a broadcast receiver. Each tab's menu item id is R.id.menu_base plus
 * that tab's index in menuTabs, and every lookup subtracts the base to get back to the tab. The
 * selected tab name is kept in shared preferences on pause and state save, and is read back at
 * setup to choose the starting tab. Each fragment gets callbacks that set the toolbar's
 * visibility, colours, title or logo, and its action icons.
 */
package com.altero.pugpigbolt.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.fragment.WebViewFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Listens to both selection and reselection on the bottom bar; reselecting a tab scrolls or pages
 * its content instead of rebuilding it.
 */
public class TabContainerActivity extends GooglePlayServicesUpdateBaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemReselectedListener {


    /**
     * Intent extra keys for pushing a single timeline without tabs: one by name, one by feed id.
     */
    public static final String STATE_DYNAMIC_TIMELINE = "TIMELINE_DYNAMIC";
    public static final String DYNAMIC_TIMELINE_ID = "TIMELINE_DYNAMIC_ID";

    /**
     * Used both as intent extra keys for deep links and, for the tab name, as the shared
     * preferences key.
     */
    public static final String STATE_SELECTED_TAB_NAME = "TCSA_SELECTED_TAB_NAME";
    public static final String STATE_SELECTED_FEED_ID = "TCSA_SELECTED_FEED_ID";
    /**
     * True from creation and after each onPostResume, false once instance state is saved. Fragment
     * transactions use it to avoid an exception from committing after state is saved.
     */
    private boolean canPerformLosslessCommit;
    /**
     * Non-hidden tabs from the config, in config order; index i matches the item whose id is
     * R.id.menu_base + i. Empty until configureNavigationBar runs.
     */
    private List<BoltConfig.CustomTab> menuTabs = new ArrayList<>();

    private ActivityTabcontainerBinding binding;
    private AppBroadcastReceiver localBroadcastReceiver;
    /**
     * The most recent logo URL asked for, used to drop logo loads that arrive late.
     */
    private String logoUpdateId;
    /**
     * Tint last given to updateToolbarAppearance; refreshMenuItems applies it to icons it creates
     * later.
     */
    private int toolbarTintColour;
    /**
     * Toolbar icons of the current tab, kept so they can be rebuilt once the options menu exists.
     */
    private ArrayList<BoltConfig.CustomTab.ToolbarIcon> toolbarIcons;
    /**
     * The options menu, null until onCreateOptionsMenu runs; every menu update checks for null.
     */
    private Menu menu;


    /**
     * Builds the layout and toolbar, then defers tab setup until the app is ready. Deep link
     * extras are written to preferences first so that restorePersistentState, run later from
     * setupWhenAppIsReady, opens the requested tab.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do any deep link parameters.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String defaultTab = extras.getString(STATE_SELECTED_TAB_NAME);
            if (defaultTab != null) {
                // Overwrites the saved tab name, so the deep-linked tab wins over the last tab the
                // user had open.
                setSelectedTabName(defaultTab);

                String selectedFeedId = extras.getString(STATE_SELECTED_FEED_ID);
                if (selectedFeedId != null) {
                    // The feed id is only applied when a tab name is also present, as it is set
                    // for that tab's group.
                    TimelineGroupFragment.setActiveFeedForGroup(defaultTab, selectedFeedId);
                }
            }
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tabcontainer);
        binding.setTheme(App.getTheme());

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Starts with the theme's default timeline logo; applyDynamicActionBar may replace it per
        // feed.
        setActionBarLogo(App.getTheme().getTimeline_toolbarImage());


        // Initially clear the fragments
        clearFragments();

        // No state has been saved yet in this instance, so a plain commit cannot fail.
        canPerformLosslessCommit = true;

        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> appEventListeners = new HashMap<>();
        // If the app is already ready, the listener map stays empty and no receiver is registered.
        if (App.isReady()) {
            setupWhenAppIsReady();
        } else {
            appEventListeners.put(AppBroadcastReceiver.Action.AppIsReady,
                    new IRunnableWith<Bundle>() {
                        @Override
                        public void run(Bundle t) {
                            setupWhenAppIsReady();
                        }
                    }
            );
        }

        // A receiver is only registered when there is something to wait for; onDestroy unregisters
        // it.
        if (appEventListeners.size() > 0) {
            this.localBroadcastReceiver = AppBroadcastReceiver.register(this, appEventListeners);
        }
    }

    /**
     * Keeps the menu so later calls can rebuild it, and adds any toolbar icons a tab already asked
     * for before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        refreshMenuItems();

        return super.onCreateOptionsMenu(menu);
    }

    private void setActionBarLogo(Drawable logoDrawable) {
        ActionBarHelper.setLogoForActionBarView(this, binding.toolbarCustomView, logoDrawable);
    }

    /**
     * A non-null logo id starts an async load of the logo drawable. A null id with no theme
     * toolbar image shows the plain text title instead. A null id when the theme has a toolbar
     * image leaves the current logo as it is.
     */
    public void applyDynamicActionBar(String title, String newLogoUpdateId) {

        this.logoUpdateId = newLogoUpdateId;

        // The field is set before the load starts, so if a second call for a new id comes in while
        // the first load runs, the first result is discarded.
        if (newLogoUpdateId != null) {
            BoltBundle.activeBundle.getBitmapDrawable(newLogoUpdateId, logoDrawable -> {
                if (newLogoUpdateId.equals(TabContainerActivity.this.logoUpdateId)) {
                    // Ignore the result if a different logo has been requested since.
                    setActionBarLogo(logoDrawable);
                }
            });
        } else if (App.getTheme().getTimeline_toolbarImage() == null) {
            // Clears the logo so the text title set next is the only thing shown.
            setActionBarLogo(null);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Runs once the config and theme are loaded: the tab bar must be built before
     * restorePersistentState can find a tab by name.
     */
    private void setupWhenAppIsReady() {
        configureNavigationBar();
        restorePersistentState();

        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());

        // Listeners are attached only after the first tab is selected, so that start-up selection
        // is not tracked as a tab tap.
        binding.navigationbar.setOnNavigationItemSelectedListener(this);
        binding.navigationbar.setOnNavigationItemReselectedListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After resume the state can change again, so later fragment swaps can use a normal
        // commit.
        this.canPerformLosslessCommit = true;
    }

    @Override
    protected void onDestroy() {
        // Null when the app was already ready at creation; set to null afterwards so it is not
        // unregistered twice.
        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
            localBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Records the tab, then marks that any later commit must allow state loss.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.savePersistentState();
        canPerformLosslessCommit = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause as well keeps the last tab even when the system skips
        // onSaveInstanceState.
        savePersistentState();
    }

    private void savePersistentState() {
        int selectedItemId = binding.navigationbar.getSelectedItemId();
        // An id of 0 means no item is selected, and an empty name is stored. For example, a
        // selected id of R.id.menu_base + 1 stores menuTabs.get(1).name. An empty or unknown name
        // makes restore fall back to the first tab.
        String currentSelectedTabName = selectedItemId != 0 ? menuTabs.get(selectedItemId - R.id.menu_base).name : "";
        setSelectedTabName(currentSelectedTabName);
    }

    public static void setSelectedTabName(String tabName) {
       // apply() writes to preferences in the background and does not block the UI thread.
       App.getSharedPreferences().edit().putString(STATE_SELECTED_TAB_NAME, tabName).apply();
    }

    /**
     * Picks the saved tab, or the first item if the name is null or matches no visible tab, then
     * loads its fragment directly.
     */
    private void restorePersistentState() {
        // Select the last active tab.
        String selectedTabName = App.getSharedPreferences().getString(STATE_SELECTED_TAB_NAME, null);
        MenuItem activeMenuItem = findTabByName(selectedTabName);

        if (activeMenuItem == null && binding.navigationbar.getMenu().size()> 0) {
            activeMenuItem = binding.navigationbar.getMenu().getItem(0);
        }

        if (activeMenuItem != null) {
            // Marks the item checked, then builds the fragment by hand, since the selection
            // listeners are not attached yet.
            binding.navigationbar.setSelectedItemId(activeMenuItem.getItemId());
            selectNavigationItem(activeMenuItem);
        }
    }

    // Called when the Home button is pressed
    @Override
    public boolean onSupportNavigateUp() {
        // The up button only appears for pushed dynamic timelines, where going back leaves this
        // screen.
        onBackPressed();
        return true;
    }

    private void configureNavigationBar() {

        BottomNavigationView navigationBar = binding.navigationbar;

        if (navigationBar != null) {
            BoltTheme theme = App.getTheme();
            navigationBar.setBackgroundColor(theme.getTimeline_tabbar_backgroundColour());

            // The checked state must come first: a ColorStateList uses the first state set that
            // matches, and the empty set matches every state.
            int[][] states = new int[][]{ new int[]{ android.R.attr.state_checked }, new int[]{} };
            int[] colors = new int[]{ theme.getTimeline_tabbar_selectedTintColour(), theme.getTimeline_tabbar_tintColour() };
            ColorStateList textColorStates = new ColorStateList(states, colors);
            navigationBar.setItemTextColor(textColorStates);
            navigationBar.setItemIconTintList(textColorStates);

            Menu menu = navigationBar.getMenu();
            // Clears old items so rebuilding never doubles the tabs.
            menu.clear();

            // Hidden tabs are dropped here, so ids and indices refer only to visible tabs.
            menuTabs = App.getConfig().tabs
                    .stream()
                    .filter(customTab -> !customTab.hidden)
                    .collect(Collectors.toList());

            // The bar holds at most getMaxItemCount items; tabs beyond that get no item. For
            // example, seven visible tabs with a limit of five leave indices 5 and 6 unused.
            int maxItemCount = Math.min(navigationBar.getMaxItemCount(), menuTabs.size());
            for (int index = 0; index < maxItemCount; index++) {
                BoltConfig.CustomTab navTab = menuTabs.get(index);

                // Only these five tab types get an item; any other type is skipped.
                switch (navTab.type) {
                    case timeline:
                    case saved_timeline:
                    case webview:
                    case settings:
                    case storefront:
                        String menuTitle = StringUtils.getNamedLocalisableString("menu_" + navTab.name);
                        Drawable menuIconDrawable = theme.getIcon(theme.menu_iconImages.get(navTab.name));
                        // The id encodes the index: the third visible tab gets R.id.menu_base + 2.
                        MenuUtils.addMenuItem(
                                menu,
                                R.id.menu_base + index,
                                menuTitle,
                                menuIconDrawable);
                        break;
                }
            }
        }
    }

    /**
     * Maps each item back through its id offset to its tab and compares names. A null name never
     * matches, so the result is null.
     */
    private MenuItem findTabByName(String name) {
        Menu menu = binding.navigationbar.getMenu();
        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            if (item != null) {
                int tabIndex = item.getItemId() - R.id.menu_base;
                BoltConfig.CustomTab tab = menuTabs.get(tabIndex);
                if (tab != null && tab.name.equals(name)) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int tabIndex = item.getItemId() - R.id.menu_base;
        BoltConfig.CustomTab tab = menuTabs.get(tabIndex);

        App.getAnalytics().trackTabBarTapped(tab.name);

        return selectNavigationItem(item);
    }

    /**
     * Builds the fragment for a tab, commits it into the content view and updates the tab icons.
     * Dynamic timeline extras in the launching intent take priority over the chosen item: a
     * timeline name is checked first, then a feed id, and either one hides the tab bar. These
     * extras are read on every call.
     */
    private boolean selectNavigationItem(@NonNull MenuItem item) {

        // Dynamic timeline replaces the tab with a pushed timeline group.
        String dynamicTimelineName = null;
        String dynamicTimelineId = null;

        // The extras stay on the intent, so every selection while this intent is in place gives
        // the dynamic timeline again.
        if (getIntent() != null && getIntent().getExtras() != null) {
            dynamicTimelineName = getIntent().getExtras().getString(STATE_DYNAMIC_TIMELINE);
            dynamicTimelineId = getIntent().getExtras().getString(DYNAMIC_TIMELINE_ID);
        }

        Fragment newFragment = null;

        if (dynamicTimelineName != null) {
            newFragment = TimelineGroupFragment.createDynamic(dynamicTimelineName, new Runnable() {
                @Override
                public void run() {
                // Show the back button for this fragment.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                }
            });

            // Hide the tab bar for dynamic pushed timelines.
            findViewById(R.id.navigationbar).setVisibility(View.GONE);

        } else if (dynamicTimelineId != null) {
            newFragment = TimelineGroupFragment.createForFeedId(dynamicTimelineId, new Runnable() {
                @Override
                public void run() {
                // Show the back button for this fragment.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                }
            });

            // Hide the tab bar for dynamic pushed timelines.
            findViewById(R.id.navigationbar).setVisibility(View.GONE);

        } else {

            // Reached only with no dynamic extras; the item id minus the base gives the tab's
            // index in menuTabs.
            int tabIndex = item.getItemId() - R.id.menu_base;
            BoltConfig.CustomTab tab = menuTabs.get(tabIndex);

            switch (tab.type) {
                case timeline:
                    // A timeline gets two callbacks: the first sets the toolbar's visibility and
                    // icons, and the second gets the group and themes the status bar, toolbar and
                    // logo from that group's feed theme.
                    newFragment = TimelineGroupFragment.create(tab.name, () -> {
                        setToolbarHidden(tab.toolbarHidden);
                        setMenuItems(tab.toolbarIcons);
                    }, (group) -> {
                        FeedReference.FeedTheme theme = group.getTheme();
                        int toolbarBackgroundColor = theme.getToolbarBackgroundColour();
                        ThemeUtils.themeStatusBar(getWindow(), toolbarBackgroundColor);
                        updateToolbarAppearance(null, null, theme.getToolbarTintColour(), toolbarBackgroundColor);
                        // A feed with no logo URL passes null, which shows the group title in text
                        // when the theme has no default toolbar image.
                        applyDynamicActionBar(group.title, theme.toolbarLogoImageUrl != null ? theme.toolbarLogoImageUrl.toExternalForm() : null);
                    });
                    break;
                case saved_timeline:
                    newFragment = SavedTimelineFragment.create(tab.name, new Runnable() {
                        @Override
                        public void run() {
                            setToolbarHidden(tab.toolbarHidden);
                            updateToolbarAppearance(
                                    StringUtils.getLocalisableString(R.string.screen_title_saved),
                                    App.getTheme().getSaved_toolbar_titleFont(),
                                    App.getTheme().getSaved_toolbar_tintColour(),
                                    App.getTheme().getSaved_toolbar_backgroundColour());
                            setMenuItems(tab.toolbarIcons);
                        }
                    });
                    break;
                case webview:
                    // The page URL is looked up as a named localisable string built from the tab
                    // name.
                    String url = BoltBundle.activeBundle.getNamedLocalisableUrl("custom_tab_" + tab.name + "_url");
                    boolean webViewInteractive = tab.parameters.optBoolean("disable_scrolling", true); // disable_scrolling defaults to true.
                    newFragment = WebViewFragment.create(tab.name, url, webViewInteractive, new Runnable() {
                            @Override
                            public void run() {
                                setToolbarHidden(tab.toolbarHidden);
                                updateToolbarAppearance(
                                        null,
                                        App.getTheme().getCustom_web_toolbar_titleFont(),
                                        App.getTheme().getCustom_web_toolbar_tintColour(),
                                        App.getTheme().getCustom_web_toolbar_backgroundColour());
                                setMenuItems(tab.toolbarIcons);
                            }
                        }
                    );
                    break;
                case settings:
                    newFragment = SettingsFragment.create(tab.name, new Runnable() {
                        @Override
                        public void run() {
                            setToolbarHidden(tab.toolbarHidden);
                            updateToolbarAppearance(
                                    StringUtils.getLocalisableString(R.string.screen_title_settings),
                                    App.getTheme().getSettings_toolbar_titleFont(),
                                    App.getTheme().getSettings_toolbar_tintColour(),
                                    App.getTheme().getSettings_toolbar_backgroundColour());
                            setMenuItems(tab.toolbarIcons);
                        }
                    });
                    break;
                case storefront:
                    // A storefront gets the tab's raw parameters and only sets toolbar visibility
                    // and icons; its colours are not changed here.
                    newFragment = StorefrontGroupFragment.create(tab.name, tab.parameters, new Runnable() {
                        @Override
                        public void run() {
                            setToolbarHidden(tab.toolbarHidden);
                            setMenuItems(tab.toolbarIcons);
                        }
                    });
                    break;
            }
        }

        if (newFragment != null) {

            // Swap this fragment out with the current one already presented.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.contentview, newFragment);

            // After onSaveInstanceState a plain commit would throw, so a commit that allows state
            // loss is used until the next resume.
            if (canPerformLosslessCommit) {
                ft.commit();
            } else {
                ft.commitAllowingStateLoss();
            }
        }

        // Check for any changes made to MenuItems.
        HashMap<String, String> selected_menu_iconImages = App.getTheme().selected_menu_iconImages;
        // Per-tab icons are only swapped when the theme defines selected icons; otherwise the
        // icons from configureNavigationBar remain.
        if (!selected_menu_iconImages.isEmpty()) {
            HashMap<String, String> menu_iconImages = App.getTheme().menu_iconImages;

            Menu menu = binding.navigationbar.getMenu();
            for (int index = 0; index < menu.size(); index++) {
                // This assumes menu position and menuTabs index match, which holds when each
                // visible tab up to the limit got an item, in order.
                BoltConfig.CustomTab navTab = menuTabs.get(index);
                MenuItem menuItem = menu.getItem(index);

                // The chosen item gets its selected icon; any tab with no selected icon, and every
                // other item, falls back to the normal icon.
                Drawable icon = menuItem.getItemId() == item.getItemId() ?
                    App.getTheme().getIcon(selected_menu_iconImages.get(navTab.name)) :
                    null;

                if (icon == null) {
                    icon = App.getTheme().getIcon(menu_iconImages.get(navTab.name));
                }

                menuItem.setIcon(icon);
            }
        }

        // Returning true lets the bottom bar show the item as selected; false leaves the selection
        // unchanged.
        return newFragment != null;
    }

    /**
     * Tapping the current tab again acts on the fragment now in the content view. Timeline and
     * storefront tabs scroll to the top on the first tap, and on a second tap at the top go to
     * page 0. Web view tabs only scroll. Other types do nothing.
     */
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        // The instanceof checks below make a mismatch harmless, such as when a dynamic timeline
        // fills the content view.
        int tabIndex = item.getItemId() - R.id.menu_base;
        BoltConfig.CustomTab tab = menuTabs.get(tabIndex);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentview);

        switch(tab.type) {
            case timeline:
                if (fragment instanceof TimelineGroupFragment) {
                    TimelineGroupFragment timelineFragment = (TimelineGroupFragment)fragment;

                    if (timelineFragment.isScrolledToTop()) {
                        timelineFragment.goToPage(0);
                    } else {
                        timelineFragment.scrollToTop();
                    }
                }
                break;
            case webview:
                if (fragment instanceof WebViewFragment) {
                    WebViewFragment webViewFragment = (WebViewFragment)fragment;
                    webViewFragment.scrollToTop();
                }
                break;
            case storefront:
                if (fragment instanceof StorefrontGroupFragment) {
                    StorefrontGroupFragment storefrontGroupFragment = (StorefrontGroupFragment)fragment;

                    if (storefrontGroupFragment.isScrolledToTop()) {
                        storefrontGroupFragment.goToPage(0);
                    } else {
                        storefrontGroupFragment.scrollToTop();
                    }
                }
                break;
        }
    }

    // region Toolbar

    private void setToolbarHidden(boolean toolbarHidden) {

        // The frame and the action bar are both toggled so that no empty toolbar space remains.
        if (toolbarHidden) {
            binding.toolbarFrame.setVisibility(View.GONE);
            getSupportActionBar().hide();
        } else {
            binding.toolbarFrame.setVisibility(View.VISIBLE);
            getSupportActionBar().show();
        }
    }

    /**
     * Themes the status bar and toolbar, and tints menu icons already present. A null title hides
     * the text title and shows the custom logo view in its place.
     */
    public void updateToolbarAppearance(String title, Typeface titleFont, int toolbarTintColour, int toolbarBackgroundColour) {
        ThemeUtils.themeStatusBar(getWindow(), toolbarBackgroundColour);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is still set when null, styled with the given font or the default
            // typeface, but it is hidden.
            boolean displayTitle = title != null;
            actionBar.setTitle(BoltTheme.styledStringWithFont(title, titleFont != null ? titleFont : Typeface.DEFAULT));
            actionBar.setDisplayShowTitleEnabled(displayTitle);
            binding.toolbarCustomView.setVisibility(displayTitle ? View.GONE : View.VISIBLE);
        }

        // Stored so icons built later by refreshMenuItems use the same tint.
        this.toolbarTintColour = toolbarTintColour;

        // Menu can be null before onCreateOptionsMenu; those icons are tinted when
        // refreshMenuItems creates them.
        if (menu != null) {
            for (int i=0, count=menu.size(); i<count; i++) {
                MenuItem item = menu.getItem(i);
                item.setIcon(App.getTheme().getTintedDrawable(item.getIcon(), toolbarTintColour));
            }
        }

        binding.toolbar.setTitleTextColor(toolbarTintColour);
        binding.toolbar.setBackgroundColor(toolbarBackgroundColour);

    }

    /**
     * Stores the icons and rebuilds the menu now if it exists, or later in onCreateOptionsMenu.
     */
    private void setMenuItems(ArrayList<BoltConfig.CustomTab.ToolbarIcon> toolbarIcons) {
        this.toolbarIcons = toolbarIcons;
        refreshMenuItems();
    }

    /**
     * Replaces all toolbar menu items with the current tab's icons. Each icon's title, drawable
     * and action URL are looked up by the icon's name, and the drawable is tinted with the stored
     * toolbar tint.
     */
    private void refreshMenuItems() {
        if (menu != null) {
            // Clearing first drops the previous tab's icons, including when the new list is null.
            menu.clear();

            if (toolbarIcons != null) {

                BoltTheme theme = App.getTheme();

                for (BoltConfig.CustomTab.ToolbarIcon icon : toolbarIcons) {
                    // The item id comes from the icon name's hash, so two icons with the same name
                    // get the same id.
                    int id = icon.name.hashCode();
                    String title = StringUtils.getNamedLocalisableString(String.format("toolbar_button_%s_title", icon.name));
                    Drawable drawable = theme.getTintedDrawable(theme.getIcon(theme.toolbar_buttonIcons.get(icon.name)), toolbarTintColour);

                    MenuItem menuItem = MenuUtils.addMenuItem(menu, id, title, drawable);

                    switch (icon.type) {
                        case url:
                            String actionUrlString = StringUtils.getNamedLocalisableString(String.format("toolbar_button_%s_action_url", icon.name));
                            // An empty or missing URL string leaves the item with no click
                            // listener.
                            Uri actionURL = !TextUtils.isEmpty(actionUrlString) ? Uri.parse(actionUrlString) : null;

                            if (actionURL != null) {
                                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {

                                        // Opens the URL through the app's deep link handler, then
                                        // logs the URL for analytics.
                                        App.handleDeepLink(TabContainerActivity.this, actionURL, false);
                                        App.getAnalytics().trackToolbarIconTapped(actionURL.toString());

                                        return true;
                                    }
                                });
                            }

                            break;

                    }
                }
            }
        }
    }

}
