/*
 * Value object for one gateway endpoint, holding an IP address, address type, port and hostname,
 * all set only in the constructor. equals compares all four fields, where a null string matches
 * only null. hashCode folds the same fields, so equal endpoints always hash alike.
 */
package com.zenrivio.sslvpn.connection;

/**
 * Represents the endpoint information for a connection.
 */
public class ServerEndpoint {
    private String ipAddress;
    private String addressType;
    private int port;
    private String hostname;

    public ServerEndpoint(String ipAddress, String addressType, int port, String hostname) {
        this.ipAddress = ipAddress;
        this.addressType = addressType;
        this.port = port;
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ServerEndpoint other = (ServerEndpoint) obj;
        if (hostname == null) {
            if (other.hostname != null)
                return false;
        } else if (!hostname.equals(other.hostname))
            return false;
        if (ipAddress == null) {
            if (other.ipAddress != null)
                return false;
        } else if (!ipAddress.equals(other.ipAddress))
            return false;
        if (addressType == null) {
            if (other.addressType != null)
                return false;
        } else if (!addressType.equals(other.addressType))
            return false;
        if (port != other.port)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each step multiplies by 31 and adds the next field's hash, with 0 for null. For example,
        // all-null strings and port 443 give 1, then 31, 961 and 29791, and finally 29791*31+443 =
        // 923964.
        result = prime * result + ((hostname == null) ? 0 : hostname.hashCode());
        result = prime * result + ((ipAddress == null) ? 0 : ipAddress.hashCode());
        result = prime * result + ((addressType == null) ? 0 : addressType.hashCode());
        result = prime * result + port;
        return result;
    }
}
