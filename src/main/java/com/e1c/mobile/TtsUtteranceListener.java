/*
 * Handles the older completion callback. When the finished id equals lastUtteranceIndex as text,
 * for example "3" for index 3, the queue is cleared and native code is told that playback ended.
 * Any other id starts the next utterance.
 */
package com.e1c.mobile;

import android.speech.tts.TextToSpeech;

public final class TtsUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
	public final MultimediaToolsImpl tools;

	public TtsUtteranceListener(MultimediaToolsImpl tools) {
		this.tools = tools;
	}

	@Override
	public final void onUtteranceCompleted(String utteranceId) {
		MultimediaToolsImpl tools = this.tools;
		if (utteranceId.equals(String.valueOf(tools.lastUtteranceIndex))) {
			tools.utterances.clear();
			MultimediaToolsImpl.NativeOnPlayTextComplete(tools.nativeHandle);
		} else {
			tools.speakNextUtterance();
		}
	}
}
