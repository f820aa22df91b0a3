/*
 * Loads the stored connection list on a background thread through the AsyncTaskLoader framework
 * and caches the last result. Every delivery goes through publishConnections, which keeps the list
 * and passes it on only while the loader is started. onStartLoading first redelivers any cached
 * list, then reloads when the content changed or nothing is cached yet. onReset stops loading and
 * drops the cache.
 */
package com.zenrivio.sslvpn.activity;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.zenrivio.sslvpn.service.ConnectionStore;

import java.util.List;

public class ConnectionListLoader extends AsyncTaskLoader {
    private static final ConnectionStore connectionStore = ConnectionStore.getInstance();
    private List connections;

    public ConnectionListLoader(Context context) {
        super(context);
    }

    public List loadConnections() {
        return connectionStore.getConnections();
    }

    public void publishConnections(List connections) {
        this.connections = connections;
        if (isStarted()) {
            super.deliverResult(connections);
        }
    }

    @Override
    public void deliverResult(Object data) {
        publishConnections((List) data);
    }

    @Override
    public Object loadInBackground() {
        return loadConnections();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        connections = null;
    }

    @Override
    protected void onStartLoading() {
        if (this.connections != null) {
            publishConnections(connections);
        }
        if (takeContentChanged() || this.connections == null) {
            forceLoad();
        }
    }
}
