/*
 * Finishes text-to-speech setup once the engine reports initialization. When
 * Utils.getAndroidVersionCode is 15 or more, it installs a progress listener by reflection,
 * otherwise the older completion listener. It then creates the audio focus listener and notifies
 * native code through nativeHandle.
 */
package com.e1c.mobile;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
	public final MultimediaToolsImpl tools;

	public TtsInitListener(MultimediaToolsImpl tools) {
		this.tools = tools;
	}

	@Override
	public final void onInit(int status) {
		MultimediaToolsImpl tools = this.tools;
		if (Utils.getAndroidVersionCode() >= 15) {
			try {
				// the progress listener API is reached through reflection
				tools.utteranceListener = MultimediaToolsImpl.TTSUtteranceProgressListener.class
						.getDeclaredConstructors()[0].newInstance(tools);
				// Any failure in these reflective steps is swallowed, and setup still goes on to
				// the focus listener and the native notification.
				Method setter = TextToSpeech.class.getMethod("setOnUtteranceProgressListener",
						Class.forName("android.speech.tts.UtteranceProgressListener"));
				setter.invoke(tools.tts, tools.utteranceListener);
			} catch (Throwable e) {
			}
		} else {
			tools.tts.setOnUtteranceCompletedListener(new TtsUtteranceListener(tools));
		}
		tools.textFocusListener = new AudioFocusListener(tools);
		MultimediaToolsImpl.NativeTtsInitialized(tools.nativeHandle);
	}
}
