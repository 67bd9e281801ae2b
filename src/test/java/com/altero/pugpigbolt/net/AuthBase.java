package com.altero.pugpigbolt.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.util.IRunnableWith2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.billing.BillingClient;
import standin.contentserver.ContentServer;
import standin.signin.SignInClient;

/** Content server, catalog loaded, and the test-only stand-ins that answer paid / accept. */
@RunWith(RobolectricTestRunner.class)
public abstract class AuthBase {
    ContentServer server;

    @Before
    public void up() throws Exception {
        server = ContentServer.start(8421);
        App.getCatalogFeed().update();
        await(() -> App.getCatalogFeed().getSynchronousState().fold(f -> true, s -> false));
    }

    @After
    public void down() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void settle() throws InterruptedException {
        int[] n = {0};
        await(() -> ++n[0] > 5);
    }

    static Story story(String feedId, int index) throws Exception {
        FeedTimeline timeline = (FeedTimeline) App.getTimelineByFeedIdSynchronously(feedId);
        timeline.downloadContent(Timeout.distantFuture, b -> { });
        await(timeline::hasLoadedContent);
        return timeline.getStories().get(index);
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity the app started last. */
    static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** The view's text when it is visible, else null. */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    static void useFreeReads() {
        App.getPaywallManager().read(new Story("{\"id\":\"x\",\"locked\":true}"));
    }

    static void acceptSignIn() {
        App.getAuth().signIn = new SignInClient() {
            @Override
            public void signIn(String user, String password, IRunnableWith2<Map<String, String>, String> onAnswer) {
                onAnswer.run(Collections.singletonMap("name", user), null);
            }
        };
    }

    static void payingStore() {
        App.getAuth().billing = new BillingClient(App.getConfig().json.optJSONObject("store").optJSONArray("products")) {
            @Override
            public void purchase(Activity activity, String productId, IRunnableWith2<Boolean, String> onAnswer) {
                onAnswer.run(true, null);
            }
        };
    }
}
