package com.altero.pugpigbolt.catalog;

import com.altero.pugpigbolt.AppTestBase;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import android.webkit.WebView;

/** Catalog helpers: a silent server, bridge calls. */
public abstract class Base extends AppTestBase {

    /** A server on the content server's port that accepts nothing: downloads from it hang. */
    static ServerSocket silent() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8421));
        return socket;
    }

    /** Calls a method of the page's pugpigBridgeService as the page would. */
    static String js(WebView view, String name, String... args) throws Exception {
        Object bridge = bridge(view);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        return (String) method.invoke(bridge, (Object[]) args);
    }
}
