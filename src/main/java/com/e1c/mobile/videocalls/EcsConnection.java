/*
 * The constructor resolves credentials once. connect opens an EcsWebSocketConnection to
 * credentials.server and arms a 10 s check, and setConnected(true) swaps that for a 4 s check.
 * scheduleTask cancels whatever was pending, so at most one timer task exists at a time. Failures
 * reach the shared VoIPService unless close has set closed. sendMessage numbers frames from
 * requestId, and onInvitationNotify tracks a single active invitation id.
 */
package com.e1c.mobile.videocalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.e1c.mobile.Utils;

import helpers.ClientHealthCheck;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signalling client for one infobase: loads its token and server from encrypted preferences, sends
 * numbered event frames over the socket and reacts to invitation messages.
 */
public final class EcsConnection {

  /**
   * Token and server for this infobase; both are non-null strings once the constructor ends, and
   * empty when loading failed.
   */
  public final ClientHealthCheck credentials;
  /**
   * Last value passed to setConnected; nothing else here writes it.
   */
  public boolean connected = false;
  /**
   * Set once by close and never cleared, so a closed connection stays silent for good.
   */
  public boolean closed = false;
  /**
   * Null until connect has parsed the server URI; close checks it for null.
   */
  public EcsWebSocketConnection socket;
  /**
   * Timer of the single pending task, or null; replaced on every scheduleTask call.
   */
  public Timer timer = null;
  /**
   * Id from the last ACTIVE notification, set back to null by a matching end.
   */
  public String invitation;
  /**
   * Next correlation id; starts at 1 and is never reset during the life of this object.
   */
  public Integer requestId = 1;

