package com.altero.pugpigbolt.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBinding;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.IRunnableWith2;

import okhttp3.Response;

public class GalleryImageFragment  extends Fragment {
    public static final String URL = "URL";
    public static final String CAPTION = "CAPTION";
    public static final String COPYRIGHTMESSAGE = "COPYRIGHTMESSAGE";

    private FragmentGalleryImageBinding binding = null;
    /**
     * Read in onCreateView and used by startFetchImage; when null or empty no download starts and
     * the progress view stays.
     */
    private String url;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gallery_image, container, false);
        binding.setTheme(App.getTheme());
        url = (getArguments() != null) ? getArguments().getString(URL) : null;
        String caption = (getArguments() != null) ? getArguments().getString(CAPTION) : "";
        String copyright = (getArguments() != null) ? getArguments().getString(COPYRIGHTMESSAGE) : "";
        binding.galleryCaption.setMaxLines(3);
        binding.galleryCaption.setText(caption);
        binding.galleryCopyright.setText(copyright);
        binding.galleryCaption.setOnClickListener(view -> {
            // Collapse or expand caption on click
            TransitionManager.beginDelayedTransition((ViewGroup) getView(), new AutoTransition());
            // Toggles between the collapsed 3-line caption and an effectively unlimited 100 lines,
            // animated by the delayed transition started just above.
            binding.galleryCaption.setMaxLines(binding.galleryCaption.getMaxLines() == 3 ? 100 : 3);
        });
        startFetchImage();
        return binding.getRoot();
    }

    void startFetchImage() {
        if (!TextUtils.isEmpty(url)) {
            // The bitmap is delivered only when the response is successful, has a body and decodes
            // to a non-null bitmap; every other outcome leaves the progress indicator showing.
            App.getDownloader().download(url, new IRunnableWith2<Response, Exception>() {
                public void run(Response response, Exception exception) {
                    if (response != null) {
                        if (response.isSuccessful() && response.body() != null) {
                            final Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                            if (bmp != null) {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    // Views are touched only on the UI thread, and only while the
                                    // fragment is still attached to an activity.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showImage(bmp);
                                        }
                                    });
                                }
                            }
                        }
                        // Closes every non-null response after decoding, including unsuccessful
                        // ones, so the body's connection is released.
                        response.close();
                    }
                }
            });
        }
    }

    void showImage(final Bitmap bitmap) {
        binding.galleryProgress.setVisibility(View.GONE);
        ((ViewGroup) binding.galleryProgress.getParent()).removeView(binding.galleryProgress); // don't need it anymore
        binding.galleryCaption.setVisibility(View.VISIBLE);
        binding.galleryCopyright.setVisibility(View.VISIBLE);
        binding.galleryCopyright.setPivotX(binding.galleryCopyright.getWidth());
        binding.galleryCopyright.setPivotY(binding.galleryCopyright.getHeight());
        binding.galleryImage.setVisibility(View.VISIBLE);
        binding.galleryImage.setImageBitmap(bitmap);
        // While zoomed in, the hosting activity's scrolling is disabled so swipes pan the image
        // instead of changing page; this only works when the activity implements
        // ImageGalleryActions.
        binding.galleryImage.setOnZoomChanged(new IRunnableWith<Boolean>() {
            public void run(Boolean zoomedIn) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ImageGalleryActions) {
                    ((ImageGalleryActions) activity).setScrollingEnabled(!zoomedIn);
                }
            }
        });
        // A dismiss gesture on the image closes the whole hosting activity.
        binding.galleryImage.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

    }
}
