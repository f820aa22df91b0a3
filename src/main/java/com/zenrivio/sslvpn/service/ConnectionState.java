/*
 * Lifecycle states of a VPN connection, each with a numeric code from 1 to 9 in declaration order.
 */
package com.zenrivio.sslvpn.service;

public enum ConnectionState {
    DISCONNECTED(1),
    WAITING_RECONNECT(2),
    CONNECTING(3),
    CONNECTED(4),
    HANDSHAKING(5),
    AUTHENTICATING(6),
    RESTARTING(7),
    CONFIGURING(8),
    CONFIGURED(9);

    private int code;

    private ConnectionState(int code) {
        this.code = code;
    }

    /**
     * Linear scan over values(); unknown codes such as 0 or 10 fall back to DISCONNECTED.
     */
    public static ConnectionState fromCode(int code) {
        ConnectionState result = DISCONNECTED;
        for (ConnectionState state: values()) {
            if (state.code == code) {
                result = state;
                break;
            }
        }
        return result;
    }
}
