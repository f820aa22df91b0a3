/*
 * Orders Connection objects by gateway name and then by id, for the sorted set that
 * ConnectionStore keeps.
 */
package com.zenrivio.sslvpn.service;

import com.zenrivio.sslvpn.connection.Connection;

import java.util.Comparator;

final class ConnectionComparator implements Comparator {

    public int compareConnections(Connection lhs, Connection rhs) {
        // A null name compares as the text "null". When names are equal the ids decide, so the ids
        // must then be non-null.
        String lhsName = lhs.getGatewayName() != null ? lhs.getGatewayName() : "null";
        String rhsName = rhs.getGatewayName() != null ? rhs.getGatewayName() : "null";
        int compare = lhsName.compareTo(rhsName);
        if (compare == 0) {
            compare = lhs.getId().compareTo(rhs.getId());
        }
        return compare;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareConnections((Connection)lhs, (Connection)rhs);
    }
}
