// Stand-in for the audio player library (the real one can't be had): the history header of the list.
package com.altero.pugpigaudio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.ui.Views;

public class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {

    private final View separator = new View(itemView.getContext());
    private final TextView title = Views.text(itemView.getContext(), 12);

    public HistoryHeaderViewHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout root = (LinearLayout) itemView;
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        separator.setLayoutParams(new LinearLayout.LayoutParams(-1, Views.dp(context, 1)));
        title.setPadding(Views.dp(context, 16), Views.dp(context, 12), Views.dp(context, 16), Views.dp(context, 12));
        root.addView(separator);
        root.addView(title);
    }

    public View getContainer() { return itemView; }

    public View getSeparator() { return separator; }

    public TextView getTitle() { return title; }
}
