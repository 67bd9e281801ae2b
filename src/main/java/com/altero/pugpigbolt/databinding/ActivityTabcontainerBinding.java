package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.altero.pugpigbolt.R;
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
    protected ActivityTabcontainerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , BottomNavigationView navigationbar, Toolbar toolbar, FrameLayout toolbarCustomView, FrameLayout toolbarFrame
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.navigationbar = navigationbar;
        this.toolbar = toolbar;
        this.toolbarCustomView = toolbarCustomView;
        this.toolbarFrame = toolbarFrame;
    }
    public abstract void setTheme(@Nullable BoltTheme theme);
    @Nullable
    public BoltTheme getTheme() {
        return mTheme;
    }

    @NonNull
    public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityTabcontainerBinding>inflateInternal(inflater, R.layout.activity_tabcontainer, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    public static ActivityTabcontainerBinding bind(@NonNull View view) {
        return (ActivityTabcontainerBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_tabcontainer);
    }
}
