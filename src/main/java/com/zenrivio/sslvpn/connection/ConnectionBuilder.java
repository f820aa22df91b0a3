/*
 * Collects the fields for a Connection. build hands the builder to Connection's package-private
 * constructor, which copies every field. Host and port are fixed here; the other fields default to
 * null, and the date defaults to the builder's creation time. Each setter returns this for
 * chaining.
 */
package com.zenrivio.sslvpn.connection;

import java.util.Date;

public class ConnectionBuilder {
    final String host;
    final int port;

    ConnectionTarget target;
    Long id;
    String username;
    Date date = new Date();

    public ConnectionBuilder(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public Connection build() {
        return new Connection(this);
    }

    public ConnectionBuilder setTarget(ConnectionTarget target) {
        this.target = target;
        return this;
    }

    public ConnectionBuilder setId(Long id) {
        this.id = id;
        return this;
    }

    public ConnectionBuilder setUsername(String username) {
        this.username = username;
        return this;
    }

    /**
     * A null dateMillis is unboxed and throws NullPointerException.
     */
    public ConnectionBuilder setDateMillis(Long dateMillis) {
        this.date = new Date(dateMillis);
        return this;
    }
}
