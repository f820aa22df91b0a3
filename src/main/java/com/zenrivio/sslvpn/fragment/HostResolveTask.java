/*
 * Runs on the worker thread to check that the entered host resolves. On failure it posts
 * ResolveErrorRunnable to the UI thread and stops. Otherwise it builds a connection from the host
 * and port, passes it to the main activity to connect, and dismisses the add dialog.
 */
package com.zenrivio.sslvpn.fragment;

import com.zenrivio.sslvpn.connection.ConnectionBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;

class HostResolveTask implements Runnable {

  final AddConnectionClickListener clickListener;
  final String address;
  final int port;

  HostResolveTask(AddConnectionClickListener clickListener, String address, int port) {
    this.clickListener = clickListener;
    this.address = address;
    this.port = port;
  }

  @Override
  public void run() {
    try {
      // Only the lookup's success matters, and the connection keeps the host as typed.
      InetAddress.getByName(address);
    } catch (UnknownHostException e) {
      clickListener.listener.fragment.mainActivity.runOnUiThread(new ResolveErrorRunnable(this));
      return;
    }

    ConnectionBuilder builder = new ConnectionBuilder(address, port);
    clickListener.listener.fragment.mainActivity.prepareAndConnect(builder.build());
    clickListener.listener.fragment.dialog.dismiss();
  }
}
