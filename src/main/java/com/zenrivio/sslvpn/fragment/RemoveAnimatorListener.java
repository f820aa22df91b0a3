/*
 * Finishes a row removal once its fade-out animation ends.
 */
package com.zenrivio.sslvpn.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RemoveAnimatorListener extends AnimatorListenerAdapter {
    final ConnectionAdapter adapter;
    final View view;
    final int position;

    RemoveAnimatorListener( final ConnectionAdapter adapter, final View view, final int position ) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    public void onAnimationEnd( final Animator animation ) {
        // Alpha is restored before removal because the list reuses this view for other rows, which
        // would otherwise stay invisible.
        view.setAlpha( 1f );
        adapter.removeItem( position );
        // Clearing the listener stops later animations on the reused view from running the removal
        // again.
        view.animate().setListener( null );
    }
}
