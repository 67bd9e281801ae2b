package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Intent;

import standin.helpdesk.HelpDeskActivity;

/**
 * The help-desk provider: it takes no events, and opens the help desk for the settings rows'
 * commands (the row names, e.g. zendesk_helpdesk or zendesk_tickets).
 */
public class AnalyticsZendesk extends Analytics implements CommandHandler {

    @Override
    public void executeCommand(Activity activity, String command) {
        activity.startActivity(new Intent(activity, HelpDeskActivity.class).putExtra(HelpDeskActivity.EXTRA_COMMAND, command));
    }
}
