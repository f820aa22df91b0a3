/*
 * Stores saved VPN connections in connection_tbl and mirrors them in a lazily loaded, synchronized
 * set sorted by gateway name and then id. initialize must run once with a Context before
 * getInstance is usable. Reads go through the cached set. saveConnection writes the row first and,
 * for a new entry, adds the connection to the set once its database id is known. Deleting removes
 * the row and the cached entry, then posts CONNECTION_REMOVED on EventBus.
 */
package com.zenrivio.sslvpn.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.connection.ConnectionBuilder;
import com.zenrivio.sslvpn.connection.ConnectionEvent;
import com.zenrivio.sslvpn.connection.ConnectionTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ConnectionStore {

    private static ConnectionStore instance;
    /**
     * loadConnections uses this comparator for its TreeSet, so the comparator sets the cache's
     * iteration order and its duplicate rule. Two connections with the same name and id count as
     * one.
     */
    public static final Comparator connectionComparator = new ConnectionComparator();

    private final ConnectionDatabaseHelper database;
    private final EventBus eventBus;

    /**
     * Every query uses this column list. readConnection looks each value up by column name, so the
     * order here does not matter.
     */
    private final String[] columns = {
          "id",
          "name",
          "address",
          "port",
          "config_xml",
          "last_connected",
          "username"
    };

    /**
     * Loaded on the first findById, getConnections or new-connection save and kept afterwards.
     * saveConnection and deleteConnection update both the table and this set.
     */
    private Set connections = null;

    private ConnectionStore(Context context) {
        database = new ConnectionDatabaseHelper(context);
        eventBus = EventBus.getInstance();
    }

    /**
     * Rebuilds a Connection from the cursor's current row. The config_xml text becomes the target.
     * A last_connected value of zero or less leaves the date unset, and a null username is
     * skipped.
     */
    private Connection readConnection(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex("id"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        int port = cursor.getInt(cursor.getColumnIndex("port"));
        String xml = cursor.getString(cursor.getColumnIndex("config_xml"));
        Long lastConnected = cursor.getLong(cursor.getColumnIndex("last_connected"));
        String username = cursor.getString(cursor.getColumnIndex("username"));

        ConnectionBuilder builder = new ConnectionBuilder(address, port);
        builder.setId(id);
        if (xml != null) {
            ConnectionTarget target = new ConnectionTarget(xml);
            if (target != null) {
                builder.setTarget(target);
            }
        }
        if (lastConnected != null && lastConnected > 0) {
            builder.setDateMillis(lastConnected);
        }
        if (username != null) {
            builder.setUsername(username);
        }

        return builder.build();
    }

    /**
     * Throws IllegalStateException until initialize has run.
     */
    public static ConnectionStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ConnectionStore hasn't been properly initialized");
        }
        return instance;
    }

    /**
     * Only the first call creates the store; later calls return the same instance and ignore their
     * Context.
     */
    public static ConnectionStore initialize(Context context) {
        if (instance == null) {
            instance = new ConnectionStore(context);
        }
        return instance;
    }

    private Set loadConnections() {
        // Rows arrive ordered by name and id, but the TreeSet sorts them by the comparator anyway.
        // The returned wrapper locks each single call on the set.
        Set connectionSet = new TreeSet(connectionComparator);
        SQLiteDatabase db = database.getReadableDatabase();

        Cursor cursor = db.query("connection_tbl", columns, null, null, null, null, "name ASC, id ASC");
        while (cursor.moveToNext()) {
            Connection connection = readConnection(cursor);
            connectionSet.add(connection);
        }
        cursor.close();

        return Collections.synchronizedSet(connectionSet);
    }

    public Connection findById(long id) {
        // The class lock lets only one caller build the cache. The scan then locks the set so it
        // cannot change during iteration. This is a linear search that returns null when no cached
        // connection has this id.
        synchronized (ConnectionStore.class) {
            if (connections == null) {
                connections = loadConnections();
            }
        }
        synchronized (connections) {
            for (Object obj : connections) {
                Connection c = (Connection)obj;
                if (c.getId().equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * A null id inserts a new row and adds the connection to the cached set, loading it first if
     * needed. A non-null id updates the row in place. Null fields are left out of values, so an
     * update keeps the column's earlier value for them.
     */
    public Connection saveConnection(Connection connection) {
        // If we aren't passing an id, we want to create a new entry in the database.
        // Otherwise, it is an update of an existing one.
        Long id= connection.getId();
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", connection.getGatewayName());
        values.put("address", connection.getHost());
        values.put("port", connection.getPort());
        if (connection.getDate() != null) {
            values.put("last_connected", connection.getDate().getTime());
        }
        if (connection.getUsername() != null) {
            values.put("username", connection.getUsername());
        }
        if (connection.getTargetConfig() != null) {
            values.put("config_xml", connection.getTargetConfig());
        }
        // The update path writes only the table; the cached set keeps the object it already holds.
        if (id != null) {
            db.update("connection_tbl", values, "id = ?", new String[] { id.toString() });
        }
        else {
            synchronized (ConnectionStore.class) {
                if (connections == null) {
                    connections = loadConnections();
                }
            }
            // The new row id must be stored on the connection before it is added to the set,
            // because the comparator compares ids whenever names match.
            id = db.insert("connection_tbl", null, values);
            connection.setId(id.longValue());
            connections.add(connection);
        }

        return connection;
    }

    public List getConnections() {
        synchronized (ConnectionStore.class) {
            if (connections == null) {
                connections = loadConnections();
            }
        }
        // Returns a copy of the cache in comparator order. For example, gateways "A" id 3, "A" id
        // 1 and "B" id 2 come back as A/1, A/3, B/2.
        return new ArrayList(connections);
    }

    void deleteConnection(long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        db.delete("connection_tbl", "id = ?", new String[] { String.valueOf(id) });
        // findById fills the cache if needed, so connections is set before remove runs.
        synchronized (ConnectionStore.class) {
            Connection connection = findById(id);
            connections.remove(connection);
        }
        // Listeners read the deleted row's id from the "configuration_id" key.
        Bundle data = new Bundle();
        data.putLong("configuration_id", id);
        eventBus.postWithData(ConnectionEvent.CONNECTION_REMOVED, data);
    }

}
