/*
 * Holds a gateway name and a read-only snapshot of its endpoint items.
 */
package com.zenrivio.sslvpn.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Models a gateway configuration for a given name.
 */
public class GatewayConfig {
    private String name = "";
    private List items;

    public GatewayConfig(String name, List items) {
        this.name = name;
        // Copying first means later changes to the caller's list are not seen here. A null list
        // throws NullPointerException.
        this.items = Collections.unmodifiableList(new ArrayList(items));
    }

    public String getName() {
        return name;
    }

    public List getItems() {
        return items;
    }
}
