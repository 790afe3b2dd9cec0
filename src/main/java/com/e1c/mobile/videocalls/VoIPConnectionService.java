/*
 * Telecom ConnectionService that builds no connections itself. For incoming and outgoing requests
 * alike it returns the one Connection held by the shared VoIPService, and on either failure
 * callback it tells that service to fail the connection. With no VoIPService instance, create
 * callbacks return null and failure callbacks do nothing. The create and destroy callbacks only
 * log around the superclass calls.
 */
package com.e1c.mobile.videocalls;

import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.Keep;

import com.e1c.mobile.Utils;

@Keep
public class VoIPConnectionService extends ConnectionService {

  @Override
  public void onCreate() {

    Utils.logDebug("VoIPConnectionService.onCreate");
    super.onCreate();
  }

  @Override
  public Connection onCreateIncomingConnection(PhoneAccountHandle handle, ConnectionRequest request) {

    Utils.logDebug("VoIPConnectionService.onCreateIncomingConnection");
    VoIPService voipService = VoIPService.getSharedInstance();
    // The handle and request are not consulted, so VoIPService must already hold its connection
    // before Telecom asks for one.
    return (voipService != null) ? voipService.getConnection() : null;
  }

  @Override
  public void onCreateIncomingConnectionFailed(PhoneAccountHandle handle, ConnectionRequest request) {

    // Unlike the outgoing path, this failure logs the request's contents.
    Utils.logWithTag("VoIPConnectionService.onCreateIncomingConnectionFailed", request.toString());
    VoIPService voipService = VoIPService.getSharedInstance();
    if (voipService != null) {
      voipService.failConnection();
    }
  }

  @Override
  public Connection onCreateOutgoingConnection(PhoneAccountHandle handle, ConnectionRequest request) {

    Utils.logDebug("VoIPConnectionService.onCreateOutgoingConnection");
    VoIPService voipService = VoIPService.getSharedInstance();
    // Returns the same object as the incoming path, so only one call at a time can be served
    // through it.
    return (voipService != null) ? voipService.getConnection() : null;
  }

  @Override
  public void onCreateOutgoingConnectionFailed(PhoneAccountHandle handle, ConnectionRequest request) {

    Utils.logDebug("VoIPConnectionService.onCreateOutgoingConnectionFailed");
    VoIPService voipService = VoIPService.getSharedInstance();
    if (voipService != null) {
      voipService.failConnection();
    }
  }

  @Override
  public void onDestroy() {

    Utils.logDebug("VoIPConnectionService.onDestroy");
    super.onDestroy();
  }
}
