/*
 * Declares the typed view references and the theme slot of the timeline-group binding;
 * FragmentTimelinegroupBindingImpl fills the four final fields once through its constructor.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

/**
 * Binding for fragment_timelinegroup: the feed tab bar, the pager, the loading mask and the error
 * view, and the theme as a bindable variable.
 */
public abstract class FragmentTimelinegroupBinding extends ViewDataBinding {
    @Bindable
    protected BoltTheme mTheme;
    public final View loadingIndicator;
    public final TabLayout tabbar;
    public final View timelinegroupError;
    /**
     * The app's own ViewPager class from ui.views, not the androidx one.
     */
    public final ViewPager viewpager;
    protected FragmentTimelinegroupBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View loadingIndicator, TabLayout tabbar, View timelinegroupError, ViewPager viewpager
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingIndicator = loadingIndicator;
        this.tabbar = tabbar;
        this.timelinegroupError = timelinegroupError;
        this.viewpager = viewpager;
    }
    /**
     * The subclass's version only stores the value in mTheme.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);
}
