/*
 * Lists Auth's available launcher icons as radio buttons and switches the launcher icon by
 * enabling the matching activity alias and disabling the others. Each button's id is its list
 * index plus one, and the change listener maps the id back to the icon name. The initial check
 * comes from the package manager's current alias states. The title comes from "settings_menu_"
 * plus the intent's settings key.
 */
package com.altero.pugpigbolt.ui;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.List;

/**
 * Lets the user choose the launcher icon among Auth's available icons. Each icon is the
 * activity-alias LauncherIcon_<name>; the chosen one is enabled and the others disabled.
 */
public class CustomIconsActivity extends AppCompatActivity {
    /**
     * Alias name is this prefix plus the icon name, e.g. icon "Dark" maps to ...LauncherIcon_Dark.
     */
    private static final String ALIAS_PREFIX = "com.altero.pugpigbolt.ui.LauncherIcon_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setContentViewWithSettingsToolbar(this,
                StringUtils.getNamedLocalisableString("settings_menu_" + getIntent().getStringExtra(SettingsFragment.SETTINGS_KEY)));
        BoltTheme theme = App.getTheme();
        // Each name is both the button's label and the alias suffix.
        List<String> icons = App.getAuth().getAvailableIcons();
        RadioGroup group = new RadioGroup(this);
        int padding = Display.dpToPixels(16);
        group.setPadding(padding, padding, padding, padding);
        group.setBackgroundColor(theme.getSettings_backgroundColour());
        for (int i = 0; i < icons.size(); i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 so no button uses 0 or RadioGroup's -1 "nothing checked" id; the
            // third icon gets id 3.
            button.setId(i + 1);
            button.setText(icons.get(i));
            button.setTextColor(theme.getSettings_list_row_font_colour());
            button.setTypeface(theme.getSettings_list_row_font());
            button.setButtonTintList(ColorStateList.valueOf(theme.getSettings_list_row_tint_colour()));
            group.addView(button);
            // Checked before the listener is attached below, so marking the current icon does not
            // call choose.
            if (isEnabled(icons.get(i))) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((radioGroup, id) -> {
            // A cleared group reports -1, which is ignored.
            if (id > 0) choose(icons, icons.get(id - 1));
        });
        ((FrameLayout) findViewById(R.id.ui_container)).addView(group);
    }

    private boolean isEnabled(String icon) {
        PackageManager pm = getPackageManager();
        ComponentName alias = new ComponentName(this, ALIAS_PREFIX + icon);
        // An explicit setting made through setComponentEnabledSetting overrides the manifest; only
        // DEFAULT falls through to the manifest value.
        int state = pm.getComponentEnabledSetting(alias);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            // MATCH_DISABLED_COMPONENTS lets the lookup find an alias the manifest disables, so
            // its enabled flag can be read.
            ActivityInfo info = pm.getActivityInfo(alias, PackageManager.MATCH_DISABLED_COMPONENTS);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // An icon with no declared alias counts as not enabled.
            return false;
        }
    }

    private void choose(List<String> icons, String chosen) {
        for (String icon : icons) {
            // Every alias gets an explicit state, so later isEnabled calls read it directly;
            // DONT_KILL_APP keeps the app running through the change.
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, ALIAS_PREFIX + icon),
                    icon.equals(chosen) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
