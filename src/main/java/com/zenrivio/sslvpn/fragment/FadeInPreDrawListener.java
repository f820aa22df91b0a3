/*
 * Animates a newly added row at the next pre-draw after ConnectionAdapter.addConnection. The list
 * scrolls toward the row, the row fades in, and the rows below it start one row higher and slide
 * down into place.
 */
package com.zenrivio.sslvpn.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

class FadeInPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ConnectionAdapter adapter;
    final ViewTreeObserver observer;
    final int position;

    FadeInPreDrawListener( ConnectionAdapter adapter, ViewTreeObserver observer, int position ) {
        this.adapter = adapter;
        this.observer = observer;
        this.position = position;
    }

    public boolean onPreDraw() {
        observer.removeOnPreDrawListener( this );
        adapter.listView.smoothScrollToPosition( position );
        // The scroll is animated, so the first visible position read here still reflects the
        // current layout.
        int first = adapter.listView.getFirstVisiblePosition();
        for( int i = 0; i < adapter.listView.getChildCount(); i++ ) {
            View child = adapter.listView.getChildAt( i );
            if( first + i == position ) {
                child.setAlpha( 0f );
                child.animate().alpha( 1f ).setDuration( 500 );
            }
            if( first + i > position ) {
                // The shift is the row height plus the divider. For example, a 96 px row with a 2
                // px divider gives 98 px, the distance each following row moved down to make room.
                float moveBy = (float) child.getHeight() + adapter.listView.getDividerHeight();
                child.setTranslationY( -moveBy );
                child.animate().translationY( 0f ).setDuration( 500 );
            }
        }
        return true;
    }
}