  public EcsConnection(VoIPService context, String infobaseId) {

    // Token and server start empty, so any failure during loading leaves them as empty strings,
    // never null.
    credentials = new ClientHealthCheck(8, false);
    credentials.token = "";
    credentials.server = "";
    // A null or empty infobase id skips loading altogether and keeps the empty credentials.
    if (infobaseId != null && !infobaseId.isEmpty()) {

      // Any exception here is swallowed: a missing or malformed value, a missing key, a failed
      // decryption or bad JSON all leave the empty defaults.
      try {
        SharedPreferences preferences = context.getSharedPreferences(
            "com.e1c.mobile.App", Context.MODE_PRIVATE);
        String keyBase64 = "ECS/TokenForInfobase";
        // Stored value: key version, then Base64 of the IV followed by the cipher text
        String encryptedToken = preferences.getString(keyBase64, "");
        // A value with no comma leaves parts with one element, so reading parts[1] throws and the
        // empty credentials remain.
        String[] parts = encryptedToken.split(",");
        // The version is parsed only so that a non-numeric prefix throws; its value is not used.
        Integer.parseInt(parts[0]);
        byte[] combined = Base64.decode(parts[1], Base64.DEFAULT);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore is opened with a null load parameter; it takes no stream or
        // password.
        keyStore.load(null);

        // The first 16 bytes are the IV, one AES block; the rest is cipher text. For example, 48
        // decoded bytes give a 16-byte IV and 32 bytes of cipher text. Fewer than 16 bytes makes
        // the copy throw.
        byte[] iv = new byte[16];
        System.arraycopy(combined, 0, iv, 0, 16);
        final int cipherTextLength = combined.length - iv.length;
        byte[] cipherText = new byte[cipherTextLength];
        System.arraycopy(combined, iv.length, cipherText, 0, cipherText.length);

        // The same alias names both the preference entry and the keystore key.
        SecretKey secretKey = (SecretKey) keyStore.getKey(keyBase64, null);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // CBC decryption needs the IV that was used to encrypt, which is why it is stored in front
        // of the cipher text.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        // A wrong key or corrupt data usually fails here with a padding error, which the outer
        // catch swallows.
        byte[] result = cipher.doFinal(cipherText);

        String decryptedToken = new String(result, StandardCharsets.UTF_8);
        // The plain text is a JSON array of objects with infobaseId, token and server. The first
        // matching entry wins, and entries missing a field are skipped.
        JSONArray t = new JSONArray(decryptedToken);
        for (int i = 0; i < t.length(); i++) {
          // getJSONObject sits outside the inner try, so an element that is not an object ends the
          // whole scan and leaves the defaults.
          JSONObject jobject = t.getJSONObject(i);
          try {
            String id = jobject.getString("infobaseId");
            String token = jobject.getString("token");
            String server = jobject.getString("server");
            // The id comparison is exact and case-sensitive.
            if (id.equals(infobaseId)) {
              credentials.token = token;
              credentials.server = server;
              break;
            }
          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Opens the socket to the server. Unless authentication has succeeded (setConnected(true)) 10000
   * ms later, the check reports a failure; a server that is no URI fails at once.
   */
  public final void connect() {

    try {
      // Only a syntax error fails fast here; any other unusable server is left to the socket and
      // to the timed check.
      socket = new EcsWebSocketConnection(new URI(credentials.server), this);
    } catch (URISyntaxException e) {
      // Reported with false, as a connection that was never made.
      handleCheckFailure(false);
      return;
    }
    socket.connect();
    // connect passes 0 to ConnectivityCheckTask and setConnected passes 1, so the two checks are
    // told apart by that argument.
    scheduleTask(new ConnectivityCheckTask(0, this), 10000);
  }

  /**
   * Ends the connection for good: a pending check is cancelled and later failures are not
   * reported.
   */
  public final void close() {

    // Set before the timer is cancelled and the socket closed, so a failure raised while shutting
    // down is not reported.
    closed = true;
    scheduleTask(null, 0);
    // socket is still null when connect was never called or the server URI failed to parse.
    if (socket != null) {
      socket.close();
    }
  }

  /**
   * The id of the active invitation, or null when there is none.
   */
  public final String getInvitationId() {

    return invitation;
  }

  /**
   * Sends [eventName, {correlationId}, data], leaving out data when null. Correlation ids count up
   * from 1, one per message. The socket must be assigned before the first call.
   */
  public final void sendMessage(String eventName, Map data) {

    HashMap requestInfo = new HashMap();
    // Read first and then incremented: the first frame carries "1" and requestId becomes 2.
    requestInfo.put("correlationId", requestId.toString());
    ++requestId;

    ArrayList arr = new ArrayList();
    arr.add(eventName);
    arr.add(requestInfo);
    if (data != null) {
      // The Map is added as one element, and org.json wraps it as a JSON object in the frame.
      arr.add(data);
    }

    // Example: event "x" with no data and request id 3 gives the frame
    // 42["x",{"correlationId":"3"}].
    JSONArray jsonArray = new JSONArray(arr);

    // Event frame prefix
    String frame = "42" + jsonArray.toString();
    Utils.logWithTag("VoIPLightEcsClient.sendMessage", frame);
    socket.send(frame);
  }

  /**
   * At most one task is pending. Cancelling drops the old timer along with any task not yet run,
   * and a null task only cancels. A new Timer is needed each time because a cancelled Timer cannot
   * schedule again.
   */
  public final void scheduleTask(TimerTask task, long delay) {

    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (task != null) {
      timer = new Timer();
      // The Timer runs the task once, on its own background thread, after delay milliseconds.
      timer.schedule(task, delay);
    }
  }

  /**
   * True replaces any pending task with a connectivity check in 4000 ms. False reports a failure
   * as not previously connected and leaves any pending task running.
   */
  public final synchronized void setConnected(boolean reconnect) {

    // Synchronized on this connection; the other methods are not, so only concurrent setConnected
    // calls are serialized against each other.
    connected = reconnect;
    if (reconnect) {
      TimerTask task = new ConnectivityCheckTask(1, this);
      scheduleTask(task, 4000);
    } else {
      handleCheckFailure(false);
    }
  }

  /**
   * Once closed, failures are no longer passed to the service.
   */
  public final void handleCheckFailure(boolean wasConnected) {

    if (closed) {
      return;
    }

    // The service is looked up at each failure; when none is running, the failure is dropped.
    VoIPService service = VoIPService.getSharedInstance();
    if (service != null) {
      service.handleEcsVoIPConnectionFailed(wasConnected);
    }
  }

  /**
   * ACTIVE records the invitation id. Any other type acts only when its id matches the recorded
   * one, then clears it so a repeated end is ignored. A missing field throws JSONException.
   */
  public final void onInvitationNotify(JSONObject message) throws JSONException {

    // All four fields are read before anything changes, so a malformed message throws without
    // touching the recorded invitation.
    String action = message.getString("type");
    JSONObject invitation = message.getJSONObject("invitation");
    String conferenceId = invitation.getString("conferenceId");
    String invitationId = invitation.getString("id");

    Utils.consoleLog("VoIPLightEcsClient.onInvitation", action, conferenceId);

    // A second ACTIVE replaces the recorded id, so only the latest invitation can be ended.
    if (action.equals("ACTIVE")) {
      this.invitation = invitationId;

      VoIPService service = VoIPService.getSharedInstance();
      if (service != null) {
        service.handleInvitationActive(conferenceId);
      }

    } else if (this.invitation != null && !this.invitation.isEmpty() && this.invitation.equals(invitationId)) {
      this.invitation = null;
      String reason;
      // Example: a REJECTED message carrying the recorded id reports DeclinedElsewhere, together
      // with that message's conferenceId.
      switch (action) {
        case "ACCEPTED":
          reason = "AnsweredElsewhere";
          break;
        case "REJECTED":
          reason = "DeclinedElsewhere";
          break;
        case "DISCARDED":
          reason = "Unanswered";
          break;
        case "REVOKED":
          reason = "RemoteEnded";
          break;
        // Unknown end types are reported as Failed.
        default:
          reason = "Failed";
          break;
      }

      VoIPService service = VoIPService.getSharedInstance();
      if (service != null) {
        // The conferenceId passed on is the one in this message, not the one from the ACTIVE
        // message.
        service.handleInvitationEnd(conferenceId, reason);
      }
    }
  }
}
