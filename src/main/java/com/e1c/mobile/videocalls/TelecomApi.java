/*
 * Static helpers that each wrap a single Android call: permission checks and requests, AudioTrack,
 * DisconnectCause, PhoneAccount and StaticLayout builders, and the address and caller-name setters
 * of a VoIPConnection. None of them checks the SDK level, although several wrapped APIs exist only
 * on newer platform versions, so callers must do any version gating.
 */
package com.e1c.mobile.videocalls;

import android.app.Activity;
import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import android.net.Uri;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.StaticLayout;
import android.text.TextPaint;

public abstract class TelecomApi {

  public static void placeholder() {

  }

  public static int checkReadPhoneNumbersPermission(VoIPService svc) {

    // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for READ_PHONE_NUMBERS, asked
    // of the service's own context.
    return svc.checkSelfPermission(android.Manifest.permission.READ_PHONE_NUMBERS);
  }

  public static AudioTrack.Builder newAudioTrackBuilder() {

    return new AudioTrack.Builder();
  }

  public static AudioTrack.Builder withStreamTransferMode(
      AudioTrack.Builder builder) {

    // MODE_STREAM has audio written to the track in pieces while it plays, instead of a static
    // buffer loaded up front.
    return builder.setTransferMode(AudioTrack.MODE_STREAM);
  }

  public static DisconnectCause createLocalDisconnectCause() {

    // LOCAL marks the call as ended by the user on this device.
    return new DisconnectCause(DisconnectCause.LOCAL);
  }

  public static DisconnectCause createDisconnectCause(int value) {

    return new DisconnectCause(value);
  }

  public static PhoneAccount.Builder newPhoneAccountBuilder(
      PhoneAccountHandle handle, String label) {

    return new PhoneAccount.Builder(handle, label);
  }

  public static StaticLayout.Builder buildStaticLayout(
      CharSequence s, int end, TextPaint paint,
      int width) {

    // The text always starts at index 0, so end is both the exclusive end and the character count
    // laid out; for example, end 5 lays out s[0..4], and end must not exceed s.length().
    return StaticLayout.Builder.obtain(s, 0, end,
        paint, width);
  }

  public static void ignore() {

  }

  public static void requestRuntimePermissions(Activity activity, String[] perms) {

    // Every request made here uses code 12345, which the activity's permission result callback
    // receives back.
    final int requestCode = 12345;
    activity.requestPermissions(perms, requestCode);
  }

  public static void setPreferredAudioDevice(AudioTrack track, AudioDeviceInfo device) {

    // The device is only a preference for routing this track's output.
    track.setPreferredDevice(device);
  }

  public static void setConnectionAddress(VoIPConnection conn, Uri address) {

    // PRESENTATION_ALLOWED lets the system show this address, and below the caller name, in its
    // call UI.
    conn.setAddress(address, TelecomManager.PRESENTATION_ALLOWED);
  }

  public static void setConnectionCallerName(VoIPConnection conn, String name) {

    conn.setCallerDisplayName(name, TelecomManager.PRESENTATION_ALLOWED);
  }
}
