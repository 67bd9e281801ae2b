package com.altero.pugpigbolt.catalog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.contentserver.ContentServer;

/** Shared setup: the content server with the catalog loaded, waiting, tab screen, bridge calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    ContentServer server;

    void serve() throws Exception {
        server = ContentServer.start(8421);
        App.getCatalogFeed().update();
        waitFor(() -> App.getCatalogFeed().getSynchronousState().fold(f -> true, s -> false));
    }

    @After
    public void down() {
        if (server != null) server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A server on the content server's port that accepts nothing: downloads from it hang. */
    static ServerSocket silent() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8421));
        return socket;
    }

    /** The tab screen, opened on a tab or (key DYNAMIC_TIMELINE_ID) on one feed. */
    static TabContainerActivity tabs(String key, String value) {
        Intent intent = new Intent(App.getContext(), TabContainerActivity.class).putExtra(key, value);
        return Robolectric.buildActivity(TabContainerActivity.class, intent).setup().get();
    }

    /** Calls a method of the page's pugpigBridgeService as the page would. */
    static String js(WebView view, String name, String... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("pugpigBridgeService");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        return (String) method.invoke(bridge, (Object[]) args);
    }
}
