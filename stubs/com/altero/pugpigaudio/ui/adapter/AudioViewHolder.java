// Stand-in for the audio player library (the real one can't be had): a track row of the player's list.
package com.altero.pugpigaudio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.Views;

/** Image, title, subtitle · duration; queued rows also have the actions handle. */
public class AudioViewHolder extends RecyclerView.ViewHolder {

    private final ImageView image = Views.image(itemView.getContext(), android.R.drawable.ic_media_play, 48);
    private final TextView title = Views.text(itemView.getContext(), 16);
    private final TextView subtitle = Views.text(itemView.getContext(), 13);
    private final TextView separator = Views.text(itemView.getContext(), 13);
    private final TextView duration = Views.text(itemView.getContext(), 13);
    private final ImageView download = Views.image(itemView.getContext(), android.R.drawable.stat_sys_download, 24);
    private final ImageView downloading = Views.image(itemView.getContext(), android.R.drawable.stat_sys_download, 24);
    private final ImageView handle = Views.image(itemView.getContext(), android.R.drawable.ic_menu_more, 32);

    public AudioViewHolder(Context context, boolean queued) {
        super(new LinearLayout(context));
        separator.setText(" · ");
        subtitle.setSingleLine(true);
        LinearLayout texts = Views.wide(Views.linear(context, LinearLayout.VERTICAL, title,
                Views.linear(context, LinearLayout.HORIZONTAL, subtitle, separator, duration)), true);
        texts.setPadding(Views.dp(context, 12), 0, Views.dp(context, 8), 0);
        LinearLayout root = (LinearLayout) itemView;
        root.setGravity(android.view.Gravity.CENTER_VERTICAL);
        root.setPadding(Views.dp(context, 16), Views.dp(context, 8), Views.dp(context, 8), Views.dp(context, 8));
        root.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        for (View v : new View[]{image, texts, download, downloading, handle}) root.addView(v);
        // Nothing is downloaded here, so the download icons stay hidden.
        download.setVisibility(View.GONE);
        downloading.setVisibility(View.GONE);
        handle.setVisibility(queued ? View.VISIBLE : View.GONE);
    }

    void bind(PugpigAudioPlayer.Track track) {
        title.setText(track.title);
        subtitle.setText(track.subtitle);
        duration.setText(Views.duration(track.duration));
        Views.loadImage(image, track.imageUrl, PugpigAudioPlayer.getListener().getFallbackAudioViewHolderImage(), 48);
    }

    public View getContainer() { return itemView; }

    public ImageView getImage() { return image; }

    public TextView getTitle() { return title; }

    public TextView getSubtitle() { return subtitle; }

    public TextView getSeparator() { return separator; }

    public TextView getDuration() { return duration; }

    public ImageView getDownload() { return download; }

    public ImageView getDownloading() { return downloading; }

    public ImageView getHandle() { return handle; }
}
