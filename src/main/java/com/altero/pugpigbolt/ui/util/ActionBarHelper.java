package com.altero.pugpigbolt.ui.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityExternalTabBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.ThemeUtils;

public class ActionBarHelper {

    /**
     * Shows the logo in the toolbar's custom view; a null logo leaves the view empty.
     */
    public static void setLogoForActionBarView(Activity activity, ViewGroup customView, Drawable logo) {
        customView.removeAllViews();
        if (logo != null) {
            ImageView image = new ImageView(activity);
            image.setImageDrawable(logo);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            customView.addView(image, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Sets the activity's content to ui_activity_toolbar (app bar, toolbar and the ui_container
     * for its content), with the toolbar as action bar in the colours: the title in the font (null:
     * the default) and a back arrow that goes back.
     */
    public static Toolbar setContentViewWithToolbar(AppCompatActivity activity, String title, Typeface font, int tintColour, int backgroundColour) {
        activity.setContentView(R.layout.ui_activity_toolbar);
        Toolbar toolbar = activity.findViewById(R.id.ui_toolbar);
        setActionBar(activity, toolbar, title, font, tintColour, backgroundColour);
        return toolbar;
    }

    /**
     * Sets the activity's content to activity_external_tab (a tab shown outside the tab bar)
     * through its binding, themed, with its toolbar as action bar as setContentViewWithToolbar
     * sets it; the tab's fragment goes in the binding's container.
     */
    public static ActivityExternalTabBinding setContentViewWithExternalTab(AppCompatActivity activity, String title, Typeface font, int tintColour, int backgroundColour) {
        ActivityExternalTabBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_external_tab);
        binding.setTheme(App.getTheme());
        setActionBar(activity, binding.toolbar, title, font, tintColour, backgroundColour);
        return binding;
    }

    private static void setActionBar(AppCompatActivity activity, Toolbar toolbar, String title, Typeface font, int tintColour, int backgroundColour) {
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(BoltTheme.styledStringWithFont(title, font));
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        colourToolbar(activity, toolbar, tintColour, backgroundColour);
    }

    /**
     * As setContentViewWithToolbar, in the settings toolbar's font and colours.
     */
    public static void setContentViewWithSettingsToolbar(AppCompatActivity activity, String title) {
        BoltTheme theme = App.getTheme();
        setContentViewWithToolbar(activity, title, theme.getSettings_toolbar_titleFont(),
                theme.getSettings_toolbar_tintColour(), theme.getSettings_toolbar_backgroundColour());
    }

    /**
     * Colours the toolbar, its title and back arrow, and the status bar.
     */
    public static void colourToolbar(Activity activity, Toolbar toolbar, int tintColour, int backgroundColour) {
        toolbar.setBackgroundColor(backgroundColour);
        toolbar.setTitleTextColor(tintColour);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().mutate().setTint(tintColour);
        }
        ThemeUtils.themeStatusBar(activity.getWindow(), backgroundColour);
    }
}
