package com.zenrivio.sslvpn.connection;

import com.zenrivio.sslvpn.service.ConfigParser;

/**
 * Model for a connection target. Provides access to the gateway config.
 */
public class ConnectionTarget {
    private GatewayConfig gateway;
    private String config;

    public ConnectionTarget(String config) {
        this.gateway = ConfigParser.parseConfig(config);
        this.config = config;
    }

    public GatewayConfig getGateway() {
        return gateway;
    }

    public String getConfig() {
        return config;
    }
}
