/*
 * Applies a BoltTheme to the sign-in screen's views. The constructor pulls twelve views out of the
 * inflated hierarchy, and executeBindings copies the theme's colours, logo and cancel-button font
 * onto them. The only shared state is the mDirtyFlags bitmask, always touched under
 * synchronized(this). setTheme ORs in 0x1, invalidateAll sets 0x2, and executeBindings takes and
 * clears the mask before applying anything. Any bit within 0x3 causes a full reapply, and a null
 * theme applies zero colours and a null logo and font.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityAuthLogInBindingImpl extends ActivityAuthLogInBinding {

    /**
     * This layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the three views that carry no bound values fixed slots 9 to 11 in the bindings array.
     * Slots 0 to 8 are the views whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.auth_container, 9);
        sViewsWithIds.put(R.id.auth_fields, 10);
        sViewsWithIds.put(R.id.auth_progress, 11);
    }
    /**
     * The ScrollView root in slot 0, which receives the background colour.
     */
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityAuthLogInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the size of the bindings array, covering slots 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityAuthLogInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. The slots are passed in the superclass
        // constructor's parameter order, not in slot order, and a mismatched slot fails with
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Tags that mapBindings used to find these views are reset to null once the views are
        // captured.
        this.authCancel.setTag(null);
        this.authForgottenpassword.setTag(null);
        this.authHelpheading.setTag(null);
        this.authLogo.setTag(null);
        this.authMessage.setTag(null);
        this.authNeedhelp.setTag(null);
        this.authSignin.setTag(null);
        this.authTitle.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Associates this binding with the root view.
        setRootTag(root);
        // Marks the binding dirty so that the first pass runs even if setTheme is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops a pending 0x1, but executeBindings checks
                // 0x3, so either bit triggers the same full reapply.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a pass is still owed.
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

    /**
     * Stores the theme, marks bit 0x1, notifies observers of BR.theme and schedules a rebind. The
     * views themselves change later, in executeBindings.
     */
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.Typeface themeSignInCancelButtonFont = null;
        int themeSignInNeedHelpButtonTextColour = 0;
        int themeSignInServerMessageLabelTextColour = 0;
        int themeSignInNeedHelpHeadingTextColour = 0;
        int themeSignInForgottenPasswordButtonTextColour = 0;
        int themeSignInPromptLabelTextColour = 0;
        // Read once into a local, so that one pass uses a single theme even if setTheme runs
        // meanwhile.
        com.altero.pugpigbolt.domain.BoltTheme Theme = mTheme;
        int themeSignInSignInButtonBackgroundColour = 0;
        int themeSignInCancelButtonBackgroundColour = 0;
        int themeSignInSignInButtonTextColour = 0;
        int themeSignInCancelButtonTextColour = 0;
        int themeSignInBackgroundColour = 0;
        android.graphics.drawable.Drawable themeSignInLogo = null;

        // With a null theme the locals keep their defaults, so colours are 0 (fully transparent)
        // and the logo and font are null.
        if ((dirtyFlags & 0x3L) != 0) {


                if (Theme != null) {
                    // read theme.signInNeedHelpButtonTextColour
                    themeSignInNeedHelpButtonTextColour = Theme.getSign_in_need_help_button_text_colour();
                    // read theme.signInBackgroundColour
                    themeSignInBackgroundColour = Theme.getSign_in_background_colour();
                    // read theme.signInServerMessageLabelTextColour
                    themeSignInServerMessageLabelTextColour = Theme.getSign_in_server_message_label_text_colour();
                    // read theme.signInNeedHelpHeadingTextColour
                    themeSignInNeedHelpHeadingTextColour = Theme.getSign_in_need_help_heading_text_colour();
                    // read theme.signInLogo
                    themeSignInLogo = Theme.getSign_in_logo();
                    // read theme.signInSignInButtonTextColour
                    themeSignInSignInButtonTextColour = Theme.getSign_in_sign_in_button_text_colour();
                    // read theme.signInForgottenPasswordButtonTextColour
                    themeSignInForgottenPasswordButtonTextColour = Theme.getSign_in_forgotten_password_button_text_colour();
                    // read theme.signInCancelButtonBackgroundColour
                    themeSignInCancelButtonBackgroundColour = Theme.getSign_in_cancel_button_background_colour();
                    // read theme.signInPromptLabelTextColour
                    themeSignInPromptLabelTextColour = Theme.getSign_in_prompt_label_text_colour();
                    // read theme.signInSignInButtonBackgroundColour
                    themeSignInSignInButtonBackgroundColour = Theme.getSign_in_sign_in_button_background_colour();
                    // read theme.signInCancelButtonTextColour
                    themeSignInCancelButtonTextColour = Theme.getSign_in_cancel_button_text_colour();
                    // read theme.signInCancelButtonFont()
                    themeSignInCancelButtonFont = Theme.sign_in_cancel_button_font();
                }
        }
        // Every themed property is written on each pass; there is no per-property dirty tracking.
        if ((dirtyFlags & 0x3L) != 0) {

            this.authCancel.setTypeface(themeSignInCancelButtonFont);
            this.authCancel.setTextColor(themeSignInCancelButtonTextColour);
            this.authForgottenpassword.setTextColor(themeSignInForgottenPasswordButtonTextColour);
            this.authHelpheading.setTextColor(themeSignInNeedHelpHeadingTextColour);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.authLogo, themeSignInLogo);
            this.authMessage.setTextColor(themeSignInServerMessageLabelTextColour);
            this.authNeedhelp.setTextColor(themeSignInNeedHelpButtonTextColour);
            this.authSignin.setTextColor(themeSignInSignInButtonTextColour);
            this.authTitle.setTextColor(themeSignInPromptLabelTextColour);
            // The background colour is wrapped as a drawable before it is set on the root.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(themeSignInBackgroundColour));
            // setBackgroundTintList exists only from API 21, so below that the two button
            // background colours are not applied.
            if(getBuildSdkInt() >= 21) {
                this.authCancel.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSignInCancelButtonBackgroundColour));
                this.authSignin.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSignInSignInButtonBackgroundColour));
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
