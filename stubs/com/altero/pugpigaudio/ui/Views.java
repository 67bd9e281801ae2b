// Stand-in for the audio player library (the real one can't be had): small helpers for the views it
// builds in code.
package com.altero.pugpigaudio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

import java.util.Locale;

public final class Views {

    private Views() {}

    public static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static TextView text(Context context, float sp) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        return view;
    }

    public static ImageButton button(Context context, int icon, View.OnClickListener onClick) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackground(null);
        button.setOnClickListener(onClick);
        return button;
    }

    public static ImageView image(Context context, int icon, int sizeDp) {
        ImageView view = new ImageView(context);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new LinearLayout.LayoutParams(dp(context, sizeDp), dp(context, sizeDp)));
        return view;
    }

    /** A linear layout holding the views, in order. */
    public static LinearLayout linear(Context context, int orientation, View... children) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        if (orientation == LinearLayout.HORIZONTAL) layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        for (View child : children) layout.addView(child);
        return layout;
    }

    /** Gives the view the full width, or what is left of it with weight 1. */
    public static <T extends View> T wide(T view, boolean weighted) {
        view.setLayoutParams(weighted ? new LinearLayout.LayoutParams(0, -2, 1) : new LinearLayout.LayoutParams(-1, -2));
        return view;
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String duration(int seconds) {
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows the fallback, then the image the listener retrieves for the uri, if any. */
    public static void loadImage(ImageView view, String uri, Drawable fallback, int sizeDp) {
        view.setImageDrawable(fallback);
        view.setTag(uri);
        if (TextUtils.isEmpty(uri)) return;
        int px = dp(view.getContext(), sizeDp);
        PugpigAudioPlayer.getListener().retrieveBitmapFromUri(uri, new Size(px, px), bitmap -> view.post(() -> {
            if (bitmap != null && uri.equals(view.getTag())) view.setImageBitmap(bitmap);
        }));
    }

    /** Offers the track's share text to other apps. */
    public static void share(Context context, PugpigAudioPlayer.Track track) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, track.shareUrl);
        context.startActivity(Intent.createChooser(intent, track.title));
    }
}
