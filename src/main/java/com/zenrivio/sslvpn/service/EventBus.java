/*
 * Broadcasts ConnectionEvent values to every Handler it has created. The event travels as its
 * ordinal in Message.what, with an optional Bundle. Each handler gets its own copy of the message,
 * delayed by the same amount. cancel removes the pending messages of one event from all handlers.
 */
package com.zenrivio.sslvpn.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenrivio.sslvpn.connection.ConnectionEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EventBus {

    private static EventBus instance = new EventBus();
    private final Set handlers;

    private EventBus() {
        handlers = Collections.synchronizedSet(new HashSet());
    }

    public static EventBus getInstance() {
        return instance;
    }

    private void dispatch(Message message, long delay) {
        synchronized (handlers) {
            // Message.obtain(message) makes a separate copy of what and data for each handler,
            // because one Message can be queued only once.
            for (Object obj : handlers) {
                ((Handler)obj).sendMessageDelayed(Message.obtain(message), delay);
            }
        }
    }

    public Handler createHandler(Handler.Callback callback) {
        // The Handler binds to the Looper of the calling thread, so its callback runs on that
        // thread. A thread without a Looper makes this throw.
        Handler handler = new Handler(callback);
        handlers.add(handler);
        return handler;
    }

    public void post(ConnectionEvent event) {
        postWithDataDelayed(event, null, 0);
    }

    public void postDelayed(ConnectionEvent event, long delay) {
        postWithDataDelayed(event, null, delay);
    }

    public void postWithData(ConnectionEvent event, Bundle data) {
        postWithDataDelayed(event, data, 0);
    }

    public void postWithDataDelayed(ConnectionEvent event, Bundle data, long delay) {
        LogService.verbose("EventBus", "Sending event: " + event + ", delay: " + delay);
        Message msg = Message.obtain();
        if (data != null) {
            msg.setData(data);
        }
        // Receivers map the ordinal back through ConnectionEvent.values(), so reordering the enum
        // changes what an already posted number means.
        msg.what = event.ordinal();
        dispatch(msg, delay);
    }

    public boolean unregister(Handler handler) {
        return handlers.remove(handler);
    }

    public void cancel(ConnectionEvent event) {
        LogService.verbose("EventBus", "Removing events: " + event);
        synchronized (handlers) {
            for (Object obj : handlers) {
                ((Handler)obj).removeMessages(event.ordinal());
            }
        }
    }
}
