package com.altero.pugpigbolt.ui.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Asks before signing the user out of the third-party account.
 */
public class LogOutForm {

    /** @param onDone runs after signing out (may be null) */
    public static void show(Activity activity, Runnable onDone) {
        new AlertDialog.Builder(activity)
                .setTitle(StringUtils.getNamedLocalisableString("sign_out_title"))
                .setMessage(StringUtils.getNamedLocalisableString("sign_out_message"))
                .setPositiveButton(StringUtils.getNamedLocalisableString("sign_out_confirm"), (dialog, which) -> {
                    App.getAuth().signOut();
                    if (onDone != null) onDone.run();
                })
                .setNegativeButton(StringUtils.getNamedLocalisableString("sign_out_cancel"), null)
                .show();
    }
}
