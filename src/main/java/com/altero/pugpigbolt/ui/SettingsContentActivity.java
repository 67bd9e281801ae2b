/*
 * Loads the intent's data URL into a WebView under a settings toolbar titled from the SETTINGS_KEY
 * extra. The view is configured under the name "settings_<key>", with the bridge enabled only when
 * WebViewHelper.isBridgeSafeUrl accepts the URL. The config query parameters are added to the URL
 * before it loads.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * A settings row's web page (the intent's data URL); links from it open outside the app.
 */
public class SettingsContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(SettingsFragment.SETTINGS_KEY);
        ActionBarHelper.setContentViewWithSettingsToolbar(this, StringUtils.getNamedLocalisableString("settings_menu_" + name));

        WebView webView = new WebView(this);
        FrameLayout container = findViewById(R.id.ui_container);
        container.addView(webView);
        String url = getIntent().getDataString();
        // With no data URL, nothing is configured or loaded and the screen shows a blank WebView.
        if (url != null) {
            WebViewHelper.configureWebView(this, webView, "settings_" + name, WebViewHelper.isBridgeSafeUrl(url));
            webView.setWebViewClient(new WebViewHelperClient() {
                @Override
                public boolean onWebViewUrlLoading(WebView view, String link) {
                    // The helper's own handling comes first. Other links go to launchUrl only once
                    // the view reports an original URL, that is, after a first page has loaded.
                    return super.onWebViewUrlLoading(view, link)
                            || (view.getOriginalUrl() != null && launchUrl(SettingsContentActivity.this, view, link));
                }
            });
            webView.loadUrl(WebViewHelper.injectConfigQueryParamsForUrl(url));
        }
    }
}
