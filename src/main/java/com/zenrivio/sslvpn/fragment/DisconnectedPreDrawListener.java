/*
 * Runs the disconnected background transition on one list row at the next pre-draw, after
 * ConnectionAdapter.animateDisconnected has rebound the rows. Unlike the connected animation, it
 * leaves the icon as getView set it.
 */
package com.zenrivio.sslvpn.fragment;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenrivio.sslvpn.R;

class DisconnectedPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ConnectionAdapter adapter;
    final ViewTreeObserver observer;
    final int position;

    DisconnectedPreDrawListener( ConnectionAdapter adapter, ViewTreeObserver observer, int position ) {
        this.adapter = adapter;
        this.observer = observer;
        this.position = position;
    }

    public boolean onPreDraw() {
        observer.removeOnPreDrawListener( this );
        int first = adapter.listView.getFirstVisiblePosition();
        int offset = position - first;
        // Rows outside the visible range are skipped. The listener has already removed itself, so
        // it never tries again.
        if( offset >= 0 && offset < adapter.listView.getChildCount() ) {
            View child = adapter.listView.getChildAt( offset );
            adapter.setBackgroundKeepPadding( child, R.drawable.anim_disconnected );
            (( TransitionDrawable ) child.getBackground() ).startTransition( 500 );
        }
        return true;
    }
}
