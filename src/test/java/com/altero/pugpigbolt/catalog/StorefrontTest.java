/*
 * Exercises the editions storefront tab and the settings row that deletes every downloaded
 * edition. The storefront page asks the bridge for its filter and for the editions that filter
 * matches. One edition is then downloaded through App.getEditionLibrary, and the URL writer must
 * map its pages to file URLs while the download is present and back to the server URL after the
 * deletion. find locates the deletion row in the preference tree by its title.
 */
package com.altero.pugpigbolt.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StorefrontTest extends Base {

    /**
     * Depth-first search by displayed title; it returns the first match, or null if no preference
     * in the group or its nested groups has that title.
     */
    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.equals(String.valueOf(p.getTitle()))) return p;
            // A nested group is searched before the group's later siblings, and p is reassigned
            // only so that the match can be returned.
            if (p instanceof PreferenceGroup && (p = find((PreferenceGroup) p, title)) != null) return p;
        }
        return null;
    }

    @Test
    public void catalogProgressAndDeleteAllDownloads() throws Exception {
        serve();
        TabContainerActivity a = tabs(TabContainerActivity.STATE_SELECTED_TAB_NAME, "editions");
        shadowOf(Looper.getMainLooper()).idle();
        // the first page, filtered to editions
        WebView web = a.findViewById(R.id.storefront_webview);
        JSONObject info = new JSONObject(js(web, "timelinesInfo"));
        assertEquals("edition", info.getJSONObject("filter").getString("type"));
        assertEquals("http://localhost:8421/css/timeline.css", info.getJSONArray("css").getString(0));
        // The filter from timelinesInfo is passed back as a string; with the served catalog it
        // matches a single edition, weekly.
        JSONArray editions = new JSONArray(js(web, "timelines", info.getJSONObject("filter").toString()));
        assertEquals(1, editions.length());
        assertEquals("weekly", editions.getJSONObject(0).getString("id"));

        EditionLibrary library = App.getEditionLibrary();
        library.download("weekly");
        // Both are polled: the library must report the download as finished and the page must have
        // been sent an idle state, and by then weekly's progress is 1.
        waitFor(() -> library.isDownloaded("weekly") && String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"state\":\"idle\""));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches(".*\"timeline\", \\{\"editionId\":\"weekly\",\"progress\":1.*"));
        // the edition's pages now load from the device
        String cover = "http://localhost:8421/editions/weekly/cover.html";
        // A downloaded edition's pages are rewritten to file URLs.
        assertTrue(App.getURLWriter().noxyURL(cover).startsWith("file:"));

        ((BottomNavigationView) a.findViewById(R.id.navigationbar)).setSelectedItemId(R.id.menu_base + 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The item with id menu_base + 3 places a PreferenceFragmentCompat in contentview, which
        // holds the deletion row.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.contentview);
        find(settings.getPreferenceScreen(), a.getString(R.string.settings_edition_downloader_delete_all)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the download, and the cover URL is then returned unchanged, pointing
        // back at the server.
        assertFalse(library.isDownloaded("weekly"));
        assertEquals(cover, App.getURLWriter().noxyURL(cover));
    }
}
