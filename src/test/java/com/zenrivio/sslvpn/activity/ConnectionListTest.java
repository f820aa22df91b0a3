/*
 * Stores two connections straight in the database, starts the main list and checks that rows are
 * ordered by name, how a disconnected row is drawn, and which items the options menu offers.
 */
package com.zenrivio.sslvpn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.service.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionListTest {

    @Test
    public void savedConnectionsAreListedByNameWithTheMenu() {
        // The names are inserted in reverse order, so finding the second one at position 0 proves
        // the list sorts by name rather than keeping insertion order.
        AppHost.saveConnection("Beta office", "bob", 443, "gateway.test");
        AppHost.saveConnection("Alpha office", "ann", 8443, "localhost");
        MainActivity main = AppHost.startMain(null);

        ListView list = main.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        // row builds each view straight from the adapter, so the checks do not depend on the
        // ListView having laid out children.
        View row = AppHost.row(main, 0);
        assertEquals("Alpha office", ((TextView) row.findViewById(R.id.list_header_top)).getText().toString());
        assertEquals("Not connected", ((TextView) row.findViewById(R.id.list_header_bottom)).getText().toString());
        // The expected text is derived from the last_connected value saveConnection stores;
        // changing that constant changes this expectation.
        assertEquals("2023-11-15", ((TextView) row.findViewById(R.id.list_last_connected)).getText().toString());
        // With no tunnel up the endpoint group is hidden and the icon is the not-connected
        // drawable, which getCreatedFromResId identifies by resource.
        assertEquals(View.GONE, row.findViewById(R.id.list_endpoint_group).getVisibility());
        assertEquals(R.drawable.ic_not_connected,
                shadowOf(((ImageView) row.findViewById(R.id.list_item_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Beta office", ((TextView) AppHost.row(main, 1).findViewById(R.id.list_header_top)).getText().toString());

        // Titles are compared as English strings, so this expects the default-locale resources.
        Menu menu = shadowOf(main).getOptionsMenu();
        assertEquals("Add", menu.findItem(R.id.action_menu_add).getTitle().toString());
        assertEquals("Send logs", menu.findItem(R.id.action_menu_send_logs).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.action_menu_about).getTitle().toString());
    }
}
