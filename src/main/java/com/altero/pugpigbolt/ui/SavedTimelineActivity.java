/*
 * Shows a SavedTimelineFragment for the tab named in the intent's SettingsFragment.TAB_NAME extra.
 * The toolbar uses the theme's saved-screen font, tint and background colours. The fragment gets
 * no view listener and is added only on a fresh start; after a recreation the fragment manager
 * restores it.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * The saved stories as a screen of their own (from a settings row).
 */
public class SavedTimelineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoltTheme theme = App.getTheme();
        ActionBarHelper.setContentViewWithExternalTab(this, StringUtils.getLocalisableString(R.string.screen_title_saved),
                theme.getSaved_toolbar_titleFont(), theme.getSaved_toolbar_tintColour(), theme.getSaved_toolbar_backgroundColour());
        // Skipped after a recreation, so the restored fragment is not replaced by a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SavedTimelineFragment.create(getIntent().getStringExtra(SettingsFragment.TAB_NAME), null))
                    .commit();
        }
    }
}
