/*
 * Checks paywall behaviour from several sides: the paywall screen's buttons and messages, the
 * timeline bridges' choice between opening a story and showing the paywall, the banner or paywall
 * on the story screen, and how purchase and sign-in change the lock. Stories come from the served
 * feeds through story(). The paywall manager and the auth object are app-wide, so free reads,
 * purchases and sign-ins made earlier in a test carry into its later assertions. Where the bridge
 * type is not imported, its methods are reached by reflection.
 */
package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.paywall.PaywallManager;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Method;

public class PaywallTest extends AuthBase {

    /**
     * Starts the paywall for the story from a blank host and returns the activity it launched.
     */
    private static Activity paywall(Story story) throws Exception {
        PaywallActivity.start(host(), story);
        return next();
    }

    private static Activity content(Story story) throws Exception {
        // The "/t" path and the story's JSON string are handed to the content screen as given.
        ContentActivity.start(host(), "/t", story.toString());
        return next();
    }

    @Test
    public void paywallShowsOptionsClosesAndRebinds() throws Exception {
        Story story = story("news", 0);
        Activity activity = paywall(story);
        View root = activity.getWindow().getDecorView();
        assertEquals("This story is for subscribers.", text(root, R.id.paywall_introduction));
        assertEquals("Sign in or subscribe to read all timelines", text(root, R.id.paywall_message));
        assertEquals("Sign in", text(root, R.id.paywall_sign_in_button));
        assertEquals("Buy for £0.49", text(root, R.id.paywall_purchase_button));
        assertEquals("Subscribe for £4.99 a month", text(root, R.id.paywall_subscribe_button));
        assertEquals("Not now", text(root, R.id.paywall_cancel_button));

        acceptSignIn();
        App.getAuth().signIn("ann", "pw", message -> { });
        settle();
        // Signing in while the paywall is open updates it in place: the message names the user and
        // the sign-in button hides, so text() returns null.
        assertEquals("Signed in as ann", text(root, R.id.paywall_message));
        assertNull(text(root, R.id.paywall_sign_in_button));

        // Tapping the background closes the paywall; a fresh paywall closes the same way through
        // its cancel button.
        root.findViewById(R.id.paywall_background).performClick();
        assertTrue(activity.isFinishing());
        activity = paywall(story);
        activity.findViewById(R.id.paywall_cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timelineSendsLockedStoryToPaywallOnceFreeReadsAreUsed() throws Exception {
        WebView web = newsPage();
        Object bridge = shadowOf(web).getJavascriptInterface("pugpigBridgeService");
        Method shouldView = bridge.getClass().getMethod("shouldViewWidget", String.class);
        shouldView.setAccessible(true);
        // The first locked story is allowed while a free read remains, so the bridge answers
        // "true".
        assertEquals("true", shouldView.invoke(bridge, story("news", 0).toString()));
        String next = story("drafts", 0).toString();
        // The next locked story, from another feed, gets "false", and after settle() the paywall
        // has been started.
        assertEquals("false", shouldView.invoke(bridge, next));
        settle();
        assertEquals(PaywallActivity.class, next().getClass());

        LegacyTimelineBridge legacy = (LegacyTimelineBridge) shadowOf(web).getJavascriptInterface("bridge");
        // A copy with its url field blanked by the regex still goes to the paywall, while the
        // unchanged JSON opens the content screen.
        legacy.viewArticle(next.replaceAll("\"url\":\"[^\"]*\"", "\"url\":\"\""));
        assertEquals(PaywallActivity.class, next().getClass());
        legacy.viewArticle(next);
        assertEquals(ContentActivity.class, next().getClass());
    }

    @Test
    public void storyScreenShowsBannerOrPaywallAndFlipsOnAuth() throws Exception {
        Story story = story("news", 0);
        View root = content(story).getWindow().getDecorView();
        assertFalse(root.findViewById(R.id.paywall_container).isShown());
        assertTrue(root.findViewById(R.id.paywall_banner_container).isShown());
        // With one free read left, the banner shows the count and the paywall container stays
        // hidden.
        assertEquals("Free stories left: 1", ShadowView.innerText(root.findViewById(R.id.paywall_banner_container)).trim());

        // Once the free read is used, a new content screen shows the paywall instead of the
        // banner; signing in then swaps them back on that same screen.
        useFreeReads();
        root = content(story).getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.paywall_container).isShown());
        assertFalse(root.findViewById(R.id.paywall_banner_container).isShown());
        acceptSignIn();
        App.getAuth().signIn("ann", "pw", message -> { });
        settle();
        assertFalse(root.findViewById(R.id.paywall_container).isShown());
        assertTrue(root.findViewById(R.id.paywall_banner_container).isShown());
    }

