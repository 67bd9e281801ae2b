/*
 * Gives the sign-in screen typed, direct access to its views and holds the theme variable, so
 * callers use fields instead of looking views up. A subclass resolves the views from the inflated
 * layout and passes them to the constructor. It also implements setTheme, which decides what
 * storing the theme does.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for activity_auth_log_in: the sign-in views (auth_fields is filled in code), and the
 * theme as a bindable variable.
 */
public abstract class ActivityAuthLogInBinding extends ViewDataBinding {
    /**
     * The theme is a layout variable; it is written through the subclass's setTheme and may be
     * null.
     */
    @Bindable
    protected BoltTheme mTheme;
    public final Button authCancel;
    public final LinearLayout authContainer;
    public final LinearLayout authFields;
    public final Button authForgottenpassword;
    public final TextView authHelpheading;
    public final ImageView authLogo;
    public final TextView authMessage;
    public final Button authNeedhelp;
    public final ProgressBar authProgress;
    public final Button authSignin;
    public final TextView authTitle;
    /**
     * Each field is final and assigned only here, so it stays bound to the same view for the
     * binding's life. _localFieldCount goes to ViewDataBinding as the number of observed fields.
     * Several parameters share a type (four Buttons, three TextViews), so swapping two would still
     * compile but bind the wrong views.
     */
    protected ActivityAuthLogInBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button authCancel, LinearLayout authContainer, LinearLayout authFields, Button authForgottenpassword
        , TextView authHelpheading, ImageView authLogo, TextView authMessage, Button authNeedhelp
        , ProgressBar authProgress, Button authSignin, TextView authTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.authCancel = authCancel;
        this.authContainer = authContainer;
        this.authFields = authFields;
        this.authForgottenpassword = authForgottenpassword;
        this.authHelpheading = authHelpheading;
        this.authLogo = authLogo;
        this.authMessage = authMessage;
        this.authNeedhelp = authNeedhelp;
        this.authProgress = authProgress;
        this.authSignin = authSignin;
        this.authTitle = authTitle;
    }
    /**
     * Takes null. Whether a value triggers any view update depends on the subclass.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);
}
