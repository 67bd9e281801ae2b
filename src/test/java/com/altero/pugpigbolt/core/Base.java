package com.altero.pugpigbolt.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runner and helpers: idling, the tab screen on a tab, a settings row's bound view. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static TabContainerActivity tabs(String tab) {
        Intent intent = new Intent(App.getContext(), TabContainerActivity.class).putExtra(TabContainerActivity.STATE_SELECTED_TAB_NAME, tab);
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Scrolls the list to the row and returns its bound view. */
    static View row(PreferenceFragmentCompat fragment, Preference preference) {
        RecyclerView list = fragment.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
