/*
 * Checks ConnectionStore through its own methods, then through raw SQL on connection_tbl. Saving
 * returns the stored Connection, and getConnections orders by tunnel name and then by id. Saving a
 * Connection that already has an id updates its row, and deleting by id removes it.
 */
package com.zenrivio.sslvpn.service;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.connection.ConnectionBuilder;
import com.zenrivio.sslvpn.connection.ConnectionTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void storeSavesUpdatesDeletesAndOrdersByNameThenId() {
        ConnectionStore store = ConnectionStore.getInstance();
        // The first save comes before anything has loaded the cached set.
        Connection b = store.saveConnection(new ConnectionBuilder("b.test", 443).setTarget(new ConnectionTarget(RulesTest.tunnel("B"))).build());
        // Even the first save must show up in getConnections without a separate load.
        assertEquals(List.of(b), store.getConnections());
        Connection a1 = store.saveConnection(new ConnectionBuilder("a.test", 443).setTarget(new ConnectionTarget(RulesTest.tunnel("A"))).build());
        Connection a2 = store.saveConnection(new ConnectionBuilder("a.test", 80).setTarget(new ConnectionTarget(RulesTest.tunnel("A"))).build());
        // a1 and a2 share the tunnel name "A", so they are ordered by id, and a1 was saved first.
        assertEquals(List.of(a1, a2, b), store.getConnections());

        a1.setUsername("ann");
        // This must update a1's row rather than insert one; the query below finds exactly two rows
        // and the new user name.
        store.saveConnection(a1);
        store.deleteConnection(b.getId());
        assertEquals(List.of(a1, a2), store.getConnections());
        try (ConnectionDatabaseHelper helper = new ConnectionDatabaseHelper(AppHost.app());
             Cursor rows = helper.getReadableDatabase().rawQuery(
                     "SELECT id, username FROM connection_tbl ORDER BY id", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals((long) a1.getId(), rows.getLong(0));
            assertEquals("ann", rows.getString(1));
            assertTrue(rows.moveToNext());
            assertFalse(rows.moveToNext());
        }
    }
}