    @Test
    public void purchaseAndSignInStayUnpaidUntilTheStorePays() throws Exception {
        Story story = story("news", 0);
        useFreeReads();
        View root = content(story).getWindow().getDecorView();
        View buy = root.findViewById(R.id.paywall_purchase_button);
        // The default billing client refuses, so a toast appears; the default sign-in is refused
        // too, so the story stays locked.
        buy.performClick();
        settle();
        assertEquals("Purchases are not available", ShadowToast.getTextOfLatestToast());
        // A one-element array lets the lambda store the message it receives.
        String[] answer = new String[1];
        App.getAuth().signIn("ann", "pw", message -> answer[0] = message);
        settle();
        assertEquals("Sign-in failed: the user name or password is not recognised", answer[0]);
        assertTrue(App.getPaywallManager().isLocked(story));
        assertTrue(root.findViewById(R.id.paywall_container).isShown());

        // After payingStore() the same button buys the story, which unlocks it and hides the
        // paywall on the open screen.
        payingStore();
        buy.performClick();
        settle();
        assertFalse(App.getPaywallManager().isLocked(story));
        assertFalse(root.findViewById(R.id.paywall_container).isShown());
    }

    @Test
    public void subscribeFromPaywallShowsRefusalThenSubscribes() throws Exception {
        Activity activity = paywall(story("news", 0));
        // Subscribe closes the paywall and opens a product list whose second child is the monthly
        // product row.
        activity.findViewById(R.id.paywall_subscribe_button).performClick();
        assertTrue(activity.isFinishing());
        activity = next();
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView monthly = (TextView) list.getChildAt(1);
        assertEquals("Monthly: £4.99", monthly.getText().toString());
        monthly.performClick();
        settle();
        // A refused purchase writes its message into the list's third child.
        assertEquals("Purchases are not available", ((TextView) list.getChildAt(2)).getText().toString());
        payingStore();
        monthly.performClick();
        settle();
        assertTrue(activity.isFinishing());
        // A paid subscription closes the list and leaves the user authorised by the store.
        assertTrue(App.getAuth().isAuthorisedByStore());
    }

    @Test
    public void lockFollowsFreeReadsFeedPurchaseAndSignIn() throws Exception {
        PaywallManager paywall = App.getPaywallManager();
        Story open = story("news", 1), news = story("news", 0), draft = story("drafts", 0), premium = story("premium", 0);
        // After these three reads, in this order, the draft story is unlocked and the news story
        // is locked; neither the open nor the news story gets a banner fragment.
        paywall.read(open);
        paywall.read(draft);
        paywall.read(news);
        assertFalse(paywall.isLocked(draft));
        assertTrue(paywall.isLocked(news));
        assertNull(paywall.getBannerFragment(open));
        assertNull(paywall.getBannerFragment(news));
        payingStore();
        // Buying single.news unlocks the news story but not the premium one; signing in then
        // unlocks premium and gives it a banner fragment.
        App.getAuth().storePurchaseProduct(host(), "single.news", message -> { });
        assertFalse(paywall.isLocked(news));
        assertTrue(paywall.isLocked(premium));
        acceptSignIn();
        App.getAuth().signIn("ann", "pw", message -> { });
        assertFalse(paywall.isLocked(premium));
        assertNotNull(paywall.getBannerFragment(premium));
    }

    /** The news page, its bridge added. */
    private static WebView newsPage() throws Exception {
        // Builds the tab screen and waits until the legacy bridge has been added to its timeline
        // web view, so bridge calls can be made.
        Activity tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        WebView web = tabs.findViewById(R.id.timeline_webview);
        waitFor(() -> shadowOf(web).getJavascriptInterface("bridge") != null);
        return web;
    }

    @Test
    public void buyingFeedTellsItsPage() throws Exception {
        WebView web = newsPage();
        Object bridge = bridge(web);
        // issueAuthorisationStatus is called by reflection and returns a JSON string with a
        // boolean.
        Method status = bridge.getClass().getMethod("issueAuthorisationStatus");
        status.setAccessible(true);
        assertEquals("{\"issueAuthorisationStatus\": false}", status.invoke(bridge));
        payingStore();
        App.getAuth().storePurchaseProduct(host(), "single.news", message -> { });
        assertEquals("{\"issueAuthorisationStatus\": true}", status.invoke(bridge));
        // After the purchase, the page is also told to refresh that status through the script it
        // last evaluated.
        assertEquals("window.boltUpdate && window.boltUpdate(\"issueAuthorisationStatus\");", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void signingOutReloadsTimelinePage() throws Exception {
        acceptSignIn();
        App.getAuth().signIn("ann", "pw", message -> { });
        WebView web = newsPage();
        // Loading a blank page first means the reload shows up as a change of the last loaded URL.
        web.loadUrl("about:blank");
        App.getAuth().signOut();
        // idle runs the posted reload, so the last URL becomes the timeline page.
        idle();
        assertEquals(App.getBoltTimelineHtmlUrl(), shadowOf(web).getLastLoadedUrl());
    }
}
