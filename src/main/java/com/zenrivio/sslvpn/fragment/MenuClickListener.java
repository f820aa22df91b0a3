/*
 * Reacts to a row's menu button by posting a SHOW_ITEM_MENU event on the shared event bus, rather
 * than opening the menu itself. The event carries the bound connection's id under
 * "configuration_id".
 */
package com.zenrivio.sslvpn.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.connection.ConnectionEvent;

final class MenuClickListener implements View.OnClickListener {
    final ConnectionAdapter adapter;
    final Connection connection;

    MenuClickListener( ConnectionAdapter adapter, Connection connection ) {
        this.adapter = adapter;
        this.connection = connection;
    }

    public void onClick( View v ) {
        Bundle data = new Bundle();
        data.putLong( "configuration_id", connection.getId() );
        ConnectionAdapter.eventBus.postWithData( ConnectionEvent.SHOW_ITEM_MENU, data );
    }
}
