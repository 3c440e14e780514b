/*
 * Stand-in server, part of stubs/: the endpoints of ... (being written).
 */
package com.garvirel.server;

import java.util.Map;

public class TreeRoutes {

    private final Store store;

    TreeRoutes(Store store) {
        this.store = store;
    }

    public static void register(Map<String, Route> routes, Store store) {
        TreeRoutes part = new TreeRoutes(store);
        store.trees = part;
    }
}
