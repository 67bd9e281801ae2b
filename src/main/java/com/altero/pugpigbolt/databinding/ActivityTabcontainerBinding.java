/*
 * Gives the tab container screen typed access to its toolbar, the frame and custom view around the
 * toolbar, and the bottom navigation bar. It also holds a theme slot that subclasses fill through
 * setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for activity_tabcontainer: the toolbar, its frame and logo view, and the bottom
 * navigation bar, and the theme as a bindable variable.
 */
public abstract class ActivityTabcontainerBinding extends ViewDataBinding {
    @Bindable
    protected BoltTheme mTheme;
    public final BottomNavigationView navigationbar;
    public final Toolbar toolbar;
    public final FrameLayout toolbarCustomView;
    public final FrameLayout toolbarFrame;
    /**
     * The four views arrive already resolved from the layout. Because the fields are final, they
     * never change afterwards.
     */
    protected ActivityTabcontainerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , BottomNavigationView navigationbar, Toolbar toolbar, FrameLayout toolbarCustomView, FrameLayout toolbarFrame
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.navigationbar = navigationbar;
        this.toolbar = toolbar;
        this.toolbarCustomView = toolbarCustomView;
        this.toolbarFrame = toolbarFrame;
    }
    /**
     * Subclasses decide whether storing the theme also schedules a rebind.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);
}
