package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.app.BuildConfig;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;
import com.altero.pugpigbolt.util.AudioUtil;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.Iterator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewHelper {
    private static final String ASSET_PAGES = "file:///android_asset/";

    /**
     * Turns on JavaScript and DOM storage and sets the app's user agent. A bridge-safe page gets the
     * app's bridge (window.pugpigBridgeService) for the activity, its analytics events having the
     * name as screen.
     */
    public static void configureWebView(Activity activity, WebView webView, String name, boolean bridgeSafe) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(WebSettings.getDefaultUserAgent(webView.getContext()) + " " + getUserAgent());
        App.getLog().d("Web view %s configured (bridge safe: %s)", name, bridgeSafe);
        if (!bridgeSafe) return;
        webView.addJavascriptInterface(new PugpigBridgeService() {
            @Override
            @JavascriptInterface
            public void openImageGallery(String json) {
                ImageGalleryActivity.start(activity, json, null);
            }

            @Override
            @JavascriptInterface
            public void trackAnalyticsEvent(String json) {
                App.getAnalytics().trackSendTimelineAnalyticsEvent(name, json);
            }

            @Override
            @JavascriptInterface
            public void playAudio(String json) {
                JSONObject data = JSONUtils.parse(json);
                if (!TextUtils.isEmpty(data.optString("url"))) AudioUtil.handleAudioPayload(activity, null, data);
            }

            /** Read on the main thread, as a web view must be; the page calls from its own. */
            @Override
            @JavascriptInterface
            public String baseUrl() {
                FutureTask<String> url = new FutureTask<>(webView::getUrl);
                webView.post(url);
                try {
                    return JSONObject.quote(url.get(1, TimeUnit.SECONDS));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            @JavascriptInterface
            public void openAudioPlayer() {
                AudioUtil.openAudioPlayer(activity);
            }
        }, "pugpigBridgeService");
    }

    /**
     * True for the app's own asset pages and for pages on a host that the config's
     * "trusted_hosts" lists (or a subdomain of one).
     */
    public static boolean isBridgeSafeUrl(String url) {
        if (url == null) return false;
        if (url.startsWith(ASSET_PAGES)) return true;
        String host = Uri.parse(url).getHost();
        JSONArray trusted = App.getConfig().json.optJSONArray("trusted_hosts");
        for (int i = 0; host != null && trusted != null && i < trusted.length(); i++) {
            String trustedHost = trusted.optString(i);
            if (host.equalsIgnoreCase(trustedHost) || host.toLowerCase().endsWith("." + trustedHost.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** The app's part of the user agent, e.g. "Bolt/1.7.5". */
    public static String getUserAgent() {
        return "Bolt/" + BuildConfig.VERSION_NAME;
    }

    /** The version the timeline page reported, or "unknown" before it has. */
    public static String getWebVersion(Context context) {
        String version = App.getBoltWebVersion();
        return TextUtils.isEmpty(version) ? "unknown" : version;
    }

    /**
     * The url with the query parameters of the config's "query_params" object added.
     */
    public static String injectConfigQueryParamsForUrl(String url) {
        JSONObject params = App.getConfig().json.optJSONObject("query_params");
        if (url == null || params == null || params.length() == 0) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            builder.appendQueryParameter(key, params.optString(key));
        }
        return builder.build().toString();
    }
}
