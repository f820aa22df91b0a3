/*
 * Runs one SslVpn connection attempt on SslVpnService's worker thread, holding the class lock so
 * two posted runs cannot overlap.
 */
package com.zenrivio.sslvpn.service;

import com.zenrivio.SslVpn;

class VpnConnectTask implements Runnable {

    final SslVpnService service;

    VpnConnectTask(SslVpnService service) {
        this.service = service;
    }

    @Override
    public void run() {

        synchronized (SslVpnService.class) {
            // A non-empty configuration takes precedence over host and port.
            if (service.config != null && !service.config.equals("")){
                service.vpn = new SslVpn(service.config);
            }
            else {
                service.vpn = new SslVpn(service.hostname, service.port);
            }
            // Builder is an inner class of VpnService, so it needs the service as its outer
            // instance.
            service.builder = service.new Builder();

            LogService.debug("SslVpnService", "SslVpn connect");
            service.vpn.connectVpn();
            LogService.debug("SslVpnService", "SslVpn loop");
            service.vpn.runEventLoop();
            LogService.debug("SslVpnService", "SslVpn loop ended");
        }
    }
}
