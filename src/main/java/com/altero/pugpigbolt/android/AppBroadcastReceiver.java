/*
 * Routes in-app broadcasts for a fixed set of actions. register builds one IntentFilter from the
 * caller's action keys, each with a shared prefix, and attaches a new receiver to
 * LocalBroadcastManager together with the action-to-callback map. sendBroadcast builds an Intent
 * with the same prefixed action and an optional Bundle. onReceive strips the prefix, turns the
 * rest back into an Action and runs the matching callback with that Bundle. Keep the returned
 * receiver and call unregister on it, which reuses the context stored at registration.
 */
package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.Map;

public class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Each constant's name is the suffix of the action string sent and filtered on, and onReceive
     * turns it back with valueOf, so renaming a constant changes which broadcasts it matches.
     */
    public enum Action {
        SecurityChecked,
        AppIsReady,
        EditionUpdate,
        StoryMarkedRead,
        SavedTimelineUpdated,
        SessionExpired,
        AuthorisationUpdated,
        ApplicationForegrounded
    }

    /**
     * Added to every enum name on send and in the filter, and stripped again on receive.
     */
    private final static String ACTION_PREFIX = "com.altero.pugpigbolt.broadcast.";
    /**
     * Extra key under which the optional payload Bundle travels.
     */
    private final static String DATA_MSG = "message";
    /**
     * register replaces this with the caller's own map reference, so later changes to that map
     * change which callbacks run.
     */
    private Map<Action, IRunnableWith<Bundle>> actions = new HashMap<>();

    /**
     * Set by register and needed by unregister to reach the same LocalBroadcastManager instance.
     */
    private Context context = null;

    /**
     * Single-action shortcut: wraps the callback in a one-entry map.
     */
    public static AppBroadcastReceiver register (Context context, Action action, IRunnableWith<Bundle> next) {
        Map<Action, IRunnableWith<Bundle>> map = new HashMap<>();
        map.put(action, next);
        return register(context, map);
    }

    /**
     * The filter is created from the first key and the remaining keys are added to it. An empty
     * map leaves it null and throws before anything is registered.
     */
    public static AppBroadcastReceiver register (Context context, Map<Action, IRunnableWith<Bundle>> actions) {
        AppBroadcastReceiver receiver = new AppBroadcastReceiver();
        receiver.context = context;
        receiver.actions = actions;

        IntentFilter filter = null;
        for (Action action : actions.keySet()) {
            if (filter == null) {
                filter = new IntentFilter(ACTION_PREFIX + action.toString());
            } else {
                filter.addAction(ACTION_PREFIX + action.toString());
            }
        }

        if (filter == null) {
            throw new RuntimeException("Must provide at least one action");
        }

        // The receiver is registered only with the local manager, so it hears only broadcasts sent
        // through LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    public void unregister () {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * With null data no extra is added, so the receiver's callback gets a null Bundle.
     */
    public static void sendBroadcast(LocalBroadcastManager manager, Action action, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + action.toString());

        if (data != null) {
            intent.putExtra(DATA_MSG, data);
        }
        // The manager returns false when no registered receiver matches the action. Both outcomes
        // are only logged and nothing is retried.
        if (manager.sendBroadcast(intent)) {
            App.getLog().d("Sent broadcast: %s", action.toString());
        } else {
            App.getLog().d("Failed to schedule broadcast: %s", action.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored.
        if (intent == null || intent.getAction() == null) return;
        // For example, the prefix followed by AppIsReady becomes AppIsReady, which is an exact
        // Action name.
        String actionName = intent.getAction().replace(ACTION_PREFIX, "");
        // valueOf throws IllegalArgumentException for a name that is not an Action constant. An
        // action that has no callback in the map gives null and is skipped.
        IRunnableWith<Bundle> runnable = actions.get(Action.valueOf(actionName));
        if (runnable != null) {
            runnable.run(intent.getBundleExtra(DATA_MSG));
        }
    }


}
