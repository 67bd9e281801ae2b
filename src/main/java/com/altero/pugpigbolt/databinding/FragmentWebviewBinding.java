/*
 * Declares the typed WebView and ProgressBar references and the theme slot of the web-view
 * binding; FragmentWebviewBindingImpl sets them once through its constructor.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for fragment_webview: the web view and its progress view, and the theme as a bindable
 * variable.
 */
public abstract class FragmentWebviewBinding extends ViewDataBinding {
    @Bindable
    protected BoltTheme mTheme;
    public final WebView webview;
    public final ProgressBar webviewprogress;
    protected FragmentWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , WebView webview, ProgressBar webviewprogress
        ) {
        // The subclass passes 0 local fields, so nothing observable is watched.
        super(_bindingComponent, _root, _localFieldCount);
        this.webview = webview;
        this.webviewprogress = webviewprogress;
    }
    /**
     * Stored only, by the subclass.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);
}
