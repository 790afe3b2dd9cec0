/*
 * Java side of a call bridge whose @Keep members are protected from removal or renaming by code
 * shrinking. Report and control methods log and forward to the shared VoIPService instance when
 * one exists, while the public entry points call native handlers only when App.sActivity is set.
 * callStates maps session ids to CallEvent values, and unknown ids read as CallEvent.NOT_FOUND
 * rather than null. reportCallEvent writes or removes an entry, then recomputes from all tracked
 * calls whether the activity may show over the lock screen.
 */
package com.e1c.mobile.videocalls;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.Keep;

import com.e1c.mobile.App;
import com.e1c.mobile.Utils;

import java.util.HashMap;

public class VideoCalls {

  /**
   * A session counts as tracked only while it has an entry here; reportCallEvent with a null state
   * removes it.
   */
  public static final HashMap<String, CallEvent> callStates = new HashMap<>();

  @Keep
  private static String getCallState(String callInternalId) {

    // Unknown ids yield NOT_FOUND's label instead of a null-pointer failure.
    return getCallEvent(callInternalId).label;
  }

  @Keep
  private static String[] getCalls() {

    // The empty array lets toArray allocate one sized to the key count; order follows HashMap
    // iteration and is unspecified.
    final String[] data = new String[0];
    return callStates.keySet().toArray(data);
  }

  public static CallEvent getCallEvent(String callId) {

    // Together with the null check, both a missing key and a key mapped to null come back as
    // NOT_FOUND.
    if (callStates.containsKey(callId)) {
      CallEvent call = callStates.get(callId);
      if (call != null) {
        return call;
      }
    }

    return CallEvent.NOT_FOUND;
  }

  public static void acceptCall(String sessionId) {

    // This and the next three entry points do nothing when no activity is attached, so a native
    // handler runs only while App.sActivity is set.
    if (App.sActivity != null) {
      onAnswerCall(sessionId);
    }
  }

  public static void releaseCall(String sessionId) {

    if (App.sActivity != null) {
      onEndCall(sessionId);
    }
  }

  public static void startCall(String sessionId) {

    if (App.sActivity != null) {
      onStartCall(sessionId);
    }
  }

  public static void activateInfobase(String sessionId) {

    if (App.sActivity != null) {
      onTryConnectEcs(sessionId);
    }
  }

  @Keep
  public static void processAnswerIntent(Intent intent) {

    VoIPService voipService = VoIPService.getSharedInstance();
    if (voipService != null) {
      voipService.processAnswerIntent(intent);
    }
  }

  @Keep
  private static void reportCallConnected(String sessionId) {

    Utils.logWithTag("VideoCalls.reportCallConnected", sessionId);
    VoIPService service = VoIPService.getSharedInstance();
    if (service != null) {
      service.reportCallConnected(sessionId);
    }
  }

  @Keep
  private static void reportCallConnectingStarted(String sessionId) {

    Utils.logWithTag("VideoCalls.reportCallConnectingStarted", sessionId);
    VoIPService service = VoIPService.getSharedInstance();
    if (service != null) {
      service.reportCallConnectingStarted(sessionId);
    }
  }

  @Keep
  private static void reportIncomingCallAnswer(String sessionId) {

    Utils.logWithTag("VideoCalls.reportIncomingCallAnswer", sessionId);

    CallEvent callState = getCallEvent(sessionId);
    // The answer is applied only from INCOMING_REPORTED; a session already CALL_IN_PROGRESS, or
    // NOT_FOUND, is left as it is.
    if (callState == CallEvent.INCOMING_REPORTED) {
      CallEvent callEvent = CallEvent.CALL_IN_PROGRESS;
      reportCallEvent(sessionId, callEvent);
    }
  }

