package com.altero.pugpigbolt.ui.webview;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The JavaScript interface that app pages reach as window.pugpigBridgeService. Screens subclass
 * it with what they support; these bodies do nothing.
 */
public class PugpigBridgeService {

    /**
     * The script that tells the page to re-read name from the bridge:
     * window.boltUpdate && window.boltUpdate("name").
     */
    public static String getUpdateScriptFor(String name) {
        return getUpdateScriptFor(name, null);
    }

    /**
     * As getUpdateScriptFor(name), handing the page jsonArg (a JavaScript expression, usually a
     * JSON object) as second argument.
     */
    public static String getUpdateScriptFor(String name, String jsonArg) {
        return "window.boltUpdate && window.boltUpdate(" + JSONObject.quote(name)
                + (jsonArg != null ? ", " + jsonArg : "") + ");";
    }

    /** json: {"images": [{"url", "caption", "copyright"}], "index": first image shown}. */
    @JavascriptInterface
    public void openImageGallery(String json) {
    }

    @JavascriptInterface
    public void trackAnalyticsEvent(String json) {
    }

    /** json: {"url", "title", "duration", "story"}. */
    @JavascriptInterface
    public void playAudio(String json) {
    }

    /** The page's own URL as a JSON string. */
    @JavascriptInterface
    public String baseUrl() {
        return null;
    }

    @JavascriptInterface
    public void openAudioPlayer() {
    }
}
