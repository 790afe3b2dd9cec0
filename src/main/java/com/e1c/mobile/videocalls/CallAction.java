/*
 * Four plain constants with an empty constructor; eDefault is last, with ordinal 3.
 */
package com.e1c.mobile.videocalls;

/**
 * Call actions passed to VoIPService to build action intents; reordering changes their ordinal
 * values.
 */
public enum CallAction {
  eEndCall,
  eAnswerCall,
  eDeclineCall,
  eDefault;

  CallAction() {

  }
}
