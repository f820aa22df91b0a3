/*
 * Plays the one-shot "connected" animation on one list row at the next pre-draw, after
 * ConnectionAdapter.animateConnected has rebound the rows. It maps the adapter position to a child
 * view, then swaps in a transition background and an animated icon and starts both.
 */
package com.zenrivio.sslvpn.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenrivio.sslvpn.R;

class ConnectedPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ConnectionAdapter adapter;
    final ViewTreeObserver observer;
    final int position;

    ConnectedPreDrawListener( ConnectionAdapter adapter, ViewTreeObserver observer, int position ) {
        this.adapter = adapter;
        this.observer = observer;
        this.position = position;
    }

    public boolean onPreDraw() {
        // The listener removes itself first so the animation runs once for each registration.
        // Returning true lets the frame draw.
        observer.removeOnPreDrawListener( this );
        int first = adapter.listView.getFirstVisiblePosition();
        int offset = position - first;
        // A row scrolled off screen has no child, so nothing happens. For example, first visible
        // position 3 and position 5 give child index 2.
        if( offset >= 0 && offset < adapter.listView.getChildCount() ) {
            View child = adapter.listView.getChildAt( offset );
            adapter.setBackgroundKeepPadding( child, R.drawable.anim_connected );
            (( TransitionDrawable ) child.getBackground() ).startTransition( 500 );
            // The tag holds the ViewHolder that ConnectionAdapter.getView stored, so this child
            // must be a row that the adapter has bound.
            ViewHolder holder = (ViewHolder) child.getTag();
            holder.icon.setImageResource( R.drawable.ic_anim_connected );
            ( (AnimationDrawable) holder.icon.getDrawable() ).start();
        }
        return true;
    }
}
