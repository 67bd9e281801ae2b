/*
 * Wires the inflated fragment_onboarding views to the typed fields of FragmentOnboardingBinding
 * and keeps ViewDataBinding's dirty-flag cycle for it. The constructor first maps the views into a
 * 12-slot array and passes them up. It then ties the root to this binding and marks everything
 * dirty. ViewDataBinding's rebind later calls executeBindings, which clears the flags. setVariable
 * routes the one known variable id to setTheme, and every flag read and write locks on this.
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
 * No expression in fragment_onboarding reads the theme, so binding only clears flags.
 */
public class FragmentOnboardingBindingImpl extends FragmentOnboardingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each value is the slot mapBindings fills for that view id; slot 0 is kept for the root,
        // which carries no id here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.onboarding_background_image, 1);
        sViewsWithIds.put(R.id.onboarding_image_container, 2);
        sViewsWithIds.put(R.id.onboarding_image, 3);
        sViewsWithIds.put(R.id.video_frame, 4);
        sViewsWithIds.put(R.id.onboarding_title, 5);
        sViewsWithIds.put(R.id.onboarding_body, 6);
        sViewsWithIds.put(R.id.onboarding_actionbutton, 7);
        sViewsWithIds.put(R.id.onboarding_skipbutton, 8);
        sViewsWithIds.put(R.id.onboarding_nextbutton, 9);
        sViewsWithIds.put(R.id.tab_dots_padding, 10);
        sViewsWithIds.put(R.id.onboarding_buttonspacer, 11);
    }

    public FragmentOnboardingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the 11 ids above plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order, so slot 7
        // (onboarding_actionbutton) comes first and the root in slot 0 sits fifth; a view whose
        // class differs from its cast throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[10]
            , (android.widget.RelativeLayout) bindings[4]
            );
        this.onboardingContainer.setTag(null);
        // Stores this binding on root, so looking up the binding of that view returns this
        // instance.
        setRootTag(root);
        // Runs after the field initializer, so the all-ones starting flags become 0x2 before the
        // constructor returns.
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
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
