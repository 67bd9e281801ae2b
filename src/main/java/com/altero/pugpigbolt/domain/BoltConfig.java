package com.altero.pugpigbolt.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, read from the bundle's config.json. Other areas read their own
 * sections ("auth", "store", "paywall", ...) from json.
 */
public class BoltConfig {
    public enum TabType {
        timeline, saved_timeline, webview, settings, storefront
    }

    /**
     * One tab of the tab bar (or, when hidden, a screen reached in other ways). A timeline tab's
     * name is also its timeline group.
     */
    public static class CustomTab {
        public final String name;
        public final TabType type;
        public final boolean hidden;
        public final boolean toolbarHidden;
        public final ArrayList<ToolbarIcon> toolbarIcons = new ArrayList<>();
        /** Never null: an empty object when the config gives none. */
        public final JSONObject parameters;

        /**
         * An icon in the tab's toolbar; a url icon opens "toolbar_button_<name>_action_url".
         */
        public static class ToolbarIcon {
            public enum Type {
                url
            }

            public final String name;
            public final Type type;

            ToolbarIcon(JSONObject json) {
                name = json.optString("name");
                type = Type.valueOf(json.optString("type", "url"));
            }
        }

        CustomTab(JSONObject json) {
            name = json.optString("name");
            type = TabType.valueOf(json.optString("type"));
            hidden = json.optBoolean("hidden", false);
            toolbarHidden = json.optBoolean("toolbar_hidden", false);
            JSONArray icons = json.optJSONArray("toolbar_icons");
            for (int i = 0; icons != null && i < icons.length(); i++) {
                toolbarIcons.add(new ToolbarIcon(icons.optJSONObject(i)));
            }
            JSONObject params = json.optJSONObject("parameters");
            parameters = params != null ? params : new JSONObject();
        }
    }

    /**
     * An onboarding screen; its texts are the "help_screen_<name>_*" bundle strings.
     */
    public static class HelpScreen {
        public final String name;
        public final boolean hasVideo;
        public final boolean hasAction;
        public final boolean hasSkip;

        HelpScreen(JSONObject json) {
            name = json.optString("name");
            hasVideo = json.optBoolean("has_video", false);
            hasAction = json.optBoolean("has_action", false);
            hasSkip = json.optBoolean("has_skip", true);
        }
    }

    public final JSONObject json;
    public final String version;
    public final URL configBaseUrl;
    /** The catalog of timelines. */
    public final URL timeLinesURL;
    public final List<URL> timelineCSSURLs = new ArrayList<>();
    public final List<CustomTab> tabs = new ArrayList<>();
    /** In the order the onboarding shows them. */
    public final List<HelpScreen> helpScreens = new ArrayList<>();
    /** Story text scales, smallest first. */
    public final List<Float> fontSizes = new ArrayList<>();
    public final float defaultFontSize;

    public BoltConfig(JSONObject json) {
        this.json = json;
        version = json.optString("version");
        configBaseUrl = url(json.optString("config_base_url"), null);
        timeLinesURL = url(json.optString("timelines_url"), configBaseUrl);
        JSONArray css = json.optJSONArray("timeline_css_urls");
        for (int i = 0; css != null && i < css.length(); i++) {
            URL url = url(css.optString(i), configBaseUrl);
            if (url != null) {
                timelineCSSURLs.add(url);
            }
        }
        JSONArray tabList = json.optJSONArray("tabs");
        for (int i = 0; tabList != null && i < tabList.length(); i++) {
            tabs.add(new CustomTab(tabList.optJSONObject(i)));
        }
        JSONArray screens = json.optJSONArray("help_screens");
        for (int i = 0; screens != null && i < screens.length(); i++) {
            helpScreens.add(new HelpScreen(screens.optJSONObject(i)));
        }
        JSONArray sizes = json.optJSONArray("font_sizes");
        for (int i = 0; sizes != null && i < sizes.length(); i++) {
            fontSizes.add((float) sizes.optDouble(i, 1.0));
        }
        defaultFontSize = (float) json.optDouble("default_font_size", 1.0);
    }

    /**
     * The tab with this name, or null.
     */
    public CustomTab tab(String name) {
        for (CustomTab tab : tabs) {
            if (tab.name.equals(name)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * The help screen with this name, or null.
     */
    public HelpScreen helpScreen(String name) {
        for (HelpScreen screen : helpScreens) {
            if (screen.name.equals(name)) {
                return screen;
            }
        }
        return null;
    }

    /**
     * The index of the font size nearest to size (0 when there are none).
     */
    public int fontSizeIndexForSize(float size) {
        int best = 0;
        for (int i = 1; i < fontSizes.size(); i++) {
            if (Math.abs(fontSizes.get(i) - size) < Math.abs(fontSizes.get(best) - size)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * The URL of spec, relative to base when it is not absolute; null when it isn't a URL.
     */
    private static URL url(String spec, URL base) {
        try {
            return new URL(base, spec);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
