package com.altero.pugpigbolt.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ZoomImageView;

/**
 * Binding for fragment_gallery_image: the zoomable image, its progress view, caption and
 * copyright, and the theme as a bindable variable.
 */
public abstract class FragmentGalleryImageBinding extends ViewDataBinding {
    @Bindable
    protected BoltTheme mTheme;
    public final TextView galleryCaption;
    public final TextView galleryCopyright;
    public final ZoomImageView galleryImage;
    public final ProgressBar galleryProgress;
    /**
     * The constructor takes the views already found, so it only stores them and passes the
     * component, root and field count to ViewDataBinding.
     */
    protected FragmentGalleryImageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView galleryCaption, TextView galleryCopyright, ZoomImageView galleryImage, ProgressBar galleryProgress
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.galleryCaption = galleryCaption;
        this.galleryCopyright = galleryCopyright;
        this.galleryImage = galleryImage;
        this.galleryProgress = galleryProgress;
    }
    public abstract void setTheme(@Nullable BoltTheme theme);
}
