/*
 * Abstract binding for the activity_external_tab layout. It holds final references to four views,
 * which the constructor sets once, plus a bindable theme field. It also offers static factories
 * that inflate or bind that layout through ViewDataBinding. Subclasses decide what setTheme does,
 * and getTheme returns whatever they stored in mTheme.
 */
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

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityExternalTabBinding extends ViewDataBinding {
    @Bindable
    protected BoltTheme mTheme;
    public final FrameLayout container;
    public final Toolbar toolbar;
    public final FrameLayout toolbarCustomView;
    public final FrameLayout toolbarFrame;
    /**
     * _localFieldCount is the number of observable fields the binding tracks.
     */
    protected ActivityExternalTabBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container, Toolbar toolbar, FrameLayout toolbarCustomView, FrameLayout toolbarFrame
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.toolbar = toolbar;
        this.toolbarCustomView = toolbarCustomView;
        this.toolbarFrame = toolbarFrame;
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
     * The non-deprecated overloads pass DataBindingUtil's default component to the deprecated
     * ones.
     */
    @NonNull
    public static ActivityExternalTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityExternalTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityExternalTabBinding>inflateInternal(inflater, R.layout.activity_external_tab, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, so the caller must add the root view to a
     * container itself.
     */
    @NonNull
    public static ActivityExternalTabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityExternalTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityExternalTabBinding>inflateInternal(inflater, R.layout.activity_external_tab, null, false, component);
    }
    /**
     * For a view that has already been inflated from activity_external_tab, using the default
     * component.
     */
    public static ActivityExternalTabBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityExternalTabBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityExternalTabBinding)bind(component, view, R.layout.activity_external_tab);
    }
}
