/*
 * Forwards each onOverScrolled call, after the WebView's own handling, to one optional listener;
 * setting a listener replaces the earlier one, and null stops the forwarding.
 */
package com.altero.pugpigbolt.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports over-scrolls (scrolls past the top or bottom) to its listener.
 */
public class BoltWebView extends WebView {

    public interface OnOverScrolledListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    private OnOverScrolledListener onOverScrolledListener;

    public BoltWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOverScrolledListener(OnOverScrolledListener listener) {
        onOverScrolledListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The WebView's own handling runs first, then the listener gets the same values; clampedY
        // is true when the vertical scroll hit an edge.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (onOverScrolledListener != null) {
            onOverScrolledListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
