/*
 * Checks three app pieces on their own: the binding generated for the content fragment layout, the
 * local broadcast wrapper AppBroadcastReceiver, and Device's reports of connectivity and
 * orientation. Each test sets its input through the framework, using a themed inflater, local
 * broadcasts, or the shadow ConnectivityManager and configuration qualifiers. It then asserts what
 * the app class returns.
 */
package com.altero.pugpigbolt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppTestBase;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.databinding.FragmentContentBinding;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PartsTest extends AppTestBase {

    /** The content binding inflates its layout through the mapper and binds the id'd views. */
    @Test
    public void bindingsInflateAndBind() {
        // The context is wrapped in AppTheme so that the layout's theme attributes resolve during
        // inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(App.getContext(), R.style.AppTheme));
        FragmentContentBinding content = FragmentContentBinding.inflate(inflater);
        // The theme variable is set and the pending bindings are run before views are compared, so
        // the binding expressions have been evaluated.
        content.setTheme(App.getTheme());
        content.executePendingBindings();
        // Each field must be the same instance that findViewById returns from the root, not merely
        // an equal view.
        assertSame(content.getRoot().findViewById(R.id.webview), content.webview);
        assertSame(content.getRoot().findViewById(R.id.webview_space), content.webviewSpace);
        assertSame(content.getRoot().findViewById(R.id.advert_container), content.advertContainer);
        assertSame(content.getRoot().findViewById(R.id.paywall_container), content.paywallContainer);
        assertSame(content.getRoot().findViewById(R.id.paywall_banner_container), content.paywallBannerContainer);
        assertSame(content.getRoot().findViewById(R.id.background_image), content.backgroundImage);
        assertSame(content.getRoot().findViewById(R.id.loading_indicator), content.loadingIndicator);
    }

    /** A sent action reaches its own callback with its data (null without), and no other callback. */
    @Test
    public void broadcastReachesOnlyItsCallback() {
        Context context = App.getContext();
        List<Bundle> read = new ArrayList<>();
        List<Bundle> other = new ArrayList<>();
        // Two callbacks for different actions; the StoryMarkedRead sends below must reach only the
        // first.
        AppBroadcastReceiver.register(context, AppBroadcastReceiver.Action.StoryMarkedRead, read::add);
        AppBroadcastReceiver.register(context, AppBroadcastReceiver.Action.EditionUpdate, other::add);
        Bundle data = new Bundle();
        data.putString("url", "http://localhost/s1");
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(context), AppBroadcastReceiver.Action.StoryMarkedRead, data);
        // A send without data is delivered too, and its callback receives null.
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(context), AppBroadcastReceiver.Action.StoryMarkedRead, null);
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so nothing
        // arrives until it is idled.
        idle();
        assertEquals(2, read.size());
        assertEquals("http://localhost/s1", read.get(0).getString("url"));
        assertNull(read.get(1));
        assertTrue(other.isEmpty());
    }

    /** No network, Wi-Fi and mobile, and the orientation. */
    @Test
    public void deviceReportsConnectionAndOrientation() {
        Device device = App.getDevice();
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network maps to None and to not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Device.ConnectivityState.None, device.getConnectivityState());
        assertFalse(device.isConnected());
        // A connected Wi-Fi network maps to Wifi and counts as connected, and a connected mobile
        // network maps to Cellular.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Device.ConnectivityState.Wifi, device.getConnectivityState());
        assertTrue(device.isConnected());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Device.ConnectivityState.Cellular, device.getConnectivityState());
        // Orientation is read from the configuration, so setting the land or port qualifier
        // changes the reported state without any activity.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(Device.OrientationState.Landscape, device.getOrientationState());
        RuntimeEnvironment.setQualifiers("port");
        assertEquals(Device.OrientationState.Portrait, device.getOrientationState());
    }
}
