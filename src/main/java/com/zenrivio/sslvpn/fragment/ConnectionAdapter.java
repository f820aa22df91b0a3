/*
 * Backs the connection list. It binds each Connection to a recycled row and shows that row's
 * status from the shared StateService. It also runs row animations when connections are added,
 * removed, connected or disconnected. Each change edits the list, calls notifyDataSetChanged, and
 * then registers a one-shot pre-draw listener. That listener runs after the list has laid out the
 * new data and finds a row's view as position minus the first visible position. Removal happens in
 * two phases: animateRemove fades the row, and RemoveAnimatorListener calls removeItem when the
 * fade ends.
 */
package com.zenrivio.sslvpn.fragment;

import android.animation.AnimatorInflater;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.service.ConnectionStore;
import com.zenrivio.sslvpn.service.EventBus;
import com.zenrivio.sslvpn.service.StateService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionAdapter extends BaseAdapter {
    private static final StateService stateService = StateService.getInstance();
    static final EventBus eventBus = EventBus.getInstance();
    /**
     * The pre-draw and animator listeners in this package read this to find row views by adapter
     * position.
     */
    final ListView listView;
    private final Activity activity;
    /**
     * The initial empty list cannot be modified, so setConnections must supply a modifiable list
     * before addConnection or removeItem run.
     */
    private List connections = Collections.emptyList();
    /**
     * Holds the running "connecting" colour animators, keyed by row view. getView ends a view's
     * animator before it rebinds that view to another position.
     */
    private Map animators = new HashMap();

    ConnectionAdapter( Activity activity, ListView listView ) {
        this.activity = activity;
        this.listView = listView;
    }

    // setBackgroundResource resets the padding, so it is restored afterwards
    final void setBackgroundKeepPadding( View view, int drawableId ) {
        int paddingTop = view.getPaddingTop();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        view.setBackgroundResource( drawableId );
        view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
    }

    /**
     * Removes the entry and rebinds the list. On the next pre-draw, each row at or after the
     * position starts one row lower and slides up, which closes the gap.
     */
    void removeItem( final int position ) {
        connections.remove( position );
        notifyDataSetChanged();
        ViewTreeObserver observer = listView.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener listener = new SlideInPreDrawListener( this, observer, position );
        observer.addOnPreDrawListener( listener );
    }

    /**
     * Scans the list linearly, comparing each connection's id with the argument. It returns -1
     * when the id is absent, and every caller checks for that.
     */
    private int findPositionById( long id ) {
        for( int i = 0; i < connections.size(); i++ ) {
            Connection connection = (Connection) connections.get( i );
            if( connection.getId().equals( id ) ) {
                return i;
            }
        }
        return -1;
    }

    public Connection getConnection( int position ) {
        // An out-of-range position yields null instead of throwing. getItemId turns that null into
        // -1, and getView returns the row unbound.
        return ( position >= 0 && position < connections.size() ) ? (Connection) connections.get( position ) : null;
    }

    public void animateRemove( long id ) {
        int position = findPositionById( id );
        if( position != -1 ) {
            // The offset is negative or too large when the row is not on screen. In that case
            // getChildAt returns null. For example, position 10 with first visible position 2 and
            // five children gives offset 8.
            int offset = position - listView.getFirstVisiblePosition();
            View view = listView.getChildAt( offset );
            // A row off screen has no view to fade, so it is removed at once.
            if( view == null ) {
                removeItem( position );
                return;
            }
            // When the last item is visible and the row is not the first, the list scrolls back by
            // one row height over the same 500 ms as the fade.
            if( listView.getLastVisiblePosition() == getCount() - 1 && position > 0 ) {
                listView.smoothScrollBy( -view.getHeight(), 500 );
            }
            // The position found here is handed to the listener, which removes the item only once
            // the alpha reaches 0.
            view.animate().alpha( 0f ).setDuration( 500 ).setListener( new RemoveAnimatorListener( this, view, position ) );
        }
    }

    public void addConnection( Connection newConnection ) {
        // After sorting, the new item's position is unknown, so it is looked up again by id. The
        // fade-in then targets wherever the comparator placed it.
        connections.add( newConnection );
        Collections.sort( connections, ConnectionStore.connectionComparator );
        int position = findPositionById( newConnection.getId() );
        if( position != -1 ) {
            notifyDataSetChanged();
            ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnPreDrawListener( new FadeInPreDrawListener( this, observer, position ) );
        }
    }

    public void setConnections( List connections ) {
        this.connections = connections;
    }

    public void refreshConnection( long id ) {
        notifyDataSetChanged();
    }

    public void animateConnected( long id ) {
        // The list is rebound first so getView shows the new state. The pre-draw listener then
        // lays the transition and icon animation over that row.
        notifyDataSetChanged();
        int position = findPositionById( id );
        if( position != -1 ) {
            ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnPreDrawListener( new ConnectedPreDrawListener( this, observer, position ) );
        }
    }

    public void animateDisconnected( long id ) {
        // Works like animateConnected, but its listener changes only the background.
        notifyDataSetChanged();
        int position = findPositionById( id );
        if( position != -1 ) {
            ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnPreDrawListener( new DisconnectedPreDrawListener( this, observer, position ) );
        }
    }

    public int getCount() {
        return connections.size();
    }

    public Object getItem( int position ) {
        return getConnection( position );
    }

    public long getItemId( int position ) {
        Connection connection = getConnection( position );
        return ( connection != null ) ? connection.getId().longValue() : -1;
    }

    /**
     * Ids are the connections' own ids, so a row keeps its id when other rows are added or
     * removed.
     */
    public boolean hasStableIds() {
        return true;
    }

    public View getView( int position, View recycledView, ViewGroup parent ) {
        View view = (recycledView != null) ? recycledView : activity.getLayoutInflater().inflate( R.layout.list_main, null );
        // A recycled view may still run a colour animator from its previous binding. Ending it
        // stops the animator from recolouring a row that now shows another connection.
        ObjectAnimator animator = (ObjectAnimator) animators.get( view );
        if( animator != null ) {
            animator.end();
            animators.remove( view );
        }

        // The holder is built once for each inflated view and kept in its tag. Later bindings then
        // skip the findViewById calls.
        ViewHolder holder = (ViewHolder) view.getTag();
        if( holder == null ) {
            holder = new ViewHolder();
            holder.headerTop = (TextView) view.findViewById( R.id.list_header_top );
            holder.headerBottom = (TextView) view.findViewById( R.id.list_header_bottom );
            holder.lastConnectedGroup = view.findViewById( R.id.list_last_connected_group );
            holder.lastConnectedText = (TextView) view.findViewById( R.id.list_last_connected );
            holder.endpointGroup = view.findViewById( R.id.list_endpoint_group );
            holder.endpointText = (TextView) view.findViewById( R.id.list_endpoint );
            holder.menuButton = (ImageButton) view.findViewById( R.id.list_menu_button );
            holder.icon = (ImageView) view.findViewById( R.id.list_item_image );
            view.setTag( holder );
        }

        Connection connection = getConnection( position );
        if( connection != null ) {
            // Every field is first reset to the not-connected look, because a recycled view may
            // still show another connection's state. The state switch below only overrides these
            // defaults.
            holder.headerTop.setText( connection.getGatewayName() );
            holder.lastConnectedGroup.setVisibility( View.VISIBLE );
            holder.lastConnectedText.setText( DateFormat.format( "yyyy-MM-dd", connection.getDate() ) );
            holder.endpointGroup.setVisibility( View.GONE );
            // A certificate validation error takes priority over a warning, and a warning takes
            // priority over plain "not connected". Only the error text is marked selected.
            if( connection.hasCertificateValidationError() ) {
                holder.headerBottom.setText( connection.getErrorMessageId() );
                holder.headerBottom.setSelected( true );
            }
            else if( connection.hasCertificateWarning() ) {
                holder.headerBottom.setText( R.string.connection_failed );
            }
            else {
                holder.headerBottom.setText( R.string.not_connected );
            }
            holder.icon.setImageResource( R.drawable.ic_not_connected );
            view.setBackgroundColor( activity.getResources().getColor( R.color.not_connected ) );
            // Only the connection that equals the StateService's current connection gets a
            // state-specific look.
            if( connection != null && connection.equals( stateService.getConnection() ) ) {
                // CONNECTED is still shown as "connecting", together with the earlier phases. Only
                // CONFIGURED shows the connected look and the remote IP. States not listed here
                // keep the defaults.
                switch( stateService.getConnectionState() ) {
                    case CONNECTING:
                    case HANDSHAKING:
                    case AUTHENTICATING:
                    case CONFIGURING:
                    case CONNECTED:
                        holder.headerBottom.setText( R.string.connecting );
                        animator = (ObjectAnimator) AnimatorInflater.loadAnimator( activity, R.animator.connecting );
                        animator.setTarget( view );
                        animator.setEvaluator( new ArgbEvaluator() );
                        animator.start();
                        // The animator is stored so that the next getView for this view can end
                        // it.
                        animators.put( view, animator );
                        holder.icon.setImageResource( R.drawable.ic_anim_connecting );
                        ( (AnimationDrawable) holder.icon.getDrawable() ).start();
                        break;
                    case CONFIGURED:
                        holder.headerBottom.setText( R.string.connected );
                        holder.endpointText.setText( stateService.getRemoteIp() );
                        holder.lastConnectedGroup.setVisibility( View.GONE );
                        holder.endpointGroup.setVisibility( View.VISIBLE );
                        holder.icon.setImageResource( R.drawable.ic_connected );
                        view.setBackgroundColor( activity.getResources().getColor( R.color.connected ) );
                        break;
                    case WAITING_RECONNECT:
                        holder.headerBottom.setText( R.string.waiting_reconnect );
                        holder.icon.setImageResource( R.drawable.ic_not_connected );
                        view.setBackgroundColor( activity.getResources().getColor( R.color.connecting ) );
                        break;
                }
            }
            // A new listener is made on each bind, so the button always refers to the connection
            // currently shown in the row.
            holder.menuButton.setOnClickListener( new MenuClickListener( this, connection ) );
        }
        return view;
    }

}
