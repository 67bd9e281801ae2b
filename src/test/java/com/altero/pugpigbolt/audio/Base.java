package com.altero.pugpigbolt.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.contentserver.ContentServer;

/** Starts the content server and the catalog for each test; helpers to wait and to find texts. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    private ContentServer server;

    @Before
    public void startServer() {
        server = ContentServer.start(8421);
        App.getCatalogFeed().update();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The tab screen, once its first timeline and the news feed are loaded. */
    static TabContainerActivity tabs() throws InterruptedException {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.timeline_webview) != null
                && App.getTimelineByFeedIdSynchronously("news").getJSON().contains("n3"));
        return activity;
    }

    /** The bridge the timeline page on screen talks to. */
    static PugpigBridgeService bridge(Activity activity) {
        return (PugpigBridgeService) shadowOf((WebView) activity.findViewById(R.id.timeline_webview)).getJavascriptInterface("pugpigBridgeService");
    }

    /** Opens the news feed's story at index from the timeline page, as a tap on it does; the intent started. */
    static Intent openStory(Activity tabs, int index) throws Exception {
        ((LegacyTimelineBridge) shadowOf((WebView) tabs.findViewById(R.id.timeline_webview)).getJavascriptInterface("bridge"))
                .viewArticle(new JSONArray(App.getTimelineByFeedIdSynchronously("news").getJSON()).get(index).toString());
        return shadowOf(tabs).getNextStartedActivity();
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views (and buttons) under view, in order, each followed by "|". */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** The first text view under view with that text, or null. */
    static TextView text(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
