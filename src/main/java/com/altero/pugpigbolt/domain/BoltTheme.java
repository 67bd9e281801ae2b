/*
 * Turns theme.json into the values views use: ARGB colour ints, text sizes, Typefaces, drawables
 * and name-to-image maps. The constructor builds the map sections, four FontStyle objects and one
 * HelpScreenTheme per help screen only once. Every other getter reads json again on each call
 * through the colour, size, font and image helpers, so a bad or missing value falls back every
 * time instead of failing. Image getters go through getIcon, which needs BoltBundle.activeBundle
 * set by BoltBundle.load first. HelpScreenTheme reuses the static colour and font helpers, so its
 * fallbacks match.
 */
package com.altero.pugpigbolt.domain;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The app's look, read from the bundle's theme.json. Each getter reads the key named like the
 * getter without "get" (getTimeline_backgroundColour() reads "timeline_backgroundColour"):
 * colours as "#RRGGBB" or "#AARRGGBB", sizes in sp, fonts as a system font family with an
 * optional " bold" suffix ("serif bold"), images as bundle image names. Missing keys give defaults.
 */
public class BoltTheme {

    /** The whole theme.json. */
    public final JSONObject json;

    /** Tab name to bundle image name, for the tab bar (normal and selected). */
    public final HashMap<String, String> menu_iconImages;
    /**
     * Plain HashMap like menu_iconImages: a tab missing here makes get return null, with no
     * fallback to the unselected icon.
     */
    public final HashMap<String, String> selected_menu_iconImages;
    /** Toolbar icon name to bundle image name. */
    public final Map<String, String> toolbar_buttonIcons;
    /** Help screen name to bundle image name. */
    public final Map<String, String> help_screenBackgroundImages;
    /**
     * Unlike help_screen_theme, an unknown screen name gets null here, not a default.
     */
    public final Map<String, String> help_screenImages;
    /** Help screen name to its theme; unknown names get the "default" entry. */
    public final Map<String, HelpScreenTheme> help_screen_theme;

    /**
     * Never null: a missing or non-object key gives FontStyle(null), which is case "none" and
     * minimum size 0.
     */
    public final FontStyle audioplayer_headerview_nowplaying_title_fontstyle;
    public final FontStyle audioplayer_tracklist_header_title_fontstyle;
    public final FontStyle timelinepicker_fontstyle;
    public final FontStyle timelinepicker_selected_fontstyle;

    public BoltTheme(JSONObject json) {
        // A null json becomes an empty object, so every getter below returns its default instead
        // of throwing NullPointerException.
        this.json = json != null ? json : new JSONObject();
        // Each map is a fresh copy of its section; a missing or non-object section gives an empty
        // map, never null.
        menu_iconImages = map(this.json, "menu_iconImages");
        selected_menu_iconImages = map(this.json, "selected_menu_iconImages");
        toolbar_buttonIcons = map(this.json, "toolbar_buttonIcons");
        help_screenBackgroundImages = map(this.json, "help_screenBackgroundImages");
        help_screenImages = map(this.json, "help_screenImages");
        audioplayer_headerview_nowplaying_title_fontstyle = new FontStyle(this.json.optJSONObject("audioplayer_headerview_nowplaying_title_fontstyle"));
        audioplayer_tracklist_header_title_fontstyle = new FontStyle(this.json.optJSONObject("audioplayer_tracklist_header_title_fontstyle"));
        timelinepicker_fontstyle = new FontStyle(this.json.optJSONObject("timelinepicker_fontstyle"));
        timelinepicker_selected_fontstyle = new FontStyle(this.json.optJSONObject("timelinepicker_selected_fontstyle"));

        // Only get is overridden: get("outro") with no "outro" entry returns the "default" entry,
        // while containsKey, getOrDefault and iteration still see just the real entries.
        help_screen_theme = new HashMap<String, HelpScreenTheme>() {
            @Override
            public HelpScreenTheme get(Object name) {
                HelpScreenTheme screenTheme = super.get(name);
                return screenTheme != null ? screenTheme : super.get("default");
            }
        };
        JSONObject screens = this.json.optJSONObject("help_screen_theme");
        if (screens != null) {
            // keys() has no set order, which does not matter here since entries go into a map.
            for (Iterator<String> names = screens.keys(); names.hasNext(); ) {
                String name = names.next();
                // A value that isn't an object gives HelpScreenTheme(null), an all-fallback theme;
                // a "default" entry in theme.json is kept and becomes the fallback.
                help_screen_theme.put(name, new HelpScreenTheme(screens.optJSONObject(name)));
            }
        }
        // Runs after the loop so a configured "default" wins, and it makes sure get never returns
        // null. Example: with only "intro" configured, get("outro") returns a theme built from an
        // empty object, with a white background, 0xFF212121 text colours and Typeface.DEFAULT
        // fonts.
        if (!help_screen_theme.containsKey("default")) {
            help_screen_theme.put("default", new HelpScreenTheme(null));
        }
    }

