/*
 * Builds a scrolling settings list in code. Each timeline tab that has authorised feeds gets a
 * section header, followed by one checkbox per feed. A box starts checked when its feed is not
 * hidden. Toggling a box writes the flag at once through FeedReference.setHidden, so the screen
 * has no save step. The toolbar title comes from the intent's settings key.
 */
package com.altero.pugpigbolt.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The feeds of each timeline tab, each with a checkbox: unchecking one hides its tab in the
 * timeline group (FeedReference.setHidden).
 */
public class EditTimelinesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the bundle string "settings_menu_<key>", where the key is the intent's
        // SettingsFragment.SETTINGS_KEY extra.
        ActionBarHelper.setContentViewWithSettingsToolbar(this,
                StringUtils.getNamedLocalisableString("settings_menu_" + getIntent().getStringExtra(SettingsFragment.SETTINGS_KEY)));
        BoltTheme theme = App.getTheme();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The same 16dp value is used for the list's side and bottom padding and for the spacing
        // above each header; half of it goes below each header.
        int padding = Display.dpToPixels(16);
        list.setPadding(padding, 0, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(theme.getSettings_backgroundColour());
        scroll.addView(list);
        ((FrameLayout) findViewById(R.id.ui_container)).addView(scroll);

        for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
            if (tab.type != BoltConfig.TabType.timeline) continue;
            // Reads the catalog state synchronously. An error from the group filter folds to an
            // empty list, so that tab is skipped just like a tab with no authorised feeds.
            List<FeedReference> feeds = App.getCatalogFeed().getSynchronousState()
                    .filteredByAuthorisedFeedsForGroup(tab.name).fold(f -> f, e -> new ArrayList<>());
            if (feeds.isEmpty()) continue;

            TextView header = new TextView(this);
            String title = StringUtils.getNamedLocalisableString("menu_" + tab.name);
            // Falls back to the raw tab name when the bundle has no "menu_<name>" string.
            header.setText(TextUtils.isEmpty(title) ? tab.name : title);
            header.setTextColor(theme.getSettings_list_sectionHeader_font_colour());
            header.setTypeface(theme.getSettings_list_sectionHeader_font());
            header.setPadding(0, padding, 0, padding / 2);
            list.addView(header);

            for (FeedReference feed : feeds) {
                CheckBox box = new CheckBox(this);
                box.setText(feed.title);
                box.setTextColor(theme.getSettings_list_row_font_colour());
                box.setTypeface(theme.getSettings_list_row_font());
                box.setButtonTintList(ColorStateList.valueOf(theme.getSettings_list_row_tint_colour()));
                box.setChecked(!feed.isHidden());
                // Checked means shown, so the stored hidden flag is the inverse of checked. Each
                // lambda captures its own loop's feed, so every box writes only its own
                // identifier.
                box.setOnCheckedChangeListener((view, checked) -> FeedReference.setHidden(feed.identifier, !checked));
                list.addView(box);
            }
        }
    }
}
