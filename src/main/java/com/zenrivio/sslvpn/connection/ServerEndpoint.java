package com.zenrivio.sslvpn.connection;

/**
 * Represents the endpoint information for a connection.
 */
public class ServerEndpoint {
    private String name;
    private String host;
    private int port;
    private String realm;

    public ServerEndpoint(String name, String host, int port, String realm) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.realm = realm;
    }

    public int getPort() {
        return port;
    }

    public String getRealm() {
        return realm;
    }

    /**
     * Null fields are equal only to null fields. All four fields must match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ServerEndpoint other = (ServerEndpoint) obj;
        if (realm == null) {
            if (other.realm != null)
                return false;
        } else if (!realm.equals(other.realm))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (host == null) {
            if (other.host != null)
                return false;
        } else if (!host.equals(other.host))
            return false;
        if (port != other.port)
            return false;
        return true;
    }

    /**
     * Consistent with equals over the same four fields. With all strings null and port 443:
     * ((31·31)·31)·31 + 443 = 923964.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((realm == null) ? 0 : realm.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((host == null) ? 0 : host.hashCode());
        result = prime * result + port;
        return result;
    }
}
