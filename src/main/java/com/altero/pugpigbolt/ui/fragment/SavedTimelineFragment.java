package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;

/**
 * The timeline page on the saved stories, re-listed whenever they change.
 */
public class SavedTimelineFragment extends TimelineFragment {
    private Runnable onCreateViewListener;

    /**
     * The listener lives in a field, so a fragment recreated by the system has none.
     */
    public static SavedTimelineFragment create(String tabName, Runnable onCreateViewListener) {
        SavedTimelineFragment fragment = new SavedTimelineFragment();
        Bundle args = new Bundle();
        args.putString(TIMELINE_GROUP, tabName);
        fragment.setArguments(args);
        fragment.onCreateViewListener = onCreateViewListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        timeline = App.getSavedTimeline();
        super.onCreate(savedInstanceState);
        // Replaces the base's savedStories-only refresh (the receiver keeps this map).
        broadcastReceiverActions.put(AppBroadcastReceiver.Action.SavedTimelineUpdated, extras -> updateTimeline(null));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (onCreateViewListener != null) {
            onCreateViewListener.run();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