    /** The bundle image of that name, or null for a null or unknown name. */
    public Drawable getIcon(String key) {
        // Each call makes a new BitmapDrawable; the decoded Bitmap is cached by name in the
        // bundle, so repeat calls share pixels but not drawable state. BoltBundle.load must have
        // set activeBundle first, or this dereference throws NullPointerException.
        return BoltBundle.activeBundle.getImageDrawable(key);
    }

    /** A tinted copy of source (source itself is left as it is); null gives null. */
    public Drawable getTintedDrawable(Drawable source, int colour) {
        // Null source returns null, in line with image getters that return null for a missing
        // image.
        if (source == null) {
            return null;
        }
        // newDrawable() gives a separate drawable sharing the source's state; mutate() then gives
        // it its own, so the tint set below does not reach source or other drawables made from the
        // same state.
        Drawable.ConstantState state = source.getConstantState();
        // DrawableCompat.wrap lets setTint work on API levels without native drawable tinting.
        Drawable tinted = DrawableCompat.wrap(state != null ? state.newDrawable().mutate() : source.mutate());
        DrawableCompat.setTint(tinted, colour);
        return tinted;
    }

    /** The text drawn in the given font; null text gives null. */
    public static CharSequence styledStringWithFont(String text, Typeface font) {
        // Null in, null out, so callers can pass a missing bundle string straight through.
        if (text == null) {
            return null;
        }
        SpannableString styled = new SpannableString(text);
        // One span over the whole string; SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either
        // edge later does not pick up the font.
        styled.setSpan(new FontSpan(font), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * Lacks the get prefix of the other getters but reads its key the same way; a missing key
     * gives Typeface.DEFAULT.
     */
    public Typeface sign_in_cancel_button_font() { return font("sign_in_cancel_button_font"); }

    /**
     * Colours are parsed again on every call. Example: "#80FF0000" gives 0x80FF0000; a missing or
     * bad value here gives white because the key contains "background".
     */
    public int getAudioplayer_actions_backgroundcolor() { return colour("audioplayer_actions_backgroundcolor"); }
    /**
     * Contains "background" too, so its fallback is white, although it is a button colour.
     */
    public int getAudioplayer_actions_button_backgroundcolor() { return colour("audioplayer_actions_button_backgroundcolor"); }
    /**
     * No "background" in the key, so a missing value gives 0xFF212121.
     */
    public int getAudioplayer_actions_button_textcolor() { return colour("audioplayer_actions_button_textcolor"); }
    public int getAudioplayer_actions_header_duration_textcolor() { return colour("audioplayer_actions_header_duration_textcolor"); }
    public int getAudioplayer_actions_header_subtitle_textcolor() { return colour("audioplayer_actions_header_subtitle_textcolor"); }
    public int getAudioplayer_actions_header_title_textcolor() { return colour("audioplayer_actions_header_title_textcolor"); }
    public int getAudioplayer_backgroundcolor() { return colour("audioplayer_backgroundcolor"); }
    public int getAudioplayer_control_backgroundcolor() { return colour("audioplayer_control_backgroundcolor"); }
    public int getAudioplayer_control_check_tintcolor() { return colour("audioplayer_control_check_tintcolor"); }
    public int getAudioplayer_control_downloadbutton_tintcolor() { return colour("audioplayer_control_downloadbutton_tintcolor"); }
    public int getAudioplayer_control_nexttrackbutton_tintcolor() { return colour("audioplayer_control_nexttrackbutton_tintcolor"); }
    public int getAudioplayer_control_pausebutton_tintcolor() { return colour("audioplayer_control_pausebutton_tintcolor"); }
    public int getAudioplayer_control_playbackrate_outlinecolor() { return colour("audioplayer_control_playbackrate_outlinecolor"); }
    public int getAudioplayer_control_playbackrate_textcolor() { return colour("audioplayer_control_playbackrate_textcolor"); }
    public int getAudioplayer_control_playbutton_tintcolor() { return colour("audioplayer_control_playbutton_tintcolor"); }
    public int getAudioplayer_control_previoustrack_tintcolor() { return colour("audioplayer_control_previoustrack_tintcolor"); }
    public int getAudioplayer_control_sharebutton_tintcolor() { return colour("audioplayer_control_sharebutton_tintcolor"); }
    public int getAudioplayer_control_skipaheadbutton_tintcolor() { return colour("audioplayer_control_skipaheadbutton_tintcolor"); }
    public int getAudioplayer_control_skipbehindbutton_tintcolor() { return colour("audioplayer_control_skipbehindbutton_tintcolor"); }
    public int getAudioplayer_control_slider_thumbtintcolor() { return colour("audioplayer_control_slider_thumbtintcolor"); }
    public int getAudioplayer_control_slider_tintcolor() { return colour("audioplayer_control_slider_tintcolor"); }
    public int getAudioplayer_control_timeelapsed_textcolor() { return colour("audioplayer_control_timeelapsed_textcolor"); }
    public int getAudioplayer_control_tracklength_textcolor() { return colour("audioplayer_control_tracklength_textcolor"); }
    public int getAudioplayer_headerview_controls_clearallbutton_textcolor() { return colour("audioplayer_headerview_controls_clearallbutton_textcolor"); }
    public int getAudioplayer_headerview_nowplaying_title_textcolor() { return colour("audioplayer_headerview_nowplaying_title_textcolor"); }
    public int getAudioplayer_headerview_nowplaying_track_subtitle_textcolor() { return colour("audioplayer_headerview_nowplaying_track_subtitle_textcolor"); }
    public int getAudioplayer_headerview_nowplaying_track_title_textcolor() { return colour("audioplayer_headerview_nowplaying_track_title_textcolor"); }
    public int getAudioplayer_headerview_nowplaying_track_url_textcolor() { return colour("audioplayer_headerview_nowplaying_track_url_textcolor"); }
    /**
     * The "background" test looks anywhere in the key, so "separatorbottom_backgroundcolor" falls
     * back to white while separatorcolor below falls back to dark grey.
     */
    public int getAudioplayer_headerview_separatorbottom_backgroundcolor() { return colour("audioplayer_headerview_separatorbottom_backgroundcolor"); }
    public int getAudioplayer_headerview_separatorcolor() { return colour("audioplayer_headerview_separatorcolor"); }
    public int getAudioplayer_headerview_separatortop_backgroundcolor() { return colour("audioplayer_headerview_separatortop_backgroundcolor"); }
    public int getAudioplayer_tracklist_backgroundcolor() { return colour("audioplayer_tracklist_backgroundcolor"); }
    public int getAudioplayer_tracklist_cell_backgroundcolor() { return colour("audioplayer_tracklist_cell_backgroundcolor"); }
    public int getAudioplayer_tracklist_cell_downloadbutton_tintcolor() { return colour("audioplayer_tracklist_cell_downloadbutton_tintcolor"); }
    public int getAudioplayer_tracklist_cell_dragbutton_tintcolor() { return colour("audioplayer_tracklist_cell_dragbutton_tintcolor"); }
    public int getAudioplayer_tracklist_cell_separatorcolor() { return colour("audioplayer_tracklist_cell_separatorcolor"); }
    public int getAudioplayer_tracklist_cell_subtitle_textcolor() { return colour("audioplayer_tracklist_cell_subtitle_textcolor"); }
    public int getAudioplayer_tracklist_cell_title_textcolor() { return colour("audioplayer_tracklist_cell_title_textcolor"); }
    /**
     * Tracklist header background: white fallback; its download button tints below: dark grey.
     */
    public int getAudioplayer_tracklist_header_backgroundcolor() { return colour("audioplayer_tracklist_header_backgroundcolor"); }
    public int getAudioplayer_tracklist_header_downloadbutton_ontintcolor() { return colour("audioplayer_tracklist_header_downloadbutton_ontintcolor"); }
    public int getAudioplayer_tracklist_header_downloadbutton_tintcolor() { return colour("audioplayer_tracklist_header_downloadbutton_tintcolor"); }
    public int getAudioplayer_tracklist_header_subtitle_textcolor() { return colour("audioplayer_tracklist_header_subtitle_textcolor"); }
    public int getAudioplayer_tracklist_header_title_textcolor() { return colour("audioplayer_tracklist_header_title_textcolor"); }
    public int getAudioplayer_tracklist_notracks_title_textcolor() { return colour("audioplayer_tracklist_notracks_title_textcolor"); }
    /**
     * Matching ignores case (the key is lowercased with Locale.US), so "backgroundColour" counts
     * and falls back to white.
     */
    public int getCustom_web_toolbar_backgroundColour() { return colour("custom_web_toolbar_backgroundColour"); }
    public int getCustom_web_toolbar_tintColour() { return colour("custom_web_toolbar_tintColour"); }
    /**
     * Mini player background falls back to white; its icon, progress and title colours fall back
     * to dark grey, but progress_indicator_backgroundcolor falls back to white.
     */
    public int getMiniplayer_backgroundColor() { return colour("miniplayer_backgroundColor"); }
    public int getMiniplayer_iconColor() { return colour("miniplayer_iconColor"); }
    public int getMiniplayer_progress_indicator_backgroundcolor() { return colour("miniplayer_progress_indicator_backgroundcolor"); }
    public int getMiniplayer_progress_indicator_color() { return colour("miniplayer_progress_indicator_color"); }
    public int getMiniplayer_track_title_textColor() { return colour("miniplayer_track_title_textColor"); }
    public int getSaved_toolbar_backgroundColour() { return colour("saved_toolbar_backgroundColour"); }
    public int getSaved_toolbar_tintColour() { return colour("saved_toolbar_tintColour"); }
    public int getSettings_backgroundColour() { return colour("settings_backgroundColour"); }
    /**
     * Banner action button background: white fallback; its tint colour below: dark grey.
     */
    public int getSettings_custom_banner_action_button_background_color() { return colour("settings_custom_banner_action_button_background_color"); }
    public int getSettings_custom_banner_action_button_tint_color() { return colour("settings_custom_banner_action_button_tint_color"); }
    public int getSettings_custom_banner_backgroundColour() { return colour("settings_custom_banner_backgroundColour"); }
    public int getSettings_custom_banner_body_font_color() { return colour("settings_custom_banner_body_font_color"); }
    public int getSettings_custom_banner_subtitle_font_colour() { return colour("settings_custom_banner_subtitle_font_colour"); }
    public int getSettings_custom_banner_title_font_colour() { return colour("settings_custom_banner_title_font_colour"); }
    public int getSettings_list_row_font_colour() { return colour("settings_list_row_font_colour"); }
    public int getSettings_list_row_tint_colour() { return colour("settings_list_row_tint_colour"); }
    public int getSettings_list_sectionHeader_font_colour() { return colour("settings_list_sectionHeader_font_colour"); }
    /**
     * A separator colour without "background" in its key: dark grey when missing.
     */
    public int getSettings_list_separator_colour() { return colour("settings_list_separator_colour"); }
    public int getSettings_textresize_image_tint_colour() { return colour("settings_textresize_image_tint_colour"); }
    /**
     * The slider thumb key has no "background", so it falls back to dark grey like the other
     * textresize colours.
     */
    public int getSettings_textresize_slider_thumb_colour() { return colour("settings_textresize_slider_thumb_colour"); }
    public int getSettings_textresize_slider_tint_colour() { return colour("settings_textresize_slider_tint_colour"); }
    public int getSettings_textresize_title_font_colour() { return colour("settings_textresize_title_font_colour"); }
    public int getSettings_toolbar_backgroundColour() { return colour("settings_toolbar_backgroundColour"); }
    public int getSettings_toolbar_tintColour() { return colour("settings_toolbar_tintColour"); }
    /**
     * Sign-in colours follow the same split: the three background keys fall back to white, the
     * text colours to 0xFF212121.
     */
    public int getSign_in_background_colour() { return colour("sign_in_background_colour"); }
    public int getSign_in_cancel_button_background_colour() { return colour("sign_in_cancel_button_background_colour"); }
    public int getSign_in_cancel_button_text_colour() { return colour("sign_in_cancel_button_text_colour"); }
    public int getSign_in_forgotten_password_button_text_colour() { return colour("sign_in_forgotten_password_button_text_colour"); }
    public int getSign_in_need_help_button_text_colour() { return colour("sign_in_need_help_button_text_colour"); }
    public int getSign_in_need_help_heading_text_colour() { return colour("sign_in_need_help_heading_text_colour"); }
    public int getSign_in_prompt_label_text_colour() { return colour("sign_in_prompt_label_text_colour"); }
    public int getSign_in_server_message_label_text_colour() { return colour("sign_in_server_message_label_text_colour"); }
    public int getSign_in_sign_in_button_background_colour() { return colour("sign_in_sign_in_button_background_colour"); }
    public int getSign_in_sign_in_button_text_colour() { return colour("sign_in_sign_in_button_text_colour"); }
    /**
     * Timeline background: white when missing; "#000000" gives opaque black 0xFF000000, as
     * parseColor adds full alpha to six-digit colours.
     */
    public int getTimeline_backgroundColour() { return colour("timeline_backgroundColour"); }
    public int getTimeline_error_description_text_colour() { return colour("timeline_error_description_text_colour"); }
    public int getTimeline_error_intro_text_colour() { return colour("timeline_error_intro_text_colour"); }
    public int getTimeline_error_retry_button_background_colour() { return colour("timeline_error_retry_button_background_colour"); }
    public int getTimeline_error_retry_button_tint_colour() { return colour("timeline_error_retry_button_tint_colour"); }
    /**
     * Pull-to-refresh background falls back to white, its icon colour to dark grey.
     */
    public int getTimeline_pull_to_refresh_background_colour() { return colour("timeline_pull_to_refresh_background_colour"); }
    public int getTimeline_pull_to_refresh_icon_colour() { return colour("timeline_pull_to_refresh_icon_colour"); }
    /**
     * Tab bar background falls back to white; the two tint colours after it fall back to
     * 0xFF212121, so an empty theme gives dark-grey tints over a white bar colour.
     */
    public int getTimeline_tabbar_backgroundColour() { return colour("timeline_tabbar_backgroundColour"); }
    public int getTimeline_tabbar_selectedTintColour() { return colour("timeline_tabbar_selectedTintColour"); }
    public int getTimeline_tabbar_tintColour() { return colour("timeline_tabbar_tintColour"); }

    /**
     * Sizes default to 14 when missing or not a number; a numeric string such as "16" is accepted
     * by optDouble and gives 16. No unit conversion happens here.
     */
    public float getAudioplayer_actions_header_duration_fontsize() { return size("audioplayer_actions_header_duration_fontsize"); }
    public float getAudioplayer_actions_header_subtitle_fontsize() { return size("audioplayer_actions_header_subtitle_fontsize"); }
    public float getAudioplayer_actions_header_title_fontsize() { return size("audioplayer_actions_header_title_fontsize"); }
    public float getAudioplayer_control_playbackrate_fontsize() { return size("audioplayer_control_playbackrate_fontsize"); }
    public float getAudioplayer_control_timeelapsed_fontsize() { return size("audioplayer_control_timeelapsed_fontsize"); }
    public float getAudioplayer_control_tracklength_fontsize() { return size("audioplayer_control_tracklength_fontsize"); }
    /**
     * Every size getter shares that one fallback, so a theme without these keys returns 14 for all
     * audio player texts.
     */
    public float getAudioplayer_headerview_controls_clearallbutton_fontsize() { return size("audioplayer_headerview_controls_clearallbutton_fontsize"); }
    public float getAudioplayer_headerview_nowplaying_track_subtitle_fontsize() { return size("audioplayer_headerview_nowplaying_track_subtitle_fontsize"); }
    public float getAudioplayer_headerview_nowplaying_track_title_fontsize() { return size("audioplayer_headerview_nowplaying_track_title_fontsize"); }
    public float getAudioplayer_headerview_nowplaying_track_url_fontsize() { return size("audioplayer_headerview_nowplaying_track_url_fontsize"); }
    public float getAudioplayer_tracklist_cell_subtitle_fontsize() { return size("audioplayer_tracklist_cell_subtitle_fontsize"); }
    public float getAudioplayer_tracklist_cell_title_fontsize() { return size("audioplayer_tracklist_cell_title_fontsize"); }
    public float getAudioplayer_tracklist_header_subtitle_fontsize() { return size("audioplayer_tracklist_header_subtitle_fontsize"); }
    public float getAudioplayer_tracklist_notracks_title_fontsize() { return size("audioplayer_tracklist_notracks_title_fontsize"); }

    /**
     * Fonts: "sans-serif-medium bold" gives Typeface.create("sans-serif-medium", BOLD),
     * "monospace" gives monospace NORMAL, and a missing key gives Typeface.DEFAULT.
     */
    public Typeface getAudioplayer_actions_button_font() { return font("audioplayer_actions_button_font"); }
    public Typeface getAudioplayer_actions_header_duration_font() { return font("audioplayer_actions_header_duration_font"); }
    public Typeface getAudioplayer_actions_header_subtitle_font() { return font("audioplayer_actions_header_subtitle_font"); }
    public Typeface getAudioplayer_actions_header_title_font() { return font("audioplayer_actions_header_title_font"); }
    public Typeface getAudioplayer_control_playbackrate_font() { return font("audioplayer_control_playbackrate_font"); }
    public Typeface getAudioplayer_control_timeelapsed_font() { return font("audioplayer_control_timeelapsed_font"); }
    public Typeface getAudioplayer_control_tracklength_font() { return font("audioplayer_control_tracklength_font"); }
    public Typeface getAudioplayer_headerview_controls_clearallbutton_font() { return font("audioplayer_headerview_controls_clearallbutton_font"); }
    /**
     * The font getters read a family name, unlike the fontstyle fields, which hold case and
     * minimum size.
     */
    public Typeface getAudioplayer_headerview_nowplaying_title_font() { return font("audioplayer_headerview_nowplaying_title_font"); }
    public Typeface getAudioplayer_headerview_nowplaying_track_subtitle_font() { return font("audioplayer_headerview_nowplaying_track_subtitle_font"); }
    public Typeface getAudioplayer_headerview_nowplaying_track_title_font() { return font("audioplayer_headerview_nowplaying_track_title_font"); }
    public Typeface getAudioplayer_headerview_nowplaying_track_url_font() { return font("audioplayer_headerview_nowplaying_track_url_font"); }
    public Typeface getAudioplayer_tracklist_cell_subtitle_font() { return font("audioplayer_tracklist_cell_subtitle_font"); }
    public Typeface getAudioplayer_tracklist_cell_title_font() { return font("audioplayer_tracklist_cell_title_font"); }
    public Typeface getAudioplayer_tracklist_header_subtitle_font() { return font("audioplayer_tracklist_header_subtitle_font"); }
    public Typeface getAudioplayer_tracklist_header_title_font() { return font("audioplayer_tracklist_header_title_font"); }
    public Typeface getAudioplayer_tracklist_notracks_title_font() { return font("audioplayer_tracklist_notracks_title_font"); }
    /**
     * Toolbar title fonts for the web, saved and settings toolbars are read the same way; each
     * call runs Typeface.create again.
     */
    public Typeface getCustom_web_toolbar_titleFont() { return font("custom_web_toolbar_titleFont"); }
    public Typeface getMiniplayer_track_title_font() { return font("miniplayer_track_title_font"); }
    public Typeface getSaved_toolbar_titleFont() { return font("saved_toolbar_titleFont"); }
    public Typeface getSettings_custom_banner_action_button_font() { return font("settings_custom_banner_action_button_font"); }
    public Typeface getSettings_custom_banner_body_font() { return font("settings_custom_banner_body_font"); }
    public Typeface getSettings_custom_banner_subtitle_font() { return font("settings_custom_banner_subtitle_font"); }
    public Typeface getSettings_custom_banner_title_font() { return font("settings_custom_banner_title_font"); }
    public Typeface getSettings_list_row_font() { return font("settings_list_row_font"); }
    public Typeface getSettings_list_sectionHeader_font() { return font("settings_list_sectionHeader_font"); }
    public Typeface getSettings_textresize_title_font() { return font("settings_textresize_title_font"); }
    public Typeface getSettings_toolbar_titleFont() { return font("settings_toolbar_titleFont"); }
    public Typeface getTimeline_error_description_font() { return font("timeline_error_description_font"); }
    public Typeface getTimeline_error_intro_font() { return font("timeline_error_intro_font"); }
    public Typeface getTimeline_error_retry_button_font() { return font("timeline_error_retry_button_font"); }
    public Typeface getTimelinepicker_font() { return font("timelinepicker_font"); }
    public Typeface getTimelinepicker_selected_font() { return font("timelinepicker_selected_font"); }

    /**
     * Each image key holds a bundle image name; a missing key or empty name yields null, so
     * callers must handle a null Drawable.
     */
    public Drawable getAudioplayer_actions_addtoqueue_icon() { return image("audioplayer_actions_addtoqueue_icon"); }
    public Drawable getAudioplayer_actions_gotoparent_icon() { return image("audioplayer_actions_gotoparent_icon"); }
    public Drawable getAudioplayer_actions_gotoqueue_icon() { return image("audioplayer_actions_gotoqueue_icon"); }
    public Drawable getAudioplayer_actions_header_icon() { return image("audioplayer_actions_header_icon"); }
    public Drawable getAudioplayer_actions_playnext_icon() { return image("audioplayer_actions_playnext_icon"); }
    public Drawable getAudioplayer_actions_playnow_icon() { return image("audioplayer_actions_playnow_icon"); }
    public Drawable getAudioplayer_actions_shareurl_icon() { return image("audioplayer_actions_shareurl_icon"); }
    public Drawable getAudioplayer_control_check_image() { return image("audioplayer_control_check_image"); }
    public Drawable getAudioplayer_control_downloadbutton_image() { return image("audioplayer_control_downloadbutton_image"); }
    public Drawable getAudioplayer_control_nexttrackbutton_image() { return image("audioplayer_control_nexttrackbutton_image"); }
    public Drawable getAudioplayer_control_pausebutton_image() { return image("audioplayer_control_pausebutton_image"); }
    public Drawable getAudioplayer_control_playbutton_image() { return image("audioplayer_control_playbutton_image"); }
    public Drawable getAudioplayer_control_previoustrack_image() { return image("audioplayer_control_previoustrack_image"); }
    public Drawable getAudioplayer_control_sharebutton_image() { return image("audioplayer_control_sharebutton_image"); }
    public Drawable getAudioplayer_control_skipaheadbutton_image() { return image("audioplayer_control_skipaheadbutton_image"); }
    public Drawable getAudioplayer_control_skipbehindbutton_image() { return image("audioplayer_control_skipbehindbutton_image"); }
    /**
     * A new drawable per call, so changes such as bounds or alpha on one result do not carry over
     * to the next call.
     */
    public Drawable getAudioplayer_headerview_nowplaying_default_image() { return image("audioplayer_headerview_nowplaying_default_image"); }
    public Drawable getAudioplayer_tracklist_cell_default_image() { return image("audioplayer_tracklist_cell_default_image"); }
    public Drawable getAudioplayer_tracklist_cell_downloadbutton_image() { return image("audioplayer_tracklist_cell_downloadbutton_image"); }
    public Drawable getAudioplayer_tracklist_cell_dragbutton_image() { return image("audioplayer_tracklist_cell_dragbutton_image"); }
    public Drawable getAudioplayer_tracklist_header_downloadbutton_image() { return image("audioplayer_tracklist_header_downloadbutton_image"); }
    /**
     * The "on" variant for the tracklist header download button; a missing key gives null like the
     * rest, with no fallback to the plain image above.
     */
    public Drawable getAudioplayer_tracklist_header_downloadbutton_onimage() { return image("audioplayer_tracklist_header_downloadbutton_onimage"); }
    public Drawable getMiniplayer_default_image() { return image("miniplayer_default_image"); }
    public Drawable getMiniplayer_pause_icon() { return image("miniplayer_pause_icon"); }
    public Drawable getMiniplayer_play_icon() { return image("miniplayer_play_icon"); }
    public Drawable getMiniplayer_skipbehind_icon() { return image("miniplayer_skipbehind_icon"); }
    public Drawable getSettings_textresize_larger_image() { return image("settings_textresize_larger_image"); }
    public Drawable getSettings_textresize_smaller_image() { return image("settings_textresize_smaller_image"); }
    public Drawable getSign_in_logo() { return image("sign_in_logo"); }
    public Drawable getTimeline_toolbarImage() { return image("timeline_toolbarImage"); }
    /**
     * Each getter above passes its own key; the static forms below also serve HelpScreenTheme with
     * a different JSONObject.
     */
    private int colour(String key) { return colour(json, key); }
    private float size(String key) { return (float) json.optDouble(key, 14); }
    private Typeface font(String key) { return font(json, key); }
    /**
     * optString with a null fallback, so a missing key reaches getIcon as null, which returns null
     * instead of looking up a file.
     */
    private Drawable image(String key) { return getIcon(json.optString(key, null)); }

    /** Missing or bad colours: white for backgrounds, dark grey for everything else. */
    private static int colour(JSONObject json, String key) {
        try {
            // getString throws JSONException for a missing key, and parseColor throws
            // IllegalArgumentException for text it can't parse; the catch takes both. parseColor
            // also accepts colour names such as "red".
            return Color.parseColor(json.getString(key));
        } catch (Exception e) {
            // Locale.US keeps the "background" test independent of the device language. Example: a
            // missing "sign_in_background_colour" gives Color.WHITE (0xFFFFFFFF); a missing
            // "sign_in_prompt_label_text_colour" gives opaque dark grey 0xFF212121.
            return key.toLowerCase(Locale.US).contains("background") ? Color.WHITE : 0xFF212121;
        }
    }

    /**
     * Static so HelpScreenTheme can read fonts from its own object.
     */
    private static Typeface font(JSONObject json, String key) {
        // A missing key returns null here, which selects Typeface.DEFAULT.
        String family = json.optString(key, null);
        if (family == null) {
            return Typeface.DEFAULT;
        }
        // The suffix must be lower-case and follow a space: "serif Bold" or "serifbold" is passed
        // whole as the family name, in NORMAL style.
        boolean bold = family.endsWith(" bold");
        // 5 is the length of " bold". Example: "monospace bold" (14 chars) gives substring(0, 9) =
        // "monospace" with Typeface.BOLD.
        return Typeface.create(bold ? family.substring(0, family.length() - 5) : family, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Shared by the constructor's map fields; JSON key order is not kept, as HashMap has none.
     */
    private static HashMap<String, String> map(JSONObject json, String key) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject object = json.optJSONObject(key);
        if (object != null) {
            for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                String name = names.next();
                // optString turns non-string values into their text, so 5 becomes "5".
                map.put(name, object.optString(name));
            }
        }
        return map;
    }

    /** Text case and minimum size, from {"case": "upper" | "lower" | "none", "min_size": 12}. */
    public static class FontStyle {
        /**
         * One of "upper", "lower" or anything else, which means unchanged.
         */
        private final String textCase;
        private final int minSize;

        /**
         * Often built from null: theme keys that are missing or not objects arrive as null.
         */
        public FontStyle(JSONObject json) {
            textCase = json != null ? json.optString("case", "none") : "none";
            // optInt gives 0 when "min_size" is missing or not a number, so minimumSize in apply
            // then decides alone.
            minSize = json != null ? json.optInt("min_size") : 0;
        }

        public String transform(String text) {
            if (text == null) {
                return null;
            }
            // Matching is exact and case-sensitive: "Upper" or "UPPER" falls to default and leaves
            // the text as it is.
            switch (textCase) {
                // Uses the device locale, so results follow that language's case rules (in
                // Turkish, "i" upper-cases to "İ").
                case "upper": return text.toUpperCase(Locale.getDefault());
                case "lower": return text.toLowerCase(Locale.getDefault());
                default: return text;
            }
        }

        /**
         * Reads the view's current text; running it twice with "upper" gives the same result as
         * running it once.
         */
        public void transform(TextView textView) {
            // Sets a plain String, so any spans on the view's text (a FontSpan from
            // styledStringWithFont, for example) are dropped; apply fonts after transforming.
            textView.setText(transform(textView.getText().toString()));
        }

        /** Transforms the view's text and sets its size to the larger of min_size and minimumSize, in sp. */
        public void apply(TextView textView, int minimumSize) {
            transform(textView);
            // Both values act as lower bounds and the view's current size is ignored. Example:
            // min_size 12 with minimumSize 16 gives 16 sp; min_size 20 gives 20 sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(minSize, minimumSize));
        }
    }

    /** The look of one help screen, from its object in "help_screen_theme" (keys as the field names). */
    public static class HelpScreenTheme {
        /**
         * All fields are final and set once, so a screen's theme never changes after the BoltTheme
         * is built.
         */
        public final int help_screen_backgroundColour;
        public final int help_screen_title_font_colour;
        public final Typeface help_screen_title_font;
        public final FontStyle help_screen_title_fontstyle;
        public final int help_screen_body_font_colour;
        public final Typeface help_screen_body_font;
        public final FontStyle help_screen_body_fontstyle;
        public final int help_screen_action_button_tint_colour;
        public final Typeface help_screen_action_button_font;
        public final int help_screen_action_button_background_colour;
        public final int help_screen_next_button_tint_colour;
        public final Typeface help_screen_next_button_font;
        public final int help_screen_next_button_background_colour;
        public final int help_screen_skip_button_tint_colour;
        public final Typeface help_screen_skip_button_font;
        public final int help_screen_skip_button_background_colour;

        public HelpScreenTheme(JSONObject json) {
            // The built-in "default" arrives here as null; the empty object makes every field
            // below take its fallback.
            if (json == null) {
                json = new JSONObject();
            }
            // Fallback white, since the key contains "background"; the title and body font colours
            // fall back to 0xFF212121.
            help_screen_backgroundColour = colour(json, "help_screen_backgroundColour");
            help_screen_title_font_colour = colour(json, "help_screen_title_font_colour");
            help_screen_title_font = font(json, "help_screen_title_font");
            // Non-null even without a "help_screen_title_fontstyle" object: case "none", min size
            // 0.
            help_screen_title_fontstyle = new FontStyle(json.optJSONObject("help_screen_title_fontstyle"));
            help_screen_body_font_colour = colour(json, "help_screen_body_font_colour");
            help_screen_body_font = font(json, "help_screen_body_font");
            help_screen_body_fontstyle = new FontStyle(json.optJSONObject("help_screen_body_fontstyle"));
            // Tint colours fall back to dark grey, the three button background colours to white.
            help_screen_action_button_tint_colour = colour(json, "help_screen_action_button_tint_colour");
            help_screen_action_button_font = font(json, "help_screen_action_button_font");
            help_screen_action_button_background_colour = colour(json, "help_screen_action_button_background_colour");
            help_screen_next_button_tint_colour = colour(json, "help_screen_next_button_tint_colour");
            help_screen_next_button_font = font(json, "help_screen_next_button_font");
            help_screen_next_button_background_colour = colour(json, "help_screen_next_button_background_colour");
            help_screen_skip_button_tint_colour = colour(json, "help_screen_skip_button_tint_colour");
            // Same font rule as the top level: a missing key gives Typeface.DEFAULT, and a " bold"
            // suffix gives bold.
            help_screen_skip_button_font = font(json, "help_screen_skip_button_font");
            help_screen_skip_button_background_colour = colour(json, "help_screen_skip_button_background_colour");
        }
    }

    /** Draws its text in one typeface (TypefaceSpan only takes a Typeface from API 28). */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface font;

        FontSpan(Typeface font) {
            this.font = font;
        }

        /**
         * The drawing pass: the typeface decides the glyphs shown.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            // A null font passed to styledStringWithFont reaches here and clears the paint's
            // typeface, giving the default.
            paint.setTypeface(font);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Measuring with the same typeface as drawing keeps line breaks and widths in step
            // with the drawn glyphs.
            paint.setTypeface(font);
        }
    }
}
