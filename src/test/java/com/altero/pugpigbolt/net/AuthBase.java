/*
 * Shared base for the auth and paywall tests. It starts the content server before each test and
 * offers helpers: load a feed's story, make a host activity, read text that is visible, use up the
 * free reads, and swap the auth object's sign-in and billing clients for ones that always accept.
 * The swapped clients are stored in fields of App.getAuth(), so once set they last for the rest of
 * the test.
 */
package com.altero.pugpigbolt.net;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestBase;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.util.IRunnableWith2;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Map;

import standin.billing.BillingClient;
import standin.signin.SignInClient;

/** Content server, catalog loaded, and the test-only stand-ins that answer paid / accept. */
public abstract class AuthBase extends AppTestBase {
    @Before
    public void up() throws Exception {
        serve();
    }

    /**
     * Loads the feed's timeline synchronously, starts a download with no deadline and blocks until
     * content has loaded before indexing its stories; an index past the end throws.
     */
    static Story story(String feedId, int index) throws Exception {
        FeedTimeline timeline = (FeedTimeline) App.getTimelineByFeedIdSynchronously(feedId);
        timeline.downloadContent(Timeout.distantFuture, b -> { });
        waitFor(timeline::hasLoadedContent);
        return timeline.getStories().get(index);
    }

    /**
     * A blank, set-up activity for calls that need an activity to start from.
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The view's text when it is visible, else null. */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // isShown is false when the view or any of its ancestors is hidden, so null means not
        // visible at any level.
        return view.isShown() ? view.getText().toString() : null;
    }

    static void useFreeReads() {
        // Reading a locked story built from JSON counts against the free-read allowance, which is
        // how tests reach the locked state.
        App.getPaywallManager().read(new Story("{\"id\":\"x\",\"locked\":true}"));
    }

    static void acceptSignIn() {
        App.getAuth().signIn = new SignInClient() {
            @Override
            public void signIn(String user, String password, IRunnableWith2<Map<String, String>, String> onAnswer) {
                // Answers at once with a name map holding the given user and a null error message.
                onAnswer.run(Collections.singletonMap("name", user), null);
            }
        };
    }

    static void payingStore() {
        // Products come from the config's store.products list, so ids and prices match the config;
        // purchase always reports success with no message.
        App.getAuth().billing = new BillingClient(App.getConfig().json.optJSONObject("store").optJSONArray("products")) {
            @Override
            public void purchase(Activity activity, String productId, IRunnableWith2<Boolean, String> onAnswer) {
                onAnswer.run(true, null);
            }
        };
    }
}
