package com.altero.pugpigbolt.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestBase;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;

import org.json.JSONArray;
import org.junit.Before;

/** The content server and the catalog for each test; the tab screen, its bridges, texts on screen. */
public abstract class Base extends AppTestBase {
    @Before
    public void startServer() throws Exception {
        serve();
    }

    /** The tab screen, once its first timeline and the news feed are loaded. */
    static TabContainerActivity tabs() throws InterruptedException {
        TabContainerActivity activity = start(TabContainerActivity.class, null);
        waitFor(() -> activity.findViewById(R.id.timeline_webview) != null
                && App.getTimelineByFeedIdSynchronously("news").getJSON().contains("n3"));
        return activity;
    }

    /** The bridge the timeline page on screen talks to. */
    static PugpigBridgeService bridge(Activity activity) {
        return bridge((WebView) activity.findViewById(R.id.timeline_webview));
    }

    /** Opens the news feed's story at index from the timeline page, as a tap on it does; the intent started. */
    static Intent openStory(Activity tabs, int index) throws Exception {
        ((LegacyTimelineBridge) shadowOf((WebView) tabs.findViewById(R.id.timeline_webview)).getJavascriptInterface("bridge"))
                .viewArticle(new JSONArray(App.getTimelineByFeedIdSynchronously("news").getJSON()).get(index).toString());
        return shadowOf(tabs).getNextStartedActivity();
    }

    /** The texts of the visible text views (and buttons) under view, in order, each followed by "|". */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
