/*
 * After a row is removed, this shifts each visible row at or after that position down by one row
 * height at the next pre-draw. It then animates each one back to zero, so the rows seem to slide
 * up into the gap.
 */
package com.zenrivio.sslvpn.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

class SlideInPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ConnectionAdapter adapter;
    final ViewTreeObserver observer;
    final int position;

    SlideInPreDrawListener( ConnectionAdapter adapter, ViewTreeObserver observer, int position ) {
        this.adapter = adapter;
        this.observer = observer;
        this.position = position;
    }

    public boolean onPreDraw() {
        observer.removeOnPreDrawListener( this );
        int first = adapter.listView.getFirstVisiblePosition();
        for( int i = 0; i < adapter.listView.getChildCount(); i++ ) {
            View child = adapter.listView.getChildAt( i );
            if( first + i >= position ) {
                // For example, a 96 px row with a 2 px divider starts 98 px lower, where it sat
                // before the removal.
                float moveBy = (float) child.getHeight() + adapter.listView.getDividerHeight();
                child.setTranslationY( moveBy );
                child.animate().translationY( 0f ).setDuration( 500 );
            }
        }
        return true;
    }
}
