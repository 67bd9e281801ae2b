/*
 * Builds a settings screen from the "menu" array of a configured tab. Each entry's "type" picks a
 * row builder, consecutive entries sharing a "groupname" go into one section, and the finished
 * screen is installed once in onCreatePreferences. Row taps open activities through
 * intentForField, hand a link to the deep-link handler, run a provider command, or change app-wide
 * state such as font size and night mode; several send an analytics event first. Auth callbacks
 * registered in onCreateView and removed in onDestroy re-run the account, banner and custom-icon
 * updates, which find rows again by the type-name keys set when they were added. Scroll position
 * is kept in a static field from onPause until the next list is created.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.CommandHandler;
import com.altero.pugpigbolt.ui.CustomIconsActivity;
import com.altero.pugpigbolt.ui.CustomSettingsActivity;
import com.altero.pugpigbolt.ui.EditTimelinesActivity;
import com.altero.pugpigbolt.ui.SavedTimelineActivity;
import com.altero.pugpigbolt.ui.SettingsContentActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.util.LogOutForm;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Preference fragment whose rows are all built in code from the tab's JSON rather than from XML.
 * The create factory stores the tab name argument that onCreatePreferences reads.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Intent extra key carrying the menu item's name to the activity started by intentForField.
     */
    public static final String SETTINGS_KEY = "SETTINGS_KEY";
    /**
     * Key for the tab name in three places: the fragment arguments, the saved instance state and
     * the extras of launched intents.
     */
    public static final String TAB_NAME = "TAB_NAME";
    /**
     * Prefix for section keys; the group name is appended, so group "help" gives the key
     * "PREFERENCE_CATEGORYhelp".
     */
    private static final String PREFERENCE_CATEGORY = "PREFERENCE_CATEGORY";

    /**
     * Menu entry types recognised in the tab's JSON. valueOf matches the "type" string exactly, so
     * any other spelling or case is skipped. Each constant's name also becomes the key of the row
     * it produces.
     */
    private enum PreferenceType {
        account, custom_banner, custom_icon, darkmode, edition_downloader, edittimelines,
        link_subscription, store, saved_timeline, textresize, url, version,
        web,
        zendesk_helpdesk, zendesk_tickets
    }

    /**
     * Theme and config are read once, when the fragment object is constructed, and reused by the
     * row builders and by the text-resize slider.
     */
    private final BoltTheme theme = App.getTheme();
    private final BoltConfig config = App.getConfig();
    /**
     * Name of the tab whose menu is shown. It comes from the arguments or saved state in
     * onCreatePreferences, is saved back in onSaveInstanceState, and is used in analytics paths
     * and intent extras.
     */
    private String settingsName;
    /**
     * Held only on this object and not in the arguments, so a fragment re-created by the framework
     * from saved state runs without it.
     */
    private Runnable onCreateViewListener;
    /**
     * Static, so it is shared by every instance: whatever scroll state the last paused list saved
     * is what the next created list restores.
     */
    private static Parcelable layoutState;
    /**
     * Every banner row this fragment built, kept so that an auth change can re-populate them with
     * the user's info.
     */
    private final List<CustomBannerPreference> customBannerPreferences = new ArrayList<>();

    @NonNull
    public static SettingsFragment create(@NonNull String settingsName, @Nullable Runnable onCreateViewListener) {
        // The tab name goes into the arguments so it survives re-creation, while the view listener
        // is only attached to this object.
        SettingsFragment fragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAB_NAME, settingsName);
        fragment.setArguments(bundle);
        fragment.setOnCreateViewListener(onCreateViewListener);
        return fragment;
    }

    private void setOnCreateViewListener(@Nullable Runnable listener) {
        onCreateViewListener = listener;
    }

    /**
     * Walks the tab's "menu" array in order, turns each recognised entry into rows under a section
     * keyed by its group name, then installs the screen. A missing tab, missing parameters or a
     * missing menu array all leave the screen empty.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager manager = getPreferenceManager();
        Context context = manager.getContext();
        PreferenceScreen screen = manager.createPreferenceScreen(context);

        // Saved state is checked first, so the tab name written in onSaveInstanceState wins over
        // the arguments; with neither bundle the name is an empty string.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
        settingsName = (bundle != null) ? bundle.getString(TAB_NAME) : "";

        BoltConfig.CustomTab tab = App.getConfig().tab(settingsName);
        JSONObject parameters = (tab != null) ? tab.parameters : null;
        if (parameters != null) {
            JSONArray allSettings = parameters.optJSONArray("menu");
            if (allSettings != null) {
                PreferenceCategory preferenceCategory = null;

                // Sections follow runs of entries. Entries a and b in group "x", then c in group
                // "y", give two sections; a later "x" entry after c opens a third section with the
                // same key as the first.
                for (int i = 0; i < allSettings.length(); i++) {
                    JSONObject settingsObject = allSettings.optJSONObject(i);
                    String settingsItem = settingsObject.optString("type");

                    PreferenceType type;
                    try {
                        // An unknown or empty type skips the entry before any section is created
                        // for it.
                        type = PreferenceType.valueOf(settingsItem);
                    } catch (IllegalArgumentException ignored) {
                        continue;
                    }

                    // Missing groupname and name default to empty strings, so ungrouped entries
                    // share the section keyed by the bare prefix.
                    String groupName = settingsObject.optString("groupname", "");
                    String name = settingsObject.optString("name", "");
                    String key = PREFERENCE_CATEGORY + groupName;

                    // A new section starts whenever the group key differs from the current one.
                    // The previous section is dropped first if nothing was added to it, as happens
                    // after a link_subscription or store entry, which adds no row.
                    if ((preferenceCategory == null) || !key.equals(preferenceCategory.getKey())) {
                        if ((preferenceCategory != null) && (preferenceCategory.getPreferenceCount() == 0)) {
                            screen.removePreference(preferenceCategory);
                        }
                        // The section title is the localised string named
                        // settings_section_<groupname>; an empty title makes the header collapse
                        // to zero size when bound.
                        preferenceCategory = createPreferenceCategory(context, StringUtils.getNamedLocalisableString(String.format("settings_section_%s", groupName)));
                        preferenceCategory.setKey(key);
                        screen.addPreference(preferenceCategory);
                    }

                    Preference preference;
                    switch (type) {
                        case account:
                            // Account adds its three rows itself, each with its own key, so
                            // continue skips the shared key assignment below.
                            populateAccountPreferences(preferenceCategory, name);
                            continue;
                        case custom_banner:
                            preference = createCustomBannerPreference(name, settingsObject.optJSONObject("parameters"));
                            break;
                        case custom_icon:
                            preference = createCustomIconPreference(name);
                            break;
                        case darkmode:
                            // Dark mode adds three radio rows directly to the section; continue
                            // leaves them without keys.
                            populateDarkModePreferences(preferenceCategory);
                            continue;
                        case edition_downloader:
                            preference = createEditionDownloaderPreference(name);
                            break;
                        case edittimelines:
                            preference = createTimelinePreference(name);
                            break;
                        case link_subscription:
                            // generated in populateAccountPreferences
                            preference = null;
                            break;
                        case store:
                            // generated in populateAccountPreferences
                            preference = null;
                            break;
                        case saved_timeline:
                            preference = createSavedTimelinePreference(name);
                            break;
                        case textresize:
                            preference = createTextResizePreference(context, name);
                            break;
                        case url:
                            preference = createUrlPreference(name);
                            break;
                        case version:
                            preference = createVersionPreference();
                            break;
                        case web:
                            preference = createWebPreferences(name);
                            break;
                        // Both helpdesk types go to the same provider; the entry's name, not its
                        // type, tells the provider which command to run.
                        case zendesk_tickets:
                        case zendesk_helpdesk:
                            preference = createCustomProviderPreference(name, "AnalyticsZendesk");
                            break;
                        default:
                            preference = null;
                            break;
                    }
                    // Rows are keyed by their type string, which is how findPreference locates the
                    // edit-timelines and custom-icon rows later.
                    if (preference != null) {
                        preference.setKey(settingsItem);
                        preferenceCategory.addPreference(preference);
                    }
                }
            }
        }

        // The screen must be installed before the update below, because findPreference searches
        // the installed screen.
        setPreferenceScreen(screen);
        // Hides a custom icon row once it is on the screen, when only one icon is available.
        updateCustomIconPreferences();
    }

    /**
     * Runs the creation listener, subscribes to auth changes keyed by this fragment's hash code,
     * then themes the list background and divider and wires the edit-timelines row to catalog
     * updates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (onCreateViewListener != null) onCreateViewListener.run();

        Auth auth = App.getAuth();
        // The same hash-code key is used in onDestroy to unsubscribe. Login changes refresh the
        // account rows and every banner; icon list changes refresh the custom-icon row.
        auth.addOnAuthChanged(SettingsFragment.this.hashCode(), (loginStatus) -> updateAuthenticationPreferences());
        auth.addOnCustomIconsChanged(SettingsFragment.this.hashCode(), this::updateCustomIconPreferences);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            view.setBackgroundColor(theme.getSettings_backgroundColour());
        }
        Context context = getContext();
        if (context != null) {
            // The divider drawable is tinted with the theme's separator colour; if the resource
            // cannot be loaded, the default divider stays.
            Drawable divider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.preference_list_divider, context.getTheme());
            if (divider != null) {
                divider.setColorFilter(App.getTheme().getSettings_list_separator_colour(), PorterDuff.Mode.SRC_ATOP);
                setDivider(divider);
            }
        }

        // Don't show edit timelines unless the catalog has more than one visible timeline
        Preference preference = findPreference(PreferenceType.edittimelines.name());
        if (preference != null) {
            // Observed with the view lifecycle, so visibility is re-checked on each catalog update
            // while the view exists, and observation stops when the view is destroyed.
            App.getCatalogFeed().getState().observe(getViewLifecycleOwner(), result -> {
                // Check whether any timeline tab has multiple authorised feeds
                boolean timelinesAvailable = false;
                for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
                    if (tab.type == BoltConfig.TabType.timeline) {
                        // A failed lookup for a group counts as not available. The loop stops at
                        // the first timeline tab with two or more authorised feeds. Example:
                        // timeline tabs with 1 and 3 feeds show the row; tabs with 1 and 1 hide
                        // it.
                        timelinesAvailable = result.filteredByAuthorisedFeedsForGroup(tab.name).fold(feeds -> (feeds.size() > 1), (e) -> false);
                        if (timelinesAvailable) {
                            break;
                        }
                    }
                }
                preference.setVisible(timelinesAvailable);
            });
        }

        return view;
    }

    /**
     * Reports the screen as "/t/<tab name>", or "/t/UNKNOWN" when the name is null or empty, each
     * time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        Activity activity = getActivity();
        String settingsName = (this.settingsName != null && !this.settingsName.isEmpty()) ? this.settingsName : "UNKNOWN";
        App.getAnalytics().setScreen(activity, String.format(Locale.US, "/t/%s", settingsName), null, null);
    }

    @Nullable
    @Override
    public RecyclerView onCreateRecyclerView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Hands the layout manager whatever scroll state onPause last stored in the static field,
        // which is null before any pause.
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.onRestoreInstanceState(layoutState);
        }
        return recyclerView;
    }

    @Override
    public void onPause() {
        // Saves the current scroll position into the shared static field for the next
        // onCreateRecyclerView.
        super.onPause();

        RecyclerView.LayoutManager layoutManager = (getListView() != null) ? getListView().getLayoutManager() : null;
        if (layoutManager != null) {
            layoutState = layoutManager.onSaveInstanceState();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreatePreferences when the fragment is made again.
        outState.putString(TAB_NAME, settingsName);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes with the same hash-code keys used in onCreateView, so Auth stops calling
        // back into this fragment.
        super.onDestroy();

        Auth auth = App.getAuth();
        auth.removeOnAuthChanged(SettingsFragment.this.hashCode());
        auth.removeOnCustomIconsChanged(SettingsFragment.this.hashCode());
    }

    /**
     * Section header whose font and colour come from the theme. A header without a title is shrunk
     * to a zero-size row, so an untitled group shows no header gap.
     */
    private PreferenceCategory createPreferenceCategory(Context context, String title) {
        PreferenceCategory category = new PreferenceCategory(context) {
            final Typeface font = theme.getSettings_list_sectionHeader_font();
            final int fontColour = theme.getSettings_list_sectionHeader_font_colour();

            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);
                if (!TextUtils.isEmpty(getTitle())) {
                    TextView title = (TextView) holder.findViewById(android.R.id.title);
                    title.setTextColor(fontColour);
                    title.setTypeface(font);
                } else {
                    // Zero-size layout params together with zero minimum height are what hide the
                    // empty header row.
                    holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    holder.itemView.setMinimumHeight(0);
                }
            }

            @Override
            public void setTitle(CharSequence title) {
                super.setTitle(title);
            }
        };

        category.setTitle(title);
        category.setIconSpaceReserved(false);
        return category;
    }

    /**
     * Shortcut for a row without a long-press action.
     */
    private Preference createPreference(Context context, String title, String summary, Preference.OnPreferenceClickListener clickListener) {
        return createPreference(context, title, summary, clickListener, null);
    }

    /**
     * Themed plain row: title and summary get the theme's row font and colour on every bind, and
     * no icon space is reserved. Font and colour are captured when the row is constructed.
     */
    private Preference createPreference(Context context, String title, String summary, Preference.OnPreferenceClickListener clickListener, View.OnLongClickListener longClickListener) {
        Preference preference = new Preference(context) {
            final Typeface font = theme.getSettings_list_row_font();
            final int fontColour = theme.getSettings_list_row_font_colour();

            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);
                // Set on every bind because row views are recycled; a null listener replaces any
                // listener left on the view by an earlier bind.
                holder.itemView.setOnLongClickListener(longClickListener);
                themeTextView((TextView)holder.findViewById(android.R.id.title));
                themeTextView((TextView)holder.findViewById(android.R.id.summary));
            }

            private void themeTextView(TextView textView) {
                textView.setTextColor(fontColour);
                textView.setTypeface(font);
            }
        };

        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setOnPreferenceClickListener(clickListener);
        preference.setIconSpaceReserved(false);

        return preference;
    }

    /**
     * Summary is two localised lines: the app version with its code, then build and web details
     * plus the config version. Short taps count toward opening the internal settings, and a long
     * press opens the version dialog.
     */
    private Preference createVersionPreference() {
        String buildNumber = getResources().getString(R.string.bitrise_build_number);
        // Example: version code 120 with build number 45 becomes "120 build 45"; with an empty
        // build number resource it stays "120".
        String version = Integer.toString(getResources().getInteger(R.integer.app_version_code));
        if (!buildNumber.isEmpty()) {
            version += " build " + buildNumber;
        }
        String valueString = String.format("%s\n%s", StringUtils.getLocalisableString(R.string.version_info_title, App.getContext().getString(R.string.app_version_name), version), StringUtils.getLocalisableString(R.string.version_info_message, "3.3.9", "923d7a3e", App.getBoltWebVersion(), App.getConfig().version));
        View.OnLongClickListener onLongClickListener = (v) -> {showVersionInfo(v.getContext()); return true;};

        // Tapping the version row repeatedly within a short time opens the internal settings
        Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
            // Trace: the first tap stores the start time and counts 1, and taps two to five within
            // 3000 ms of it reach 5, which opens the internal settings and resets both fields. A
            // tap 3000 ms or more after the start resets everything without counting, so the next
            // tap begins a fresh window.
            final int CLICKS_NEEDED = 5;
            int    internalSettingsTriggerCount = 0;
            long   internalSettingsTriggerStartTime = 0;

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (internalSettingsTriggerStartTime == 0) {
                    internalSettingsTriggerStartTime = (new Date()).getTime();
                }
                if (internalSettingsTriggerCount < CLICKS_NEEDED) {
                    if ((new Date()).getTime() - internalSettingsTriggerStartTime < 3000) {
                        internalSettingsTriggerCount++;
                    }
                    else {
                        internalSettingsTriggerStartTime = 0;
                        internalSettingsTriggerCount = 0;
                    }
                }
                if (internalSettingsTriggerCount >= CLICKS_NEEDED) {
                    internalSettingsTriggerStartTime = 0;
                    internalSettingsTriggerCount = 0;
                    launchActivity(intentForField(null, settingsName, PreferenceType.version, getActivity()));
                }
                // Returning false reports the tap as unhandled to the preference framework.
                return false;
            }
        };

        // The title is null, so only the two summary lines appear in the row.
        return createPreference(getContext(), null, valueString, onPreferenceClickListener, onLongClickListener);
    }

    /**
     * Web row opens SettingsContentActivity on the page URL found for this item name, after
     * sending the analytics event.
     */
    private Preference createWebPreferences(String name) {
        String title = getSettingsItemTitle(name);
        Preference.OnPreferenceClickListener onClickListener = createSettingsItemClickListener(name, settingsName, (preference) -> {
            Activity activity = getActivity();
            if (activity != null) {
                launchActivity(intentForField(name, settingsName, PreferenceType.web, activity));
            }
            return true;
        });
        return createPreference(getContext(), title, null, onClickListener);
    }

    private CustomBannerPreference createCustomBannerPreference(String name, JSONObject parameters) {
        // populate here only records the name and parameters, because the row has no view yet; the
        // content is drawn when onBindViewHolder calls update.
        CustomBannerPreference bannerPreference = new CustomBannerPreference(getContext());
        bannerPreference.populate(name, parameters);
        customBannerPreferences.add(bannerPreference);
        return bannerPreference;
    }

    /**
     * Adds the login, link-subscription and subscription rows with type-name keys so
     * updateAuthenticationPreferences can find them again, then sets their titles and visibility
     * for the current auth state.
     */
    private void populateAccountPreferences(@NonNull PreferenceCategory preferenceCategory, @NonNull String name) {
        Context context = getContext();
        Preference preferenceAccount = createPreference(context, null, null, createSettingsItemClickListener(name, settingsName, (preference) -> {
            Activity activity = getActivity();
            if (activity != null) {
                Auth auth = App.getAuth();
                // Tapping signs in when the user is not authorised by a third party, and shows the
                // log-out form otherwise; the login analytics event is only sent on the sign-in
                // path.
                if (!auth.isAuthorisedByThirdParty()) {
                    App.getAnalytics().trackLoginSelected(null, "Settings");
                    auth.launchLoginActivity(activity);
                } else {
                    LogOutForm.show(activity, null);
                }
            }
            return true;
        }));
        preferenceAccount.setKey(PreferenceType.account.name());
        preferenceCategory.addPreference(preferenceAccount);

        Preference preferenceLinkedSubscription = createPreference(context, StringUtils.getLocalisableString(R.string.settings_link_subscription), StringUtils.getLocalisableString(R.string.settings_link_subscription_subtitle), (preference) -> {
            launchActivity(App.getAuth().getLinkSubscriptionIntent(getActivity()));
            return true;
        });
        preferenceLinkedSubscription.setKey(PreferenceType.link_subscription.name());
        preferenceCategory.addPreference(preferenceLinkedSubscription);

        // The subscription row only opens the subscribe screen when the store is enabled and the
        // user is not yet authorised; otherwise the tap does nothing but is still reported as
        // handled.
        Preference preferenceSubscription = createPreference(context, null, null, (preference) -> {
            Auth auth = App.getAuth();
            if (auth.isStoreEnabled()) {
                if (!auth.isAuthorised()) {
                    App.getAnalytics().trackSubscriptionClicked();
                    launchActivity(new Intent(getActivity(), SubscribeActivity.class));
                }
            }
            return true;
        });
        preferenceSubscription.setKey(PreferenceType.store.name());
        preferenceCategory.addPreference(preferenceSubscription);

        updateAccountPreferences(preferenceAccount, preferenceLinkedSubscription, preferenceSubscription);
    }

    /**
     * Finds the analytics provider whose class name is the package prefix plus providerName, and
     * asks it to run the command named by this entry. If the provider is missing or cannot take
     * commands, the tap does nothing beyond the tracking event.
     */
    private Preference createCustomProviderPreference(String name, String providerName) {
        String title = getSettingsItemTitle(name);
        Preference.OnPreferenceClickListener onClickListener = createSettingsItemClickListener(name, settingsName, (preference) -> {
            Activity activity = getActivity();
            if (activity != null) {
                Analytics provider = App.getAnalytics().getProviderByName("com.altero.pugpigbolt.net.analytics." + providerName);
                if (provider instanceof CommandHandler) {
                    ((CommandHandler) provider).executeCommand(activity, name);
                }
            }
            return true;
        });
        return createPreference(getContext(), title, null, onClickListener);
    }

    /**
     * Opens SavedTimelineActivity with the tab name and item name as extras, after the analytics
     * event.
     */
    private Preference createSavedTimelinePreference(String name) {
        String title = getSettingsItemTitle(name);
        Preference.OnPreferenceClickListener onClickListener = createSettingsItemClickListener(name, settingsName, (preference) -> {
            Activity activity = getActivity();
            if (activity != null) {
                launchActivity(intentForField(name, settingsName, PreferenceType.saved_timeline, activity));
            }
            return true;
        });
        return createPreference(getContext(), title, null, onClickListener, null);
    }

    /**
     * Title and subtitle come from fixed strings rather than the entry name, and no analytics
     * event is sent; whether the row is visible is decided later, in onCreateView.
     */
    private Preference createTimelinePreference(String name) {
        String title = StringUtils.getLocalisableString(R.string.settings_edit_timelines);
        String subtitle = StringUtils.getLocalisableString(R.string.settings_edit_timelines_summary);
        Preference.OnPreferenceClickListener onClickListener = (preference) -> {
            Activity activity = getActivity();
            if (activity != null) {
                launchActivity(intentForField(name, settingsName, PreferenceType.edittimelines, activity));
            }
            return true;
        };
        return createPreference(getContext(), title, subtitle, onClickListener);
    }

    /**
     * Slider row that is fully themed on every bind: title, tinted icons and slider colours, then
     * its range and position from the configured font sizes.
     */
    private Preference createTextResizePreference(Context context, String name) {
        Preference preference = new CustomPreference(context) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);
                TextView titleView = (TextView)holder.findViewById(android.R.id.title);
                titleView.setTypeface(theme.getSettings_textresize_title_font());
                titleView.setTextColor(theme.getSettings_textresize_title_font_colour());
                titleView.setText(getSettingsItemTitle(name));

                int tintColour = theme.getSettings_textresize_image_tint_colour();
                ImageView smallIcon = (ImageView)holder.findViewById(R.id.settings_textresize_icon_smaller);
                smallIcon.setImageDrawable(theme.getTintedDrawable(theme.getSettings_textresize_smaller_image(), tintColour));
                ImageView largeIcon = (ImageView)holder.findViewById(R.id.settings_textresize_icon_larger);
                largeIcon.setImageDrawable(theme.getTintedDrawable(theme.getSettings_textresize_larger_image(), tintColour));

                SeekBar seekBar = (SeekBar)holder.findViewById(R.id.settings_textresize_selector);
                int sliderTintColour = theme.getSettings_textresize_slider_tint_colour();
                seekBar.setProgressTintList(ColorStateList.valueOf(sliderTintColour));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(sliderTintColour));
                int thumbColour = theme.getSettings_textresize_slider_thumb_colour();
                seekBar.getThumb().setColorFilter(thumbColour, PorterDuff.Mode.SRC_ATOP);
                // Slider positions are indexes into config.fontSizes: with four sizes the range is
                // 0 to 3, and with none it is 0.
                seekBar.setMax(Math.max(config.fontSizes.size() - 1, 0));
                seekBar.setProgress(config.fontSizeIndexForSize(App.activeFontSize()));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The guard keeps an empty size list from being indexed, since position 0
                        // is still reachable then.
                        if (progress < config.fontSizes.size()) {
                            // Applies the size immediately, on every progress change and whatever
                            // the fromUser flag says.
                            App.setActiveFontSize(config.fontSizes.get(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
            }
        };
        preference.setWidgetLayoutResource(R.layout.view_settings_textresize);
        preference.setIconSpaceReserved(false);
        return preference;
    }

    /**
     * Opens the icon chooser; whether the row is visible is managed by
     * updateCustomIconPreferences.
     */
    private Preference createCustomIconPreference(String name) {
        String title = getSettingsItemTitle(name);
        Preference.OnPreferenceClickListener onClickListener = (preference) -> {
            Activity activity = getActivity();
            if (activity != null) {
                launchActivity(intentForField(name, settingsName, PreferenceType.custom_icon, activity));
            }
            return true;
        };
        return createPreference(getContext(), title, null, onClickListener);
    }

    private Preference createUrlPreference(String name) {
        String title = getSettingsItemTitle(name);
        Preference.OnPreferenceClickListener onClickListener = (preference) -> {
            // The link is looked up at tap time from the string named settings_menu_<name>_url and
            // passed to the deep-link handler; an empty string makes the tap do nothing.
            String link = StringUtils.getNamedLocalisableString(String.format("settings_menu_%s_url", name));
            if (!TextUtils.isEmpty(link)) {
                App.handleDeepLink(getContext(), Uri.parse(link), false);
            }
            return true;
        };
        return createPreference(getContext(), title, null, onClickListener);
    }

    /**
     * Adds three radio rows: follow system, light and dark. Each row reads the stored user setting
     * when bound to decide its check, and when it becomes checked it both stores and applies its
     * night mode. Only one stays checked because RadioButtonPreference.onClick unchecks its
     * siblings in the same section.
     */
    private void populateDarkModePreferences(PreferenceCategory preferenceCategory) {
        preferenceCategory.addPreference(new RadioButtonPreference(getContext()) {
            @Override
            protected void onBindCheckedTextView(CheckedTextView checkedTextView) {
                super.onBindCheckedTextView(checkedTextView);
                checkedTextView.setText(StringUtils.getLocalisableString(R.string.settings_darkmode_opt_system_mode));
                checkedTextView.setChecked(App.userDarkmodeSetting() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
            @Override
            protected void onChecked() {
                super.onChecked();
                App.setUserDarkmodeSetting(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        });
        preferenceCategory.addPreference(new RadioButtonPreference(getContext()) {
            @Override
            protected void onBindCheckedTextView(CheckedTextView checkedTextView) {
                super.onBindCheckedTextView(checkedTextView);
                checkedTextView.setText(StringUtils.getLocalisableString(R.string.settings_darkmode_opt_light_mode));
                checkedTextView.setChecked(App.userDarkmodeSetting() == AppCompatDelegate.MODE_NIGHT_NO);
            }
            @Override
            protected void onChecked() {
                super.onChecked();
                App.setUserDarkmodeSetting(AppCompatDelegate.MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        });
        preferenceCategory.addPreference(new RadioButtonPreference(getContext()) {
            @Override
            protected void onBindCheckedTextView(CheckedTextView checkedTextView) {
                super.onBindCheckedTextView(checkedTextView);
                checkedTextView.setText(StringUtils.getLocalisableString(R.string.settings_darkmode_opt_dark_mode));
                checkedTextView.setChecked(App.userDarkmodeSetting() == AppCompatDelegate.MODE_NIGHT_YES);
            }
            @Override
            protected void onChecked() {
                super.onChecked();
                App.setUserDarkmodeSetting(AppCompatDelegate.MODE_NIGHT_YES);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        });
    }

    /**
     * The delete-all row asks for confirmation in a dialog. Only the button labelled with the
     * delete string calls undownloadAll; the other has no listener and just dismisses, as does
     * cancelling.
     */
    private Preference createEditionDownloaderPreference(String name) {
        String title = StringUtils.getLocalisableString(R.string.settings_edition_downloader_delete_all);
        Preference.OnPreferenceClickListener onClickListener = createSettingsItemClickListener(name, settingsName, (preference) -> {
            Context context = getContext();
            if (context != null) {
                new AlertDialog.Builder(context)
                        .setTitle(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_title))
                        .setMessage(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_message))
                        .setPositiveButton(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_cancel), null)
                        .setNegativeButton(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_delete), (DialogInterface dialog, int which) -> App.getEditionLibrary().undownloadAll())
                        .setCancelable(true)
                        .show();
            }
            return true;
        });
        return createPreference(getContext(), title, null, onClickListener, null);
    }

    /**
     * Wraps a listener so the analytics event, with the item's path and title, is sent before the
     * wrapped listener runs, and returns the wrapped listener's result.
     */
    private static Preference.OnPreferenceClickListener createSettingsItemClickListener(String name, String tabName, Preference.OnPreferenceClickListener clickListener) {
        return (preference) -> {
            App.getAnalytics().trackSettingsItemClicked(getSettingsItemDeepLinkPath(name, tabName), getSettingsItemTitle(name));
            return clickListener.onPreferenceClick(preference);
        };
    }

    @Nullable
    public static Intent intentForField(String name, String tabName, String type, Context context) {
        try {
            return intentForField(name, tabName, PreferenceType.valueOf(type), context);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Maps a type to its activity; types without a screen here, such as url or account, give null.
     * Every intent built carries the tab name and item name as extras.
     */
    @Nullable
    private static Intent intentForField(String name, String tabName, PreferenceType type, Context context) {
        Intent intent = null;
        switch (type) {
            case custom_icon:
                intent = new Intent(context, CustomIconsActivity.class);
                break;
            case edittimelines:
                intent = new Intent(context, EditTimelinesActivity.class);
                break;
            case saved_timeline:
                intent = new Intent(context, SavedTimelineActivity.class);
                break;
            case version:
                intent = new Intent(context, CustomSettingsActivity.class);
                break;
            case web:
                intent = new Intent(context, SettingsContentActivity.class);
                // The page URL comes from the active bundle's localisable URL named
                // settings_page_<name>_url.
                intent.setData(Uri.parse(BoltBundle.activeBundle.getNamedLocalisableUrl("settings_page_" + name + "_url")));
                break;
            default:
                break;
        }
        if (intent != null) {
            intent.putExtra(TAB_NAME, tabName);
            intent.putExtra(SETTINGS_KEY, name);
        }
        return intent;
    }

    /**
     * Does nothing once the fragment has no context, for example after it is detached.
     */
    private void launchActivity(Intent intent) {
        Context context = getContext();
        if (context != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Example: name "about" looks up the localised string named settings_menu_about.
     */
    private static String getSettingsItemTitle(String name) {
        return StringUtils.getNamedLocalisableString("settings_menu_" + name);
    }

    /**
     * Example: name "faq" in tab "" gives "/t/UNKNOWN/faq". Locale.US keeps the formatting
     * independent of the device locale.
     */
    private static String getSettingsItemDeepLinkPath(String name, String tabName) {
        if (tabName == null || tabName.isEmpty()) {
            tabName = "UNKNOWN";
        }
        if (name == null || name.isEmpty()) {
            name = "UNKNOWN";
        }
        return String.format(Locale.US, "/t/%s/%s", tabName, name);
    }

    /**
     * Assembles app id, version name and code, build type, optional build number, framework and
     * web versions into one text. It posts that text as a notification and shows it in a dialog
     * that only its buttons close; "Share logs" opens an email chooser with the exported log
     * attached.
     */
    public static void showVersionInfo(Context context) {
        String build = context.getString(R.string.bitrise_build_number);
        // The build section is left out entirely when the build number resource is empty.
        build = !build.isEmpty() ? "Build " + build + "\n\n" : build;
        String boltInfo = context.getString(R.string.app_id) + "\n" +
                "Version: " + context.getString(R.string.app_version_name) + " (" + context.getResources().getInteger(R.integer.app_version_code) + ") (" + context.getString(R.string.app_build_type) + ")\n\n" +
                build +
                "Bolt: " + "3.3.9" + " (" + "923d7a3e" + ") (Bolt Timeline: '" + App.getBoltWebVersion() + "')\n\n" +
                WebViewHelper.getWebVersion(context);
        String notificationTitle = "Version Information";
        AppUtils.showNotification(context, 1111, notificationTitle, boltInfo, boltInfo, null);

        new AlertDialog.Builder(context)
                .setTitle(notificationTitle)
                .setMessage(boltInfo)
                .setCancelable(false)
                .setPositiveButton("Close", (d, i) -> {})
                .setNegativeButton("Share logs", (d,i) -> composeEmail(
                    context,
                    new String[] {context.getString(R.string.logs_email_address)},
                    context.getString(R.string.app_name) + ": " + context.getString(R.string.app_version_name),
                    StringUtils.getLocalisableString(R.string.logs_email_intro),
                    App.getLog().getExportUri()
            )).show();
    }

    /**
     * Builds a plain-text send intent with recipients, subject and body; the read-grant flag lets
     * the receiving app open the attached log URI. A chooser with no title is always shown, and a
     * null context does nothing.
     */
    private static void composeEmail(Context context, String[] address, String subject, String body, Uri uri) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, address);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                amazonExtraRequirements(context, uri, intent);
            }
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

    // Amazon devices need explicit read grants and clip data for the attachment to be shared
    private static void amazonExtraRequirements(Context context, Uri uri, Intent intent) {
        // Only on the matching manufacturer: grants read access on the URI to every installed
        // package, then puts the URI into the clip data, appending it if clip data already exists.
        if (Build.MANUFACTURER.equals("Amazon")) {
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                context.grantUriPermission(info.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (intent.getClipData() == null) {
                intent.setClipData(ClipData.newRawUri(null, uri));
            } else {
                intent.getClipData().addItem(new ClipData.Item(uri));
            }
        }
    }

    /**
     * Runs on auth changes. It refreshes the three account rows found by their keys and
     * re-populates every banner, since banner text can come from the user's info.
     */
    private void updateAuthenticationPreferences() {
        updateAccountPreferences(
            findPreference(PreferenceType.account.name()),
            findPreference(PreferenceType.link_subscription.name()),
            findPreference(PreferenceType.store.name())
        );
        for (CustomBannerPreference bannerPreference : customBannerPreferences) {
            bannerPreference.update();
        }
    }

    /**
     * Rows that are missing are skipped, so this works whether or not the menu contains an account
     * entry.
     */
    private void updateAccountPreferences(Preference loginPreference, Preference linkSubscriptionPreference, Preference subscriptionPreference) {
        Auth auth = App.getAuth();

        if (loginPreference != null) {
            boolean isLoginsEnabled = auth.isThirdPartyEnabled();
            // The login row shows only when third-party login is enabled. Its title switches
            // between sign in and sign out, and the summary shows the subscription message only
            // while signed in.
            loginPreference.setVisible(isLoginsEnabled);
            if (isLoginsEnabled) {
                loginPreference.setTitle(StringUtils.getLocalisableString(auth.isAuthorisedByThirdParty() ? R.string.settings_sign_out : R.string.settings_sign_in));
                loginPreference.setSummary(auth.isAuthorisedByThirdParty() ? auth.subscriptionMessage() : null);
            }
        }

        if (linkSubscriptionPreference != null) {
            linkSubscriptionPreference.setVisible(auth.canLinkSubscription());
        }

        if (subscriptionPreference != null) {
            // The subscription row shows only for users not authorised by a third party who have
            // active store subscriptions; its title says active when the store itself authorises
            // them.
            boolean isSubscriptionEnabled = (!auth.isAuthorisedByThirdParty() && auth.hasActiveStoreSubscriptions());
            subscriptionPreference.setVisible(isSubscriptionEnabled);
            if (isSubscriptionEnabled) {
                subscriptionPreference.setTitle(StringUtils.getLocalisableString(auth.isAuthorisedByStore() ? R.string.settings_subscribe_active : R.string.settings_subscribe));
            }
        }
    }

    private void updateCustomIconPreferences() {
        Preference preference = findPreference(PreferenceType.custom_icon.name());
        if (preference != null) {
            // The row is hidden unless more than one icon is available, since with zero or one
            // icon there is nothing to choose.
            preference.setVisible(App.getAuth().getAvailableIcons().size() > 1);
        }
    }

    /**
     * Base row that swaps in the custom_preference layout; the banner and radio rows build on it.
     */
    private static class CustomPreference extends Preference {
        public CustomPreference(Context context) {
            super(context);
            setLayoutResource(R.layout.custom_preference);
        }
    }

    /**
     * Banner row whose text, action button and image come from localised strings and bundle
     * assets, optionally replaced by the user's info. It keeps its bound view holder so update can
     * redraw it outside a bind.
     */
    private static class CustomBannerPreference extends CustomPreference {
        private final BoltTheme theme = App.getTheme();
        private PreferenceViewHolder viewHolder = null;
        private String name = null;
        private JSONObject parameters = null;

        public CustomBannerPreference(Context context) {
            super(context);
            setWidgetLayoutResource(R.layout.view_settings_banner);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            // The holder is stored before update so that populate has a view to fill.
            viewHolder = holder;
            update();
        }

        @Override
        protected void onPrepareForRemoval() {
            super.onPrepareForRemoval();
            // Dropping the holder makes later update calls only store the data.
            viewHolder = null;
        }

        /**
         * Stores the inputs, then fills the view if one is bound. Default text comes from strings
         * named settings_menu_<name>, _subtitle, _body and _action_title. The action link comes
         * from _action only when has_action_fallback is true, and the image uses a source set that
         * falls back to a plain URL.
         */
        private void populate(String name, JSONObject parameters) {
            this.name = name;
            this.parameters = parameters;
            if (viewHolder == null) {
                return;
            }

            viewHolder.itemView.setBackgroundColor(theme.getSettings_custom_banner_backgroundColour());

            String title = getSettingsItemTitle(name);
            String subtitle = StringUtils.getNamedLocalisableString("settings_menu_" + name + "_subtitle");
            String body = StringUtils.getNamedLocalisableString("settings_menu_" + name + "_body");
            String actionButtonText = StringUtils.getNamedLocalisableString("settings_menu_" + name + "_action_title");
            String actionButtonLink = (parameters != null && parameters.optBoolean("has_action_fallback", false)) ? StringUtils.getNamedLocalisableString("settings_menu_" + name + "_action") : null;
            String imageSourceSet = BoltBundle.activeBundle.getNamedLocalisableSrcSet("settings_menu_" + name + "_image_srcset");
            if (TextUtils.isEmpty(imageSourceSet)) {
                imageSourceSet = BoltBundle.activeBundle.getNamedLocalisableUrl("settings_menu_" + name + "_image_url");
            }

            // Values from the user's info override the localised defaults
            if (App.getAuth().userInfo() != null && parameters != null) {
                // Each parameter holds the name of a user-info field, and a non-empty name whose
                // value exists replaces the default. Example: "title": "first_name" shows the
                // user's first_name value as the title.
                String titleField = parameters.optString("title");
                String subtitleField = parameters.optString("subtitle");
                String bodyField = parameters.optString("body");
                String actionLinkField = parameters.optString("action");
                String actionButtonTextField = parameters.optString("action_title");
                String imageSourceField = parameters.optString("image");
                if (!TextUtils.isEmpty(titleField)) {
                    String fieldValue = App.getAuth().userInfo().get(titleField);
                    if (fieldValue != null) {
                        title = fieldValue;
                    }
                }
                if (!TextUtils.isEmpty(subtitleField)) {
                    String fieldValue = App.getAuth().userInfo().get(subtitleField);
                    if (fieldValue != null) {
                        subtitle = fieldValue;
                    }
                }
                if (!TextUtils.isEmpty(bodyField)) {
                    String fieldValue = App.getAuth().userInfo().get(bodyField);
                    if (fieldValue != null) {
                        body = fieldValue;
                    }
                }
                if (!TextUtils.isEmpty(actionLinkField)) {
                    String fieldValue = App.getAuth().userInfo().get(actionLinkField);
                    if (fieldValue != null) {
                        actionButtonLink = fieldValue;
                    }
                }
                if (!TextUtils.isEmpty(actionButtonTextField)) {
                    String fieldValue = App.getAuth().userInfo().get(actionButtonTextField);
                    if (fieldValue != null) {
                        actionButtonText = fieldValue;
                    }
                }
                if (!TextUtils.isEmpty(imageSourceField)) {
                    String fieldValue = App.getAuth().userInfo().get(imageSourceField);
                    if (fieldValue != null) {
                        imageSourceSet = fieldValue;
                    }
                }
            }

            TextView titleView = (TextView)viewHolder.findViewById(R.id.settings_bannercell_title);
            titleView.setTextColor(theme.getSettings_custom_banner_title_font_colour());
            titleView.setTypeface(theme.getSettings_custom_banner_title_font());
            titleView.setText(title);

            TextView subtitleView = (TextView)viewHolder.findViewById(R.id.settings_bannercell_subtitle);
            subtitleView.setTextColor(theme.getSettings_custom_banner_subtitle_font_colour());
            subtitleView.setTypeface(theme.getSettings_custom_banner_subtitle_font());
            subtitleView.setText(subtitle);

            TextView bodyView = (TextView)viewHolder.findViewById(R.id.settings_bannercell_body);
            bodyView.setTextColor(theme.getSettings_custom_banner_body_font_color());
            bodyView.setTypeface(theme.getSettings_custom_banner_body_font());
            bodyView.setText(body);

            Button actionButton = (Button)viewHolder.findViewById(R.id.settings_bannercell_actionbutton);
            actionButton.setText(actionButtonText);
            actionButton.setTextColor(theme.getSettings_custom_banner_action_button_tint_color());
            actionButton.setTypeface(theme.getSettings_custom_banner_action_button_font());
            actionButton.setBackgroundTintList(ColorStateList.valueOf(theme.getSettings_custom_banner_action_button_background_color()));
            // The button shows only when the link parses as a URL; INVISIBLE keeps its space in
            // the layout. The click listener is cleared otherwise, so a link from an earlier bind
            // cannot fire.
            URL actionURL = URLUtils.URLWithString(actionButtonLink);
            actionButton.setVisibility((actionURL != null) ? View.VISIBLE : View.INVISIBLE);
            if (actionURL != null) {
                // The parsed URL's external form is what reaches the deep-link handler.
                actionButton.setOnClickListener((view) -> App.handleDeepLink(getContext(), Uri.parse(actionURL.toExternalForm()), false));
            } else {
                actionButton.setOnClickListener(null);
            }

            // Without a title and subtitle the image may use the full available width; otherwise
            // it may use 80 percent of it.
            final float imageWidthRatio = (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle)) ? 1.0f : 0.8f;
            ImageView imageView = (ImageView)viewHolder.findViewById(R.id.settings_bannercell_image);
            if (imageSourceSet != null) {
                BitmapUtils.SourceImage image = BitmapUtils.sourceImageFromSourceSet(imageSourceSet);
                // The image arrives through a callback; a null drawable sets the size to 0 by 0,
                // which hides the image.
                BoltBundle.activeBundle.getBitmapDrawable(image.url, (drawable) -> {
                    imageView.setImageDrawable(drawable);
                    if (drawable != null) {
                        setCustomBannerImageSize(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), image.density, imageWidthRatio);
                    } else {
                        setCustomBannerImageSize(imageView, 0, 0, image.density, imageWidthRatio);
                    }
                });
            }
        }

        /**
         * Converts the image's pixel size at its source density into device pixels, then caps the
         * width at the screen width minus 32 dp, times the ratio, and scales the height to keep
         * the aspect. Example: 1200 x 600 at density 2 on a density-3 screen 1080 px wide gives
         * 1800 x 900, capped to (1080 - 96) * 0.8 = 787 wide and 900 * 787 / 1800 = 393 high.
         */
        private void setCustomBannerImageSize(ImageView imageView, int width, int height, float density, float maxWidthRatio) {
            final float displayDensity = App.getDevice().density();
            int targetWidth = (int)(width * displayDensity / density);
            int targetHeight = (int)(height * displayDensity / density);
            int maxWidth = (int)((imageView.getResources().getDisplayMetrics().widthPixels - (int)(32.0f * displayDensity)) * maxWidthRatio);
            if (targetWidth > maxWidth) {
                targetHeight = targetHeight * maxWidth / targetWidth;
                targetWidth = maxWidth;
            }
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            imageView.setLayoutParams(layoutParams);
        }

        private void update() {
            // Redraws with the stored name and parameters.
            populate(name, parameters);
        }
    }

    /**
     * Radio row that shows a CheckedTextView from the platform single-choice layout. Subclasses
     * set the label and starting state in onBindCheckedTextView and react in onChecked.
     */
    private static class RadioButtonPreference extends CustomPreference {
        CheckedTextView checkedTextView;

        public RadioButtonPreference(Context context) {
            super(context);
            setWidgetLayoutResource(android.R.layout.simple_list_item_single_choice);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            // The bound view is kept so that setChecked can change it when a sibling is clicked.
            checkedTextView = holder.itemView.findViewById(android.R.id.text1);
            checkedTextView.setTextColor(App.getTheme().getSettings_list_row_font_colour());
            checkedTextView.setTypeface(App.getTheme().getSettings_list_row_font());
            checkedTextView.setCheckMarkTintList(ColorStateList.valueOf(App.getTheme().getSettings_list_row_tint_colour()));
            checkedTextView.setPadding(0, 0, 0, 0);
            onBindCheckedTextView(checkedTextView);
        }

        /**
         * After the default click handling, walks the rows of the same parent and checks only this
         * one; rows that are not radio rows are skipped.
         */
        @Override
        protected void onClick() {
            super.onClick();
            PreferenceGroup parentGroup = getParent();
            if (parentGroup == null) {
                return;
            }
            // Only the clicked radio button in the group stays checked
            for (int i = 0; i < parentGroup.getPreferenceCount(); i++) {
                RadioButtonPreference radio = (parentGroup.getPreference(i) instanceof RadioButtonPreference) ? (RadioButtonPreference) parentGroup.getPreference(i) : null;
                if (radio != null) {
                    radio.setChecked(radio == this);
                }
            }
        }

        @Override
        protected void onPrepareForRemoval() {
            super.onPrepareForRemoval();
            checkedTextView = null;
        }

        public void setChecked(boolean checked) {
            // Has no effect while unbound or when the state already matches. onChecked runs only
            // on a change to checked, so tapping the already selected option does not apply it
            // again.
            if ((checkedTextView != null) && (checkedTextView.isChecked() != checked)) {
                checkedTextView.setChecked(checked);
                if (checked) onChecked();
            }
        }

        /**
         * Hook for subclasses to set the label and checked state on each bind; empty by default.
         */
        protected void onBindCheckedTextView(CheckedTextView checkedTextView) {
        }

        /**
         * Hook run when this row changes from unchecked to checked; empty by default.
         */
        protected void onChecked() {
        }
    }
}
