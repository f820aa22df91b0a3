/*
 * Worker-thread task that logs and moves the current connection to DISCONNECTED through
 * StateService.setConnectionState.
 */
package com.zenrivio.sslvpn.service;

class DisconnectTask implements Runnable {

    final StateService service;

    DisconnectTask(StateService service) {
        this.service = service;
    }

    @Override
    public void run() {
        LogService.info("StateService", "Closing active connection");
        service.setConnectionState(ConnectionState.DISCONNECTED);
    }
}
