/*
 * Displays the saved connections in a list and keeps that list in step with connection events. A
 * loader delivers the initial list into a ConnectionAdapter. Between onStart and onStop the
 * fragment is registered on the event bus as a Handler.Callback, so events such as add, connect,
 * disconnect and remove are applied to the adapter by configuration id. Item clicks go to
 * ItemClickListener, and the item-menu event asks MainActivity to show its menu dialog.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.ConnectionListLoader;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.connection.ConnectionEvent;
import com.zenrivio.sslvpn.service.EventBus;
import com.zenrivio.sslvpn.service.StateService;

import java.util.Collections;
import java.util.List;

/**
 * Fragment containing the list of saved connections
 */
public class ConnectionListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Connection>>, Handler.Callback {

    private final EventBus eventBus = EventBus.getInstance();
    private final StateService stateService = StateService.getInstance();

    MainActivity mainActivity;

    private ConnectionAdapter adapter;
    /**
     * Created in onStart and unregistered in onStop, so events arrive only between those two
     * calls.
     */
    private Handler handler;

    @Override
    public boolean handleMessage(Message message) {
        // A message without this key yields 0 here, and only the cases that need an id use it.
        long id = message.getData().getLong("configuration_id");
        // message.what holds the event's ordinal, so a value outside ConnectionEvent's range would
        // throw, and listed events are the only ones acted on.
        switch (ConnectionEvent.values()[message.what]) {
            case CONNECTION_ADDED:
                adapter.addConnection(stateService.getConnection());
                break;
            case CONNECTION_CONNECTING:
                adapter.refreshConnection(id);
                break;
            case CONNECTION_CONNECTED:
                adapter.animateConnected(id);
                break;
            case CONNECTION_DISCONNECTED:
                adapter.animateDisconnected(id);
                break;
            case CONNECTION_REMOVED:
                adapter.animateRemove(id);
                break;
            case CONNECTION_RECONNECT_WAIT:
                adapter.notifyDataSetChanged();
                break;
            case SHOW_ITEM_MENU:
                mainActivity.showItemMenuDialog(id);
                break;
        }
        return false; // message is not consumed
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(getString(R.string.main_empty_text));
        setHasOptionsMenu(true);

        // Creation of the adapter
        adapter = new ConnectionAdapter(getActivity(), getListView());
        setListAdapter(adapter);
        // The list stays hidden behind the progress indicator until showConnections runs with the
        // loaded data.
        setListShown(false);

        // Loading the connections with the loader manager
        getLoaderManager().initLoader(0, null, this);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        getListView().setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof MainActivity)) {
            throw new IllegalStateException("ConnectionListFragment attached to an unsupported activity");
        }
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public Loader<List<Connection>> onCreateLoader(int i, Bundle bundle) {
        return new ConnectionListLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public void onLoadFinished(Loader<List<Connection>> loader, List<Connection> connectionList) {
        showConnections(loader, connectionList);
    }

    @Override
    public void onLoaderReset(Loader<List<Connection>> loader) {
        // On reset the adapter gets an empty list, so it no longer holds the loader's data.
        adapter.setConnections(Collections.<Connection>emptyList());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows on resume, because while the fragment was stopped no handler was
        // registered to update them.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new handler is created on each start and onStop unregisters it, so starts and stops
        // must pair.
        handler = eventBus.createHandler(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(handler);
        super.onStop();
    }

    /**
     * Called by onLoadFinished each time the loader delivers a list; it replaces the adapter's
     * contents and redraws the rows.
     */
    public void showConnections(Loader<List<Connection>> loader, List<Connection> connectionList) {
        adapter.setConnections(connectionList);
        adapter.notifyDataSetChanged();
        // Fades the list in when resumed; before that, for example when loading finishes during
        // startup, the list appears without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }
}
