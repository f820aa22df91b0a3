/*
 * Runs on the UI thread after a failed host lookup and marks the address field with the resolve
 * error, leaving the dialog open for correction.
 */
package com.zenrivio.sslvpn.fragment;

import com.zenrivio.sslvpn.R;

class ResolveErrorRunnable implements Runnable {

  final HostResolveTask task;

  ResolveErrorRunnable(HostResolveTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.clickListener.listener.addressInput
        .setError(task.clickListener.listener.fragment.getString(
            R.string.add_address_resolve_error));
  }
}
