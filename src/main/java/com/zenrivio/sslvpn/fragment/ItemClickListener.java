/*
 * Opens the tapped connection through the host activity. It uses the row id the list passes in,
 * which for ConnectionAdapter is the connection id.
 */
package com.zenrivio.sslvpn.fragment;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ConnectionListFragment fragment;

    ItemClickListener( ConnectionListFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position, long id ) {
        fragment.mainActivity.openConnection( id );
    }
}
