/*
 * Declares the typed view references and the theme slot of the paywall binding;
 * FragmentPaywallBindingImpl fills every final field once through this constructor and implements
 * setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for fragment_paywall: the background, the texts and the sign-in, purchase, subscribe and
 * cancel buttons, and the theme as a bindable variable.
 */
public abstract class FragmentPaywallBinding extends ViewDataBinding {
    @Bindable
    protected BoltTheme mTheme;
    public final View paywallBackground;
    public final Button paywallCancelButton;
    public final TextView paywallIntroduction;
    public final TextView paywallMessage;
    public final Button paywallPurchaseButton;
    public final Button paywallSignInButton;
    public final Button paywallSubscribeButton;
    protected FragmentPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View paywallBackground, Button paywallCancelButton, TextView paywallIntroduction, TextView paywallMessage
        , Button paywallPurchaseButton, Button paywallSignInButton, Button paywallSubscribeButton
        ) {
        // _localFieldCount sizes ViewDataBinding's table of observed fields; the subclass passes
        // 0, so nothing is watched.
        super(_bindingComponent, _root, _localFieldCount);
        this.paywallBackground = paywallBackground;
        this.paywallCancelButton = paywallCancelButton;
        this.paywallIntroduction = paywallIntroduction;
        this.paywallMessage = paywallMessage;
        this.paywallPurchaseButton = paywallPurchaseButton;
        this.paywallSignInButton = paywallSignInButton;
        this.paywallSubscribeButton = paywallSubscribeButton;
    }
    /**
     * The subclass's version only stores the value; it sets no dirty flag.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);
}
