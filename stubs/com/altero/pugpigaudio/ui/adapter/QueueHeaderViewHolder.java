// Stand-in for the audio player library (the real one can't be had): the "up next" header of the list.
package com.altero.pugpigaudio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.ui.Views;

/** Separator, then title and subtitle (count and total duration of the queue), clear-all button. */
public class QueueHeaderViewHolder extends RecyclerView.ViewHolder {

    private final View separator = new View(itemView.getContext());
    private final TextView title = Views.text(itemView.getContext(), 12);
    private final TextView subtitle = Views.text(itemView.getContext(), 12);
    private final Button clearButton = new MaterialButton(itemView.getContext(), null, com.google.android.material.R.attr.borderlessButtonStyle);
    private final ImageView downloadIcon = Views.image(itemView.getContext(), android.R.drawable.stat_sys_download, 24);
    private final ImageView checkIcon = Views.image(itemView.getContext(), android.R.drawable.stat_sys_download_done, 24);

    public QueueHeaderViewHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout root = (LinearLayout) itemView;
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        separator.setLayoutParams(new LinearLayout.LayoutParams(-1, Views.dp(context, 1)));
        LinearLayout row = Views.linear(context, LinearLayout.HORIZONTAL,
                Views.wide(Views.linear(context, LinearLayout.VERTICAL, title, subtitle), true), downloadIcon, checkIcon, clearButton);
        row.setPadding(Views.dp(context, 16), Views.dp(context, 8), Views.dp(context, 8), Views.dp(context, 8));
        root.addView(separator);
        root.addView(row);
        // Nothing is downloaded here, so the download icons stay hidden.
        downloadIcon.setVisibility(View.GONE);
        checkIcon.setVisibility(View.GONE);
    }

    public View getRoot() { return itemView; }

    public View getSeparator() { return separator; }

    public TextView getTitle() { return title; }

    public TextView getSubtitle() { return subtitle; }

    public Button getClearButton() { return clearButton; }

    public ImageView getDownloadIcon() { return downloadIcon; }

    public ImageView getCheckIcon() { return checkIcon; }
}
