/*
 * Caches the child views of one list row. ConnectionAdapter.getView finds them once and stores
 * them in the row's tag, so later bindings and the pre-draw listeners skip repeated lookups.
 */
package com.zenrivio.sslvpn.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView headerTop;
    TextView headerBottom;
    View lastConnectedGroup;
    TextView lastConnectedText;
    View endpointGroup;
    TextView endpointText;
    ImageButton menuButton;
    ImageView icon;
}
