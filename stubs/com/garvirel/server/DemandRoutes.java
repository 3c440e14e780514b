/*
 * Stand-in server, part of stubs/: the endpoints of ... (being written).
 */
package com.garvirel.server;

import java.util.Map;

public class DemandRoutes {

    private final Store store;

    DemandRoutes(Store store) {
        this.store = store;
    }

    public static void register(Map<String, Route> routes, Store store) {
        DemandRoutes part = new DemandRoutes(store);
        store.demands = part;
    }

    /** The title of a demand, or null when there is none with that id. */
    public String demandTitle(int id) {
        return null;
    }

    /** The user id that owns a demand, or 0. */
    public int demandOwner(int id) {
        return 0;
    }
}
