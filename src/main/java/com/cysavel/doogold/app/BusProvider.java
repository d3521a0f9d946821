package com.cysavel.doogold.app;

import com.squareup.otto.Bus;

/**
 * The app's single Otto bus. Screens post to it from the main thread, which Otto's default bus
 * requires.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
