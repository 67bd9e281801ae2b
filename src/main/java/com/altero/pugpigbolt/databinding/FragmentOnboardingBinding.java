/*
 * Holds the onboarding screen's views as final fields: the background and main images and the
 * image container, the title and body text, three buttons and a spacer between them, a video
 * frame, a padding view for tab dots, and the outer container. A subclass resolves these from the
 * layout and passes them in. The theme is stored through setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for fragment_onboarding: the help screen's images, video frame, texts and buttons, and
 * the theme as a bindable variable.
 */
public abstract class FragmentOnboardingBinding extends ViewDataBinding {
    /**
     * Layout variable for the theme; it may be null and is set through the subclass's setTheme.
     */
    @Bindable
    protected BoltTheme mTheme;
    public final Button onboardingActionbutton;
    public final ImageView onboardingBackgroundImage;
    public final TextView onboardingBody;
    /**
     * Four fields (onboardingButtonspacer, onboardingContainer, onboardingImageContainer and
     * tabDotsPadding) are typed only as View, so without a cast callers get only View methods on
     * them, such as visibility and layout params.
     */
    public final View onboardingButtonspacer;
    public final View onboardingContainer;
    public final ImageView onboardingImage;
    public final View onboardingImageContainer;
    public final Button onboardingNextbutton;
    public final Button onboardingSkipbutton;
    public final TextView onboardingTitle;
    public final View tabDotsPadding;
    /**
     * As a RelativeLayout, the video frame lets children added to it use relative positioning
     * rules.
     */
    public final RelativeLayout videoFrame;
    /**
     * Parameters come in alphabetical order of field name. Three Buttons, two ImageViews and four
     * Views share types, so an out-of-order argument would compile but bind the wrong view.
     */
    protected FragmentOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button onboardingActionbutton, ImageView onboardingBackgroundImage, TextView onboardingBody, View onboardingButtonspacer
        , View onboardingContainer, ImageView onboardingImage, View onboardingImageContainer, Button onboardingNextbutton
        , Button onboardingSkipbutton, TextView onboardingTitle, View tabDotsPadding, RelativeLayout videoFrame
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.onboardingActionbutton = onboardingActionbutton;
        this.onboardingBackgroundImage = onboardingBackgroundImage;
        this.onboardingBody = onboardingBody;
        this.onboardingButtonspacer = onboardingButtonspacer;
        this.onboardingContainer = onboardingContainer;
        this.onboardingImage = onboardingImage;
        this.onboardingImageContainer = onboardingImageContainer;
        this.onboardingNextbutton = onboardingNextbutton;
        this.onboardingSkipbutton = onboardingSkipbutton;
        this.onboardingTitle = onboardingTitle;
        this.tabDotsPadding = tabDotsPadding;
        this.videoFrame = videoFrame;
    }
    /**
     * Accepts null. Whether storing the theme updates any view is up to the subclass.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);
}
