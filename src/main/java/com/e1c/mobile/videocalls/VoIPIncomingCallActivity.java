/*
 * Incoming-call screen. onCreate shows the app's label and makes this the single shared instance,
 * finishing any older one. onStart fills in the caller name from the userName extra and attaches
 * CallButtonListener instances built with 0 and 1 to the decline and answer buttons. Declining
 * broadcasts VoIPService's decline intent and removes the task, while answering starts its app
 * answer intent and finishes. Both do nothing while no VoIPService instance exists, leaving the
 * screen open.
 */
package com.e1c.mobile.videocalls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.e1c.mobile.R;
import com.e1c.mobile.Utils;

@Keep
public class VoIPIncomingCallActivity extends Activity {

  public static void onDeclineClicked(VoIPIncomingCallActivity instance, View v) {

    instance.declineCall(v);
  }

  public static void onAnswerClicked(VoIPIncomingCallActivity instance, View v) {

    instance.answerCall(v);
  }

  public static VoIPIncomingCallActivity getSharedInstance() {

    return sSharedInstance;
  }

  private void declineCall(View v) {

    VoIPService voipService = VoIPService.getSharedInstance();
    if (voipService != null) {
      Intent actionIntent = voipService.createActionIntent(CallAction.eDeclineCall);
      sendBroadcast(actionIntent);
      // finishAndRemoveTask also drops the task from recents, unlike the plain finish used after
      // answering.
      finishAndRemoveTask();
    }
  }

  private void answerCall(View v) {

    VoIPService voipService = VoIPService.getSharedInstance();
    if (voipService != null) {
      Intent actionIntent = voipService.createAppActionIntent(CallAction.eAnswerCall);
      startActivity(actionIntent);
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.voip_incoming_call_activity);

    TextView nameTextView = findViewById(R.id.nameTextView);
    ApplicationInfo appInfo = getApplicationInfo();
    int labelResId = appInfo.labelRes;
    // labelRes is 0 when the manifest label is a literal string rather than a resource, and
    // nonLocalizedLabel then holds that text.
    String appName = (labelResId == 0) ? appInfo.nonLocalizedLabel.toString() : getString(labelResId);
    nameTextView.setText(appName);

    // Only one instance stays live: a newer screen finishes the older one before taking the
    // reference.
    if (sSharedInstance != null) {
      sSharedInstance.finish();
    }

    sSharedInstance = this;
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
    // The identity check stops an older instance, finished by a newer onCreate and destroyed
    // later, from clearing the newer one's reference.
    if (sSharedInstance == this) {
      sSharedInstance = null;
    }
  }

  @Override
  public void onStart() {

    Utils.logDebug("VoipIncomingCallActivity onStart");
    super.onStart();

    // Without extras the caller-name view keeps the text from its layout; a missing userName key
    // shows an empty string.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      String userName = extras.getString("userName", "");
      TextView userNameTextView = findViewById(R.id.userNameTextView);
      userNameTextView.setText(userName);
      Utils.logWithTag("->", userName);
    }

    ImageButton declineButton = findViewById(R.id.declineButton);
    // Set in onStart, so fresh listeners are attached each time the activity becomes visible
    // again.
    declineButton.setOnClickListener(new CallButtonListener(this, 0));

    ImageButton answerButton = findViewById(R.id.answerButton);
    answerButton.setOnClickListener(new CallButtonListener(this, 1));
  }

  /**
   * Most recent live instance or null; being static, it is cleared in onDestroy so a destroyed
   * activity is not held.
   */
  private static VoIPIncomingCallActivity sSharedInstance;
}
