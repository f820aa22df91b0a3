/*
 * HandlerThread that runs posted tasks one by one, in posting order.
 */
package com.zenrivio.sslvpn.service;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerThread extends HandlerThread {

    private Handler handler;

    public WorkerThread(String name) {
        super(name);
        // Must precede getLooper(), which returns null for an unstarted thread.
        start();
        handler = new Handler(getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }

}
