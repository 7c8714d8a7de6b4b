package com.neusoft.gopaylz.base.utils;

import com.squareup.otto.Bus;

/**
 * The app's one event bus (Otto).
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
