/*
 * Walks the settings account rows through a refused sign-in, an accepted sign-in, sign-out and a
 * store purchase, checking titles and visibility after each step. It also checks the message a
 * dynamic timeline shows when nothing authorises it. Each settle() lets pending work finish before
 * the next assertion. Until acceptSignIn() or payingStore() replace the auth object's clients,
 * sign-in is refused and purchases do not pay, and the first sign-in attempt relies on that.
 */
package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AuthBase {

    @Test
    public void settingsAccountRowsFollowAuth() throws Exception {
        // The tab name is set before the activity is built, so the screen opens on settings.
        TabContainerActivity.setSelectedTabName("settings");
        FragmentActivity tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        settle();
        // The settings fragment is picked from the attached fragments by type; get() throws if
        // none is attached.
        SettingsFragment settings = (SettingsFragment) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get();
        Preference account = settings.findPreference("account");
        Preference link = settings.findPreference("link_subscription");
        Preference subscribe = settings.findPreference("store");
        assertEquals("Sign in", account.getTitle());
        assertFalse(link.isVisible());
        assertTrue(subscribe.isVisible());

        account.performClick();
        Activity login = next();
        ViewGroup fields = login.findViewById(R.id.auth_fields);
        ((TextView) fields.getChildAt(0)).setText("ann");
        ((TextView) fields.getChildAt(1)).setText("pw");
        // With the default sign-in client this attempt is refused, so the login screen stays open
        // and shows the failure message.
        login.findViewById(R.id.auth_signin).performClick();
        settle();
        assertEquals("Sign-in failed: the user name or password is not recognised", text(login.findViewById(R.id.auth_container), R.id.auth_message));
        // The client is swapped only after the failure, so the same filled fields succeed on the
        // second click.
        acceptSignIn();
        login.findViewById(R.id.auth_signin).performClick();
        settle();
        assertTrue(login.isFinishing());
        assertEquals("Sign out", account.getTitle());
        assertEquals("Signed in as ann", account.getSummary());
        // Once signed in, the summary names the user and the subscribe row is hidden.
        assertFalse(subscribe.isVisible());

        account.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button signs out, and the row returns to "Sign in".
        settle();
        assertEquals("Sign in", account.getTitle());
        payingStore();
        // Buying the subscription product with a paying store makes the link row visible and marks
        // the subscription active, without any sign-in.
        App.getAuth().storePurchaseProduct(tabs, "sub.monthly", message -> { });
        settle();
        assertTrue(link.isVisible());
        assertEquals("Subscription active", subscribe.getTitle());
    }

    @Test
    public void noAuthorisedTimelinesShowsSubscriptionMessage() throws Exception {
        // The dynamic timeline id is passed as an intent extra; with no sign-in or purchase, the
        // error view shows instead of timelines.
        Intent intent = new Intent(App.getContext(), TabContainerActivity.class).putExtra(TabContainerActivity.DYNAMIC_TIMELINE_ID, "premium");
        Activity tabs = Robolectric.buildActivity(TabContainerActivity.class, intent).setup().get();
        settle();
        assertEquals("Sign in or subscribe to read all timelines", text(tabs.findViewById(R.id.timelinegroup_error), R.id.error_message));
    }
}
