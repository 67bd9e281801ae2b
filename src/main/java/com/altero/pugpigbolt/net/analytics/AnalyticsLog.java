package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.App;

import java.util.Arrays;

/**
 * Writes each event to the app's log as "Analytics: <event> [<args>]". Scrolls are left out: they
 * come with every scroll step.
 */
public class AnalyticsLog extends Analytics {

    @Override
    protected void track(String event, Object... args) {
        if (!"didScroll".equals(event)) App.getLog().i("Analytics: %s %s", event, Arrays.toString(args));
    }
}
