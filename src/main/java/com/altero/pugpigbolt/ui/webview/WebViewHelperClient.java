package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altero.pugpigbolt.App;

/**
 * Hands link clicks to onWebViewUrlLoading and load errors to onWebViewReceivedError, which
 * subclasses extend.
 */
public class WebViewHelperClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return request.isForMainFrame() && onWebViewUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onWebViewUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        onWebViewReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
    }

    /**
     * Opens the app's own links (scheme "bolt") through App.handleDeepLink and returns true for
     * them; false for any other link, which the subclass or the web view then handles.
     */
    public boolean onWebViewUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("bolt:")) {
            App.handleDeepLink(view.getContext(), Uri.parse(url), false);
            return true;
        }
        return false;
    }

    public void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Opens the link outside the app (ACTION_VIEW); false when nothing can open it.
     */
    public static boolean launchUrl(Activity activity, WebView view, String url) {
        Context context = activity != null ? activity : view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
