/*
 * Drives SettingsFragment inside the settings tab and checks that its rows act. The text size
 * slider and the dark mode row keep their choices after the application's onCreate runs again. A
 * long press on the version row shows a dialog and a notification, and the dialog can share the
 * log file. The url and banner rows open links in another app. settings builds the activity into
 * the field activity, which later checks of started intents and notifications read, and row
 * scrolls the preference list so that a row's view exists before it is touched.
 */
package com.altero.pugpigbolt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestBase;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {
    /**
     * Set by settings, so each test must call settings before reading it.
     */
    private TabContainerActivity activity;

    private SettingsFragment settings() {
        activity = tabs("settings");
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentview);
    }

    /** The slider and the dark row store their choices, which a restart of the app reads and applies. */
    @Test
    public void textSizeAndDarkModePersistAcrossRestart() {
        SettingsFragment fragment = settings();
        ((SeekBar) row(fragment, fragment.findPreference("textresize")).findViewById(R.id.settings_textresize_selector)).setProgress(3);
        assertEquals(1.5f, App.activeFontSize(), 0f);
        // The dark row is taken by position: it is the fourth preference of the display category.
        Preference dark = ((PreferenceGroup) fragment.findPreference("PREFERENCE_CATEGORYdisplay")).getPreference(3);
        row(fragment, dark);
        dark.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Night mode is cleared before onCreate runs again, so the check that follows shows that
        // onCreate applied the stored choice rather than the old value surviving.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ((App.Main) App.getContext()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1.5f, App.activeFontSize(), 0f);
    }

    /** The version row shows name and code; its long press opens the dialog and notification; "Share logs" sends the log file. */
    @Test
    public void versionRowDialogNotificationAndShareLogs() {
        SettingsFragment fragment = settings();
        Preference version = fragment.findPreference("version");
        // The summary shows the version name followed by the code in parentheses.
        assertTrue(version.getSummary().toString().contains("1.7.5 (1642155641)"));
        row(fragment, version).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.contains("Version: 1.7.5 (1642155641)"));
        // The long press also posts notification 1111, whose big text equals the dialog message.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The dialog's negative button shares the logs: it starts a chooser whose wrapped intent
        // is an ACTION_SEND.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(App.getLog().getExportUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared stream is the content URI for bolt.log, and the log file already holds data
        // when it is shared.
        assertEquals("content://com.altero.pugpigbolt.logs/logs/bolt.log", App.getLog().getExportUri().toString());
        assertTrue(App.getLog().getLogFile().length() > 0);
    }

    /** A url row opens its link outside the app; and so does the banner's action. */
    @Test
    public void urlRowAndBannerActionOpenTheirLinks() {
        SettingsFragment fragment = settings();
        // The url row starts an ACTION_VIEW for its link, the help page on the local server.
        fragment.findPreference("url").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8421/web/help.html", view.getDataString());
        // The banner's action button opens its own link in the same way.
        row(fragment, fragment.findPreference("custom_banner")).findViewById(R.id.settings_bannercell_actionbutton).performClick();
        assertEquals("http://localhost:8421/web/index.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Scrolls the list to the row and returns its bound view. */
    static View row(PreferenceFragmentCompat fragment, Preference preference) {
        RecyclerView list = fragment.getListView();
        // The list's adapter implements PreferencePositionCallback, which gives the row's position
        // for the preference.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and the looper idled first to bind it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
