// Stand-in for the audio player library (the real one can't be had): the queue and history list.
package com.altero.pugpigaudio.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.Views;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.util.RunnableWith;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows: the queue header, the queued tracks (or the empty-queue message), then, when there is any
 * history, its header and the played tracks. A tap selects a track, a long press opens its actions
 * bottom sheet and a queued row's handle its actions popup.
 */
public class AudioItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The message shown in place of the queued tracks when there are none. */
    public static class EmptyQueueHolder extends RecyclerView.ViewHolder {
        private final TextView message;

        public EmptyQueueHolder(Context context) {
            super(Views.text(context, 14));
            message = (TextView) itemView;
            message.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            message.setPadding(Views.dp(context, 16), Views.dp(context, 16), Views.dp(context, 16), Views.dp(context, 16));
        }

        public TextView getMessage() { return message; }
    }

    private static final int QUEUE_HEADER = 0, QUEUED = 1, EMPTY = 2, HISTORY_HEADER = 3, HISTORY = 4;

    private final Runnable onClearAll;
    private final RunnableWith<PugpigAudioPlayer.Track> onTrackSelected;
    private List<PugpigAudioPlayer.Track> queue = new ArrayList<>(), history = new ArrayList<>();

    public AudioItemAdapter(Runnable onClearAll, RunnableWith<PugpigAudioPlayer.Track> onTrackSelected) {
        this.onClearAll = onClearAll;
        this.onTrackSelected = onTrackSelected;
    }

    /** Takes the player's queue and history again. */
    public void refresh() {
        queue = new ArrayList<>(PugpigAudioPlayer.getQueue());
        history = new ArrayList<>(PugpigAudioPlayer.getHistory());
        notifyDataSetChanged();
    }

    private int queueRows() { return Math.max(queue.size(), 1); }

    @Override
    public int getItemCount() {
        return 1 + queueRows() + (history.isEmpty() ? 0 : 1 + history.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return QUEUE_HEADER;
        if (position <= queueRows()) return queue.isEmpty() ? EMPTY : QUEUED;
        return position == queueRows() + 1 ? HISTORY_HEADER : HISTORY;
    }

    private PugpigAudioPlayer.Track track(int position) {
        return getItemViewType(position) == QUEUED ? queue.get(position - 1) : history.get(position - queueRows() - 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        UIEventListener listener = PugpigAudioPlayer.getListener();
        switch (viewType) {
            case QUEUE_HEADER:
                QueueHeaderViewHolder header = new QueueHeaderViewHolder(context);
                header.getClearButton().setOnClickListener(v -> onClearAll.run());
                listener.onQueueHeaderCreated(header);
                return header;
            case EMPTY:
                EmptyQueueHolder empty = new EmptyQueueHolder(context);
                listener.onEmptyQueueCreated(empty);
                return empty;
            case HISTORY_HEADER:
                HistoryHeaderViewHolder historyHeader = new HistoryHeaderViewHolder(context);
                listener.onHistoryHeaderCreated(historyHeader);
                return historyHeader;
            default:
                AudioViewHolder holder = new AudioViewHolder(context, viewType == QUEUED);
                holder.itemView.setOnClickListener(v -> onTrackSelected.run(track(holder.getBindingAdapterPosition())));
                holder.itemView.setOnLongClickListener(v -> {
                    new AudioActionsBottomSheet(v.getContext(), track(holder.getBindingAdapterPosition())).show();
                    return true;
                });
                holder.getHandle().setOnClickListener(v ->
                        new AudioActionsPopupWindow(v.getContext(), track(holder.getBindingAdapterPosition())).showAsDropDown(v));
                if (viewType == QUEUED) listener.onQueuedAudioCreated(holder); else listener.onHistoryAudioCreated(holder);
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AudioViewHolder) {
            ((AudioViewHolder) holder).bind(track(position));
        } else if (holder instanceof QueueHeaderViewHolder) {
            int total = 0;
            for (PugpigAudioPlayer.Track track : queue) total += track.duration;
            QueueHeaderViewHolder header = (QueueHeaderViewHolder) holder;
            header.getSubtitle().setText(PugpigAudioPlayer.getListener().getQueuedHeaderSubtitle(queue.size(), Views.duration(total)));
            header.getClearButton().setVisibility(queue.isEmpty() ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
        }
    }
}
