/*
 * Fills FragmentTimelinegroupBinding from an inflated fragment_timelinegroup tree and keeps
 * ViewDataBinding's dirty-flag protocol for it. The constructor maps the root FrameLayout and four
 * id'd views into a 5-slot array and passes the four up in the base class's order. It then ties
 * the root to this binding and sets the flags to 0x2, which requests a rebind. hasPendingBindings
 * reports any set bit, and executeBindings runs later from that request. Both lock on this, like
 * invalidateAll.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

/**
 * No expression in fragment_timelinegroup reads the theme, so binding only clears flags.
 */
public class FragmentTimelinegroupBindingImpl extends FragmentTimelinegroupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tabbar, 1);
        sViewsWithIds.put(R.id.viewpager, 2);
        sViewsWithIds.put(R.id.loading_indicator, 3);
        sViewsWithIds.put(R.id.timelinegroup_error, 4);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentTimelinegroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentTimelinegroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments: loadingIndicator (slot 3), tabbar (1), timelinegroupError (4), viewpager (2);
        // a view of another class at slot 1 or 2 makes its cast throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (com.google.android.material.tabs.TabLayout) bindings[1]
            , (android.view.View) bindings[4]
            , (com.altero.pugpigbolt.ui.views.ViewPager) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.theme is the id that the base class's @Bindable mTheme carries.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        // Stores only: no flag is set and no rebind is requested, so a new theme alone changes no
        // view here.
        this.mTheme = Theme;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields are registered, so no observable ever reports a change here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag: 0x1L theme, 0x2L everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
