package com.zenrivio.sslvpn.connection;

import com.zenrivio.sslvpn.service.ConfigParser;

/**
 * Model for a connection target. Provides access to the gateway config.
 */
public class ConnectionTarget {
    private GatewayConfig gateway;
    private String name;

    public ConnectionTarget(String textConfig) {
        // The name is the whole configuration text, not a name parsed from it.
        this.gateway = ConfigParser.parseConfig(textConfig);
        this.name = textConfig;
    }

    public GatewayConfig getGateway() {
        return gateway;
    }

    public String getName() {
        return name;
    }
}
