package com.altero.pugpigbolt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.contentserver.ContentServer;

/** Shared test helpers: the content server with the catalog loaded, waiting, starting activities, finding views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ContentServer server;

    /** Starts the content server and waits for the catalog to load from it. */
    protected void serve() throws Exception {
        server = ContentServer.start(8421);
        App.getCatalogFeed().update();
        waitFor(() -> App.getCatalogFeed().getSynchronousState().fold(f -> !f.isEmpty(), s -> false));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
        idle();
    }

    /** Lets the app work a little (about 300 ms). */
    protected static void settle() throws InterruptedException {
        int[] n = {0};
        waitFor(() -> ++n[0] > 5);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity the app started last, started in turn. */
    protected static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Activity activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            settle();
            return activity;
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The tab screen, opened on a tab or (key DYNAMIC_TIMELINE_ID) on one feed. */
    protected static TabContainerActivity tabs(String key, String value) {
        return start(TabContainerActivity.class, new Intent(App.getContext(), TabContainerActivity.class).putExtra(key, value));
    }

    protected static TabContainerActivity tabs(String tab) {
        return tabs(TabContainerActivity.STATE_SELECTED_TAB_NAME, tab);
    }

    /** The bridge the page in this web view talks to. */
    protected static PugpigBridgeService bridge(WebView view) {
        return (PugpigBridgeService) shadowOf(view).getJavascriptInterface("pugpigBridgeService");
    }

    /** The first text view under view with that text, or null. */
    protected static TextView withText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
