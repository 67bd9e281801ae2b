/*
 * Shows a SettingsFragment for the first config tab that is both hidden and of the settings type.
 * The screen sits under a toolbar that uses the theme's settings font, tint and background
 * colours. The fragment is added only on a fresh start; after a recreation the fragment manager
 * restores the one it already had.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * The internal settings: the menu of the config's hidden settings tab.
 */
public class CustomSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoltTheme theme = App.getTheme();
        ActionBarHelper.setContentViewWithExternalTab(this, StringUtils.getLocalisableString(R.string.screen_title_settings),
                theme.getSettings_toolbar_titleFont(), theme.getSettings_toolbar_tintColour(), theme.getSettings_toolbar_backgroundColour());
        String tabName = "";
        // Stops at the first tab that matches. When no tab is both hidden and a settings tab,
        // tabName stays empty and is passed to SettingsFragment.create as it is.
        for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
            if (tab.hidden && tab.type == BoltConfig.TabType.settings) {
                tabName = tab.name;
                break;
            }
        }
        // Skipped after a recreation, so the restored fragment is not replaced by a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SettingsFragment.create(tabName, null))
                    .commit();
        }
    }
}
