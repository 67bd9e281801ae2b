package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

/**
 * A provider that carries out commands, such as the settings rows that open its screens.
 */
public interface CommandHandler {
    void executeCommand(Activity activity, String command);
}
