/*
 * Base for these dialog fragments, which share one state service, one event bus and one worker
 * thread as static fields. Each instance requires a MainActivity host, and each dialog asks for
 * the soft keyboard to be visible.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.WindowManager;

import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.service.EventBus;
import com.zenrivio.sslvpn.service.StateService;
import com.zenrivio.sslvpn.service.WorkerThread;

abstract class BaseDialogFragment extends DialogFragment {

  protected static final StateService stateService = StateService.getInstance();
  protected static final EventBus eventBus = EventBus.getInstance();
  /**
   * Created once, when the class loads, so all subclasses post their background work to the same
   * thread.
   */
  protected static final WorkerThread workerThread = new WorkerThread(
      "BaseDialogFragmentThread");

  protected MainActivity mainActivity;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (!(activity instanceof MainActivity)) {
      throw new IllegalStateException("BaseDialogFragment attached to an unsupported activity");
    }
    this.mainActivity = (MainActivity) activity;
  }
}
