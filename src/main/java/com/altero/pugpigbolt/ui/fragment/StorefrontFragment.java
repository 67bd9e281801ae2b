/*
 * Hosts a storefront web page in a WebView and exposes to it, under the JavaScript name
 * pugpigBridgeService, a bridge that supplies timeline settings and a catalog filtered to
 * authorised feeds. create packs the tab name, filter map, filter name and params JSON into the
 * arguments, and onCreate unpacks them into the fields that the bridge and the analytics screen
 * name read later. While the fragment exists, edition update broadcasts are forwarded into the
 * page as "timeline" update scripts, but only after onCreateView has set the WebView. onPause and
 * onResume pass through to the WebView, and onResume also reports the screen name.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.JSONUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorefrontFragment extends Fragment {

    private static final String TAB_NAME = "TAB_NAME";
    private static final String FILTER = "FILTER";
    private static final String FILTER_NAME = "FILTER_NAME";
    private static final String PARAMS = "PARAMS";

    private String tabName;
    private JSONObject params;
    /**
     * Filled once in onCreate and read by timelinesInfo each time the page asks.
     */
    private final Map<String, String> filterMap = new HashMap<>();
    private String filterName;
    private AppBroadcastReceiver localBroadcastReceiver;
    protected WebView webView = null;

    /**
     * Neither filter nor params may be null, since both are dereferenced here. The map becomes a
     * nested Bundle of strings and the JSON becomes its string form; onCreate parses both back.
     */
    public static StorefrontFragment create(String tabName, String filterName, Map<String, String> filter, JSONObject params) {
        StorefrontFragment fragment = new StorefrontFragment();
        Bundle args = new Bundle();
        args.putString(TAB_NAME, tabName);
        Bundle bundledFilter = new Bundle();
        for (String key : filter.keySet()) {
            bundledFilter.putString(key, filter.get(key));
        }
        args.putBundle(FILTER, bundledFilter);
        args.putString(FILTER_NAME, filterName);
        args.putString(PARAMS, params.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            tabName = args.getString(TAB_NAME);
            Bundle bundledFilter = args.getBundle(FILTER);
            if (bundledFilter != null) {
                for (String key : bundledFilter.keySet()) {
                    filterMap.put(key, bundledFilter.getString(key));
                }
            }
            filterName = args.getString(FILTER_NAME);
            params = JSONUtils.parse(args.getString(PARAMS));

            // Registered with the application context and unregistered in onDestroy. The callback
            // reads the webView field at delivery time, so updates that arrive before onCreateView
            // are dropped.
            localBroadcastReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.EditionUpdate, intent -> {
                WebView webView = StorefrontFragment.this.webView;
                if (webView != null) {
                    boolean downloading = intent.getBoolean("downloading");
                    double progress = intent.getDouble("progress");
                    String editionId = intent.getString("editionId");

                    JSONObject json = new JSONObject();
                    JSONUtils.put(json, "editionId", editionId);
                    JSONUtils.put(json, "progress", progress);
                    // For example, downloading true with progress 0.5 sends
                    // {"editionId":…,"progress":0.5,"state":"downloading"}; downloading false
                    // sends state "idle".
                    JSONUtils.put(json, "state", downloading ? "downloading" : "idle");

                    webView.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("timeline", json.toString()), null);
                }
            });
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView =
                (ViewGroup) inflater.inflate(R.layout.fragment_storefront, container, false);

        webView =  contentView.findViewById(R.id.storefront_webview);
        WebViewHelper.configureWebView(getActivity(), webView, "Storefront", false);
        // The bridge is added before loadUrl so the page can call it from its first load.
        webView.addJavascriptInterface(new StorefrontBridge(), "pugpigBridgeService");
        webView.setWebViewClient(new WebViewHelperClient() {
            @Override
            public boolean onWebViewUrlLoading(WebView view, String url) {
                // The base helper gets the first chance at the URL; only when it declines does
                // launchUrl try, and whichever result comes out is returned unchanged.
                boolean result = super.onWebViewUrlLoading(view, url);
                if (!result) {
                    result = WebViewHelperClient.launchUrl(StorefrontFragment.this.getActivity(), view, url);
                }
                return result;
            }
        });
        webView.loadUrl(App.getURLWriter().noxyURL(App.getBoltStorefrontHtmlUrl()));

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // For example, tab "news" with filter "uk" gives "/t/news/uk", no tab with filter "uk"
        // gives "/t/uk", and neither gives "/t".
        String screenName = TextUtils.isEmpty(tabName) ? "/t" : "/t" + String.format(Locale.US, "/%s", tabName);
        if (!TextUtils.isEmpty(filterName)) screenName += String.format(Locale.US, "/%s", filterName);
        App.getAnalytics().setScreen(getActivity(), screenName, null, null);

        if (webView != null) {
            webView.onResume();
        }
    }

    public void scrollToTop() {
        // Needs onCreateView to have run, because webView is used without a null check, unlike
        // getScrollYPosition, which returns -1 when there is no view.
        webView.scrollTo(0, 0);
    }

    public int getScrollYPosition() {
        if (webView != null) {
            return webView.getScrollY();
        } else {
            return -1;
        }
    }

    protected class StorefrontBridge extends PugpigBridgeService {
        @JavascriptInterface
        public String timelinesInfo() {
            // Works on a clone so that the per-call baseurl, css and filter entries never change
            // the stored params.
            JSONObject params = JSONUtils.clone(StorefrontFragment.this.params);
            JSONUtils.put(params, "baseurl", App.getURLWriter().noxyURL(App.getConfig().timeLinesURL.toExternalForm()));
            JSONArray css = params.optJSONArray("css");
            if (css != null) {
                JSONArray rewrittenCSS = new JSONArray();
                for (int i = 0; i < css.length(); i++) {
                    String cssItem = css.optString(i);
                    if (!TextUtils.isEmpty(cssItem)) {
                        // Relative entries are resolved against the config base URL, then
                        // rewritten through noxyURL; empty entries are dropped from the new array.
                        URL cssUrl = URLUtils.URLWithString(cssItem, App.getConfig().configBaseUrl);
                        rewrittenCSS.put(App.getURLWriter().noxyURL(cssUrl.toExternalForm()));
                    }
                }
                JSONUtils.put(params, "css", rewrittenCSS);
            }
            JSONObject filter = new JSONObject();
            for (String key : StorefrontFragment.this.filterMap.keySet()) {
                JSONUtils.put(filter, key, StorefrontFragment.this.filterMap.get(key));
            }
            JSONUtils.put(params, "filter", filter);

            return params.toString();
        }

        @JavascriptInterface
        public String timelines(String paramsString) {
            // Every value is flattened to a string, and a key with no usable value maps to "".
            JSONObject params = JSONUtils.parse(paramsString);
            Map<String, String> paramsMap = new HashMap<>();
            Iterator<String> keysIterator = params.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                paramsMap.put(key, params.optString(key, ""));
            }

            // On success, returns a JSON array of the raw entries of the authorised feeds that
            // match the page's filter; on error, returns "[]".
            return App.getCatalogFeed().getSynchronousState().filteredByAuthorisedFeeds().fold(
                    catalog -> {
                        JSONArray filteredCatalog = new JSONArray();
                        for (FeedReference feedReference : catalog) {
                            if (feedReference.matchesFilter(paramsMap)) {
                                filteredCatalog.put(feedReference.rawEntry);
                            }
                        }
                        return filteredCatalog.toString();
                    }, error -> "[]"
            );
        }
    }
}
