/*
 * Answers questions about the device's current network, data-saver setting, orientation and
 * screen, using a Context held for the object's lifetime. Every query reads system services or
 * resources afresh, except density, which is read once and cached. The network queries look only
 * at ConnectivityManager's active network. They fall back to None or false when the service or the
 * active network is missing.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class Device {

    /**
     * Unknown covers an active network that is neither Wi-Fi nor mobile.
     */
    public enum ConnectivityState {
        Unknown, None, Wifi, Cellular
    }

    public enum OrientationState {
        Unknown, Portrait, Landscape
    }

    private final Context context;
    /**
     * 0f means "not read yet" to density().
     */
    private float density = 0f;

    public Device(Context context) {
        this.context = context;
    }

    /**
     * Reports the type of the active network without checking whether it is connected; isConnected
     * covers that.
     */
    public ConnectivityState getConnectivityState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork == null) {
            return ConnectivityState.None;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityState.Wifi;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectivityState.Cellular;
        } else {
            return ConnectivityState.Unknown;
        }
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        // All three conditions must hold, so a null, unavailable or still-connecting network gives
        // false.
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }

    /**
     * Restrict-background status exists only from API 24, so older devices, or a missing service,
     * report false. Only the ENABLED status counts as active; the whitelisted and disabled
     * statuses both give false.
     */
    public boolean isDataSaverActive() {
        boolean isActive = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                isActive = cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
            }
        }
        return isActive;
    }
    
    /**
     * Both undefined and square map to Unknown, as does any value the switch does not list.
     */
    public OrientationState getOrientationState() {
        switch(context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                return OrientationState.Unknown;
            case Configuration.ORIENTATION_LANDSCAPE:
                return OrientationState.Landscape;
            case Configuration.ORIENTATION_PORTRAIT:
                return OrientationState.Portrait;
            case Configuration.ORIENTATION_SQUARE:
                return OrientationState.Unknown;
        }
        return OrientationState.Unknown;
    }
    
    /**
     * Raw pixels, read on each call, so the value follows the current display metrics.
     */
    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Read once and reused. For example, a density of 2.0 means 1 dp is 2 px. Because a real
     * density is never 0, later display changes are not picked up.
     */
    public float density() {
        if (density == 0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

}
