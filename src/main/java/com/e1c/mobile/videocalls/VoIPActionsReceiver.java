/*
 * Routes the call screen's and notifications' broadcast actions to the live call service, which
 * decides what each intent means.
 */
package com.e1c.mobile.videocalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

/**
 * Receives the decline and end actions of the call notifications and of the incoming call screen,
 * and hands them to the running VoIPService; without one they are dropped.
 */
@Keep
public class VoIPActionsReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    // The shared instance is looked up at each delivery, so an action that arrives after the
    // service has ended finds null.
    VoIPService service = VoIPService.getSharedInstance();
    if (service != null) {
      service.handleVoIPAction(intent);
    }
  }
}