  @Keep
  private static void reportIncomingCallDecline(String sessionId) {

    Utils.logWithTag("VideoCalls.reportIncomingCallDecline", sessionId);
    CallEvent state = getCallEvent(sessionId);
    // Only a call whose decline was pressed is dropped; the null state removes it from callStates.
    if (state == CallEvent.INCOMING_DECLINE_PRESSED) {
      reportCallEvent(sessionId, null);
    }
  }

  @Keep
  private static void reportNewIncomingCall(String sessionId, String userName) {

    Utils.consoleLog("VideoCalls.reportNewIncomingCall", sessionId, userName);
    // Runs even when App.sActivity is null, passing that null on to VoIPService.
    VoIPService.reportNewIncomingCall(App.sActivity, sessionId, userName);
  }

  @Keep
  private static void setAudioState(boolean isSpeaker) {

    VoIPService service = VoIPService.getSharedInstance();
    if (service != null) {
      service.setAudioState(isSpeaker);
    }
  }

  public static void reportCallEvent(String sessionId, CallEvent newState) {

    // A null state means the call is removed; any other state replaces the previous one for that
    // session.
    Utils.consoleLog("VideoCalls setCallState", sessionId, newState == null ? "NULL" : newState.label);
    HashMap<String, CallEvent> states = callStates;
    if (newState != null) {
      states.put(sessionId, newState);
    } else {
      states.remove(sessionId);
    }
    // The flag is derived from every tracked call, not only this one: removing one call while
    // another is still CALL_IN_PROGRESS keeps it true, and it is false only when no entry holds
    // INCOMING_ANSWER_PRESSED, CALL_IN_PROGRESS or INCOMING_REPORTED.
    if (App.sActivity != null) {
      boolean showWhenLocked = false;
      for (HashMap.Entry<String, CallEvent> entry : states.entrySet()) {
        // An entry reaches the assignment below only for those three states; every other state
        // hits continue and the loop moves on.
        if (!entry.getValue().equals(CallEvent.INCOMING_ANSWER_PRESSED)) {
          if (entry.getValue().equals(CallEvent.CALL_IN_PROGRESS)) {
          } else if (!entry.getValue().equals(CallEvent.INCOMING_REPORTED)) {
            continue;
          }
        }

        showWhenLocked = true;
        break;
      }

      Utils.logWithTag("SET SHOW WHEN LOCK", showWhenLocked ? "TRUE" : "FALSE");
      // setShowWhenLocked exists only from API 27 (O_MR1); on older devices the flag is logged but
      // not applied.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        App.sActivity.setShowWhenLocked(showWhenLocked);
      }
    }
  }

  @Keep
  private static void setMicroEnabled(String sessionId, boolean enabled) {

    onMicroEnabled(sessionId, enabled);
  }

  @Keep
  private static void startOutgoingCall(String sessionId, String userName) {

    Utils.consoleLog("VideoCalls.startOutgoingCall", sessionId, userName);
    // Like reportNewIncomingCall, this runs without checking App.sActivity.
    VoIPService.startOutgoingCall(App.sActivity, sessionId, userName);
  }

  @Keep
  private static void updateCallerInfo(String sessionId, String userName) {

    Utils.consoleLog("VideoCalls.updateCallerInfo", sessionId, userName);
    VoIPService service = VoIPService.getSharedInstance();
    if (service != null) {
      service.updateCallerInfo(sessionId, userName);
    }
  }

  @Keep
  private static void endCall(String sessionId, String userName) {

    Utils.consoleLog("VideoCalls.endCall", sessionId, userName);
    // A static call, so unlike the other forwards it does not depend on a shared VoIPService
    // instance.
    VoIPService.endCall(sessionId, userName);
  }

  /**
   * These handlers are implemented in native code; setMicroEnabled reaches onMicroEnabled with no
   * activity check, while the other four are called only through guarded public methods.
   */
  private static native void onAnswerCall(String sessionId);

  private static native void onEndCall(String sessionId);

  private static native void onMicroEnabled(String sessionId, boolean enabled);

  private static native void onStartCall(String sessionId);

  private static native void onTryConnectEcs(String sessionId);
}
