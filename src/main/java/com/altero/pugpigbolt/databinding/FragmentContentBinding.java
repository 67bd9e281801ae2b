/*
 * Abstract binding for the fragment_content layout. It exposes seven views as final fields that
 * the constructor sets once: the BoltWebView and its Space, a loading ProgressBar, a background
 * ImageView, and FrameLayouts for adverts and paywall content. It also holds a bindable theme
 * field whose handling is left to a subclass. Static inflate and bind factories create it from the
 * fragment_content layout resource, with or without a parent, through ViewDataBinding.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.webview.BoltWebView;

public abstract class FragmentContentBinding extends ViewDataBinding {
    @Bindable
    protected BoltTheme mTheme;
    public final FrameLayout advertContainer;
    public final ImageView backgroundImage;
    public final ProgressBar loadingIndicator;
    public final FrameLayout paywallBannerContainer;
    public final FrameLayout paywallContainer;
    public final BoltWebView webview;
    public final Space webviewSpace;
    /**
     * _localFieldCount is the number of observable fields tracked; the views that follow are
     * stored exactly as they are passed in.
     */
    protected FragmentContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout advertContainer, ImageView backgroundImage, ProgressBar loadingIndicator, FrameLayout paywallBannerContainer
        , FrameLayout paywallContainer, BoltWebView webview, Space webviewSpace
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.advertContainer = advertContainer;
        this.backgroundImage = backgroundImage;
        this.loadingIndicator = loadingIndicator;
        this.paywallBannerContainer = paywallBannerContainer;
        this.paywallContainer = paywallContainer;
        this.webview = webview;
        this.webviewSpace = webviewSpace;
    }
    /**
     * Subclasses store the theme in mTheme so that getTheme can return it.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);
    @Nullable
    public BoltTheme getTheme() {
        return mTheme;
    }

    /**
     * Resolves the layout against the given parent and attaches it only when attachToRoot is true,
     * using the default component.
     */
    @NonNull
    public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, so the caller adds the root view to a
     * container.
     */
    @NonNull
    public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, null, false, component);
    }
    /**
     * For a view that has already been inflated from fragment_content, using the default
     * component.
     */
    public static FragmentContentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The result of the generic bind is cast to this type.
     */
    @Deprecated
    public static FragmentContentBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentContentBinding)bind(component, view, R.layout.fragment_content);
    }
}
