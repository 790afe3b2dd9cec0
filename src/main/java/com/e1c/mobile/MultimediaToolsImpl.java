/*
 * Gives native code text-to-speech, audio playback, alert sounds with vibration, and microphone
 * recording, all through Android services found via App.sActivity. Each instance keeps a native
 * handle and passes it back through static native callbacks when speech or playback ends, and when
 * recording opens its output stream. The constructor registers the object as an activity lifecycle
 * listener. Lifecycle events then stop playback on stop, and pause or resume recording when the
 * caller asked for that. freeResources releases the players and removes the registration. initTts
 * must run before any text method, and recording may bind a foreground service whose notifications
 * all share one fixed id.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.activity.ComponentActivity;
import androidx.annotation.Keep;

import com.e1c.mobile.common.NotificationUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import appinfo.AppNameProvider;
import compat.NotificationChannels;

public class MultimediaToolsImpl implements LifecycleListener
{
	public final AudioManager audioManager;
	
	/**
	 * Passed to every native callback; freeResources sets it to 0.
	 */
	public long nativeHandle;
	
	/**
	 * Used for transient focus requests around speech, and abandoned when speech is stopped, finds
	 * nothing to say, or the engine is freed.
	 */
	public AudioFocusListener textFocusListener;
	
	public final MediaPlayer audioPlayer;
	public final AudioFocusListener audioFocusListener;
	/**
	 * Created by requestTempFilePath. playAudio hands it to playbackFile, and getAudioDuration
	 * deletes it and clears this field after every measurement.
	 */
	public File tempFile;
	/**
	 * Deleted and cleared when playback is stopped or resources are freed, so each played temp
	 * file lives only as long as its playback.
	 */
	public File playbackFile;
	
	public final MediaPlayer alertPlayer;
	public final AudioFocusListener alertFocusListener;
	public final Vibrator vibrator;
	/**
	 * Stays false if the reflective hasVibrator call throws, which turns off every vibration path
	 * below.
	 */
	public boolean hasVibrator;
	
	/**
	 * At most one recorder per format. A non-null value means that format is recording, and
	 * startAudioRecording then reports success without starting another.
	 */
	public WavAudioRecorder audioRecordWriter;
	public MediaRecorder mediaRecorder;
	
	public TextToSpeech tts;
	public Object utteranceListener;
	/**
	 * Chunks of the current text, each at most 300 characters, spoken one at a time by index.
	 */
	public ArrayList utterances;
	/**
	 * Index of the next chunk to queue. It is also the utterance id, as a decimal string.
	 */
	public int utteranceIndex;
	/**
	 * The utterance id whose completion ends the speech chain and reports completion to native
	 * code.
	 */
	public int lastUtteranceIndex;
	/**
	 * Set only on Lollipop and later. When null, speakNextUtterance uses the HashMap form of
	 * speak.
	 */
	public Method speakMethod;
	
	/**
	 * Set per call by playText and playAudio; onStop leaves the matching playback running when
	 * true.
	 */
	public boolean keepTextOnStop;
	public boolean keepAudioOnStop;
	/**
	 * Set per recording; makes activity pause and resume also pause and resume recording.
	 */
	public boolean pauseOnActivityPause;
	public boolean useForegroundService;
	public AudioForegroundService foregroundService;
	public final ServiceConnectionBinding serviceConnection = new ServiceConnectionBinding(this, 2);
	/**
	 * True only after pauseRecording has really paused a recorder, so resumeRecording knows there
	 * is something to resume.
	 */
	public boolean recordingPaused;

	/**
	 * Needs App.sActivity to exist. Builds two players: one on the music stream for playAudio and
	 * one on the notification stream for alerts. Each has its own completion listener and focus
	 * listener, so an alert can duck without stopping the main audio.
	 */
	@Keep
	public MultimediaToolsImpl(long nativeHandle)
	{
		audioManager = (AudioManager) App.sActivity.getSystemService(Context.AUDIO_SERVICE);
		
		audioPlayer = new MediaPlayer();
		audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 0));

		audioFocusListener = new AudioFocusListener(this, audioPlayer);

		alertPlayer = new MediaPlayer();
		alertPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		alertPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
		alertFocusListener = new AudioFocusListener(this, alertPlayer);
		vibrator = (Vibrator) App.sActivity.getSystemService(Context.VIBRATOR_SERVICE);
		try
		{
			// Looked up by reflection so that any failure, such as a missing method, falls into
			// the catch.
			hasVibrator = (boolean) Vibrator.class.getMethod("hasVibrator").invoke(vibrator);
		}
		catch (Throwable ignored)
		{
			hasVibrator = false;
		}
		
		this.nativeHandle = nativeHandle;
		tempFile = null;
		playbackFile = null;
		
		App.sActivity.addLifecycleListener(this);
	}
	
	/**
	 * Utterance ids are chunk indexes. With three chunks and lastUtteranceIndex 2, finishing "0"
	 * queues chunk 1 and finishing "1" queues chunk 2. Finishing "2" clears the list and calls
	 * NativeOnPlayTextComplete. An error on any chunk ends the chain the same way.
	 */
	@SuppressLint("NewApi") @Keep
	public class TTSUtteranceProgressListener extends UtteranceProgressListener
	{
		public static final int DEFAULT_INDEX = 0;

		@Override
		public void onStart(String utteranceId)
		{
			// Ignore
		}
		
		@Override
		public void onDone(String utteranceId)
		{
			if (utteranceId.equals(String.valueOf(lastUtteranceIndex)))
			{
				utterances.clear();
				NativeOnPlayTextComplete(nativeHandle);
			}
			else
			{
				speakNextUtterance();
			}
		}

		@Override
		public void onError(String utteranceId)
		{
			utterances.clear();
			NativeOnPlayTextComplete(nativeHandle);
		}
	}

	@Override public final void onStart() {}
	@Override public final void onRotate() {}

	/**
	 * Stops only the kinds of playback the last caller did not ask to keep.
	 */
	@Override
	public final void onStop()
	{
		if (!keepTextOnStop)
		{
			stopTextPlayback();
		}
		if (!keepAudioOnStop)
		{
			stopAudioPlayback();
		}
	}
	
	@Override
	public final void onPause()
	{
		if (pauseOnActivityPause)
		{
			pauseRecording(App.sActivity);
		}
	}

	@Override
	public final void onResume()
	{
		if (pauseOnActivityPause)
		{
			resumeRecording(App.sActivity);
		}
	}

	/**
	 * With the foreground service in use, removes its notification. On P and later this is the
	 * service's foreground state; earlier it is the notification posted directly. Recording then
	 * stops without a completion notice.
	 */
	@Override
	public final void onDestroy()
	{
		if (useForegroundService)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				if (foregroundService != null)
				{
					foregroundService.stopForeground(true);
				}
			}
			else
			{
				NotificationManager notificationManager = (NotificationManager)App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(FOREGROUND_SERVICE_NOTIFICATION);
			}
			stopAudioRecording(false);
		}
	}
	
	/**
	 * Instances are not reusable afterwards, because both players are released here. The utterance
	 * listener is detached before speech is stopped, so stopping cannot trigger more queued
	 * chunks. nativeHandle is zeroed before recording is torn down.
	 */
	@Keep
	public void freeResources()
	{
		if (tts != null)
		{
			if (Utils.getAndroidVersionCode() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				try
				{
					// The progress-listener setter is found by reflection and given null. Failures
					// are ignored, and older systems clear the completion listener instead.
					Method setUtteranceProgressListener = TextToSpeech.class.getMethod("setOnUtteranceProgressListener", Class.forName("android.speech.tts.UtteranceProgressListener"));
					setUtteranceProgressListener.invoke(tts, (Object)null);
				}
				catch (Throwable ignored)
				{
				}
			}
			else
			{
				tts.setOnUtteranceCompletedListener(null);
			}
			audioManager.abandonAudioFocus(textFocusListener);
			stopTextPlayback();
			tts.shutdown();
		}
		if (audioPlayer != null)
		{
			// The completion listener is removed first, so stopping and releasing cannot fire a
			// completion callback.
			audioPlayer.setOnCompletionListener(null);
			audioManager.abandonAudioFocus(audioFocusListener);
			audioPlayer.stop();
			audioPlayer.release();
			if (playbackFile != null)
			{
				playbackFile.delete();
				playbackFile = null;
			}
		}
		if (alertPlayer != null)
		{
			alertPlayer.setOnCompletionListener(null);
			audioManager.abandonAudioFocus(alertFocusListener);
			alertPlayer.stop();
			alertPlayer.release();
		}
		nativeHandle = 0;
		stopAudioRecording(false);
		App.sActivity.removeLifecycleListener(this);
	}
	
	/**
	 * Requires tts. An empty string gives the default locale. Otherwise the string is split on '_'
	 * or '-': "en-US" gives Locale("en","US"), and "sr_RS_Latn" gives language, country and
	 * variant. Any other part count, including four, uses the whole string as the language. The
	 * result is null when the engine reports missing data or no support.
	 */
	public final Locale findTtsLocale(String language)
	{
		Locale locale;
		if (language.isEmpty())
		{
			locale = Locale.getDefault();
		}
		else {
			String[] locParts;
			boolean isAllwinnerDevice = Utils.isAllwinnerDevice;
			
			locParts = language.split("[_-]");
			if (locParts.length == 3)
				locale = new Locale(locParts[0], locParts[1], locParts[2]);
			else if (locParts.length == 2)
				locale = new Locale(locParts[0], locParts[1]);
			else
				locale = new Locale(language);
		}

		if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA ||
			tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED)
		{
			locale = null;
		}
		return locale;
	}
	
	/**
	 * The engine starts asynchronously with TtsInitListener; tts is set at once, so locale checks
	 * can run after this returns.
	 */
	@Keep
	public void initTts()
	{
		tts = new TextToSpeech(App.sActivity, new TtsInitListener(this));
	}
	
	@Keep
	public boolean isTextPlaybackSupported(String language)
	{
		return findTtsLocale(language) != null;
	}

	/**
	 * Returns false only for an unsupported locale or a missing four-argument speak method. It
	 * returns true, without speaking, when focus is refused or the text yields no chunks.
	 * Otherwise it queues the first chunk, and the progress listener queues the rest.
	 */
	@Keep
	public boolean playText(String text, String language, double speechRate, double pitch, boolean keepTextOnStop)
	{
		stopTextPlayback();
		
		if (audioManager.requestAudioFocus(textFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			return true;
		
		this.keepTextOnStop = keepTextOnStop;

		Locale locale = findTtsLocale(language);
		
		utterances = new ArrayList<>();
		utteranceIndex = 0;
		
		if (locale == null)
		{
			return false;
		}
		else
		{
			tts.setLanguage(locale);
			tts.setSpeechRate((float)speechRate);
			tts.setPitch((float)pitch);
			
			BreakIterator sentenceIterator = BreakIterator.getSentenceInstance(locale);
			
			// Sentence boundaries then come from punctuation rather than from line breaks.
			text = text.replace('\n', ' ');
			
			sentenceIterator.setText(text);
			int start = sentenceIterator.first();
			// Sentences of up to 300 characters become one chunk each; longer ones go through the
			// word split below.
			for (int end = sentenceIterator.next(); end != BreakIterator.DONE; start = end, end = sentenceIterator.next()) {
				if(end - start > 300) {
					// Long sentences are cut at the last word boundary that fits, or at 300 characters if there is none
					BreakIterator wordIterator = BreakIterator.getWordInstance(locale);
					String str = text.substring(start, end);
					wordIterator.setText(str);
					int wstart = wordIterator.first();
					int wend = wordIterator.next();
					int lastWordEnd = -1;
					while (wend != BreakIterator.DONE) {
						// wend is not advanced after a cut, so the same word is tested again from
						// the new start. For a single 650-character word, the loop emits 0–300 and
						// then 300–600, and the tail 600–650 is emitted after the loop.
						if(wend - wstart > 300) {
							if (lastWordEnd == -1) {
								lastWordEnd = wstart + 300;
							}
							utterances.add(str.substring(wstart, lastWordEnd));
							wstart = lastWordEnd;
							lastWordEnd = -1;
						} else {
							lastWordEnd = wend;
							wend = wordIterator.next();
						}
					}
					if (lastWordEnd != -1) {
						utterances.add(str.substring(wstart, lastWordEnd));
					}
				} else {
					utterances.add(text.substring(start, end));
				}
			}
			// For text with no sentences this is -1, and nothing is spoken.
			lastUtteranceIndex = utterances.size() - 1;
			if (utterances.isEmpty())
			{
				audioManager.abandonAudioFocus(textFocusListener);
				return true;
			}
			
			// The four-argument speak, with a Bundle and an utterance id, is found by reflection.
			if (Utils.getAndroidVersionCode() >= android.os.Build.VERSION_CODES.LOLLIPOP) 
			{
				Class<?>[] parameterTypes = new Class<?>[] { CharSequence.class, int.class, Bundle.class, String.class };
				try
				{
					speakMethod = TextToSpeech.class.getMethod("speak", parameterTypes);
				}
				catch (Throwable ex)
				{
					return false;
				}
			}
			speakNextUtterance();
			return true;
		}
	}

	/**
	 * Queues with QUEUE_ADD and the chunk index as utterance id. The index still advances if the
	 * reflective call throws. Callers keep utteranceIndex within the list, because onDone stops at
	 * lastUtteranceIndex.
	 */
	public final void speakNextUtterance()
	{
		String currentUtterance = ((String)utterances.get(utteranceIndex));
		if (speakMethod != null)
		{
			try
			{
				speakMethod.invoke(tts, currentUtterance, TextToSpeech.QUEUE_ADD, null, String.valueOf(utteranceIndex));
			}
			catch (Throwable ignored)
			{
			}
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(utteranceIndex));
			tts.speak(currentUtterance, TextToSpeech.QUEUE_ADD, params);
		}
		utteranceIndex++;
	}
	
	/**
	 * Acts only while the engine is speaking. lastUtteranceIndex becomes the index of the chunk
	 * last queued, so that chunk ends the chain instead of queuing another.
	 */
	@Keep
	public void stopTextPlayback()
	{
		if (tts != null)
		{
			if (tts.isSpeaking())
			{
				lastUtteranceIndex = utteranceIndex - 1;
				tts.stop();
				audioManager.abandonAudioFocus(textFocusListener);
			}
		}
	}
	
	/**
	 * Measures the file from requestTempFilePath, which must have been called first.
	 */
	@Keep
	public int getAudioDuration()
	{
		return getAudioDuration(tempFile.getAbsolutePath(), false);
	}
	
	@Keep
	public int getAudioDuration(String address)
	{
		return getAudioDuration(address, false);
	}
	
	/**
	 * Returns whole seconds, truncated, so 2750 ms gives 2, or -1 when the source cannot be
	 * prepared. With abs the address is an asset name in "platform_sounds", with ".mp3" added.
	 * Every call deletes any pending temp file.
	 */
	@Keep
	public int getAudioDuration(String address, boolean abs)
	{
		MediaPlayer mMediaPlayer = new MediaPlayer();
		int duration = -1;
		boolean foundDuration;
		
		if (abs)
		{
			foundDuration = prepareAssetSource(address, mMediaPlayer, "platform_sounds");
		}
		else
		{
			foundDuration = prepareUriSource(Uri.parse(address), mMediaPlayer);
		}
		
		if (foundDuration)
		{
			duration = mMediaPlayer.getDuration() / 1000;
			mMediaPlayer.release();
		}
		
		if (tempFile != null)
		{
			tempFile.delete();
			tempFile = null;
		}
		return duration;
	}
	
	@Keep
	public boolean playAudio(int position, boolean keepAudioOnStop)
	{
		return playAudio(tempFile.getAbsolutePath(), position, keepAudioOnStop, false);
	}
	
	@Keep
	public boolean playAudio(String address, int position, boolean keepAudioOnStop)
	{
		return playAudio(address, position, keepAudioOnStop, false);
	}
	
	/**
	 * Stopping first deletes the previous playback file. Then the current temp file becomes the
	 * playback file, to be deleted when this playback stops. position is in seconds, so 5 seeks to
	 * 5000 ms. The result is true once the source is prepared, even if focus is refused and
	 * nothing starts.
	 */
	@Keep
	public boolean playAudio(String address, int position, boolean keepAudioOnStop, boolean abs)
	{
		stopAudioPlayback();

		this.playbackFile = tempFile;
		this.keepAudioOnStop = keepAudioOnStop;

		MediaPlayer mMediaPlayer = audioPlayer;
		boolean isPlaybackStarted;
		if (abs)
		{
			isPlaybackStarted = prepareAssetSource(address, mMediaPlayer, "platform_sounds");
		}
		else
		{
			isPlaybackStarted = prepareUriSource(Uri.parse(address), mMediaPlayer);
		}
		
		if (isPlaybackStarted) {
			if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			{
				mMediaPlayer.seekTo(position * 1000);
				mMediaPlayer.start();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only while playing. It reports the stop position to native code in whole seconds and
	 * removes the playback file.
	 */
	@Keep
	public void stopAudioPlayback()
	{
		if (audioPlayer != null)
		{
			if (audioPlayer.isPlaying())
			{
				audioPlayer.stop();
				audioManager.abandonAudioFocus(audioFocusListener);
				NativePlayAudioComplete(nativeHandle, audioPlayer.getCurrentPosition() / 1000);
				if (playbackFile != null)
				{
					playbackFile.delete();
					playbackFile = null;
				}
			}
		}
	}
	
	/**
	 * "defaultSoundAlert" plays the system notification sound, and "emptySoundAlert" plays
	 * nothing. Any other name is an mp3 asset in "platform_sounds" when stdSounds is set,
	 * otherwise in "sounds". A missing asset returns false before vibrating. Otherwise the pattern
	 * vibrates once (-1 means no repeat) and the result is true.
	 */
	@SuppressLint("MissingPermission")
	@Keep
	public boolean playSoundAlert(String name, long[] pattern, boolean stdSounds)
	{
		final MediaPlayer mMediaPlayer = alertPlayer;
		
		//Play sound alert
		if (mMediaPlayer.isPlaying())
		{
			mMediaPlayer.stop();
		}
		if (name.equals("defaultSoundAlert"))
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (notification != null)
			{
				boolean isPlaybackStarted = prepareUriSource(notification, mMediaPlayer);
				//NOTE: No suitable sound to play. Should not be alarming.
				if (isPlaybackStarted)
					if (audioManager.requestAudioFocus(alertFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
					{
						mMediaPlayer.start();
					}
			}
		}
		else if (!name.equals("emptySoundAlert"))
		{
			 boolean isPlaybackStarted;
			if (stdSounds) 
			{
				isPlaybackStarted = prepareAssetSource(name, mMediaPlayer, "platform_sounds");
			}
			else
			{
				isPlaybackStarted = prepareAssetSource(name, mMediaPlayer, "sounds");
			}
			
			//NOTE: No suitable sound to play. "Play" sound but do not issue it to the user. Otherwise - return false;
			if (!isPlaybackStarted)
				return false;
			if (audioManager.requestAudioFocus(alertFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			{
				mMediaPlayer.start();
			}
		}
		
		//Issue vibro alert
		if (hasVibrator)
		{
			int androidVersion = Utils.getAndroidVersionCode();
			// On API 21 and later the vibration carries notification-usage AudioAttributes, built
			// by reflection. Any failure skips vibration silently.
			if (androidVersion >= 21)
			{
				try
				{
					Class<?> audioAttributesClass = Class.forName("android.media.AudioAttributes");
					Class<?> audioAttributesBuilderClass = Class.forName("android.media.AudioAttributes$Builder");
					Object builder = audioAttributesBuilderClass.newInstance();
					audioAttributesBuilderClass.getMethod("setUsage", Integer.TYPE).invoke(builder, audioAttributesClass.getField("USAGE_NOTIFICATION").getInt(null));
					Object audioAttributes = audioAttributesBuilderClass.getMethod("build").invoke(builder);
					Vibrator.class.getMethod("vibrate", Class.forName("[J"), Integer.TYPE, audioAttributesClass).invoke(vibrator, pattern, -1, audioAttributes);
				}
				catch (Throwable ignored)
				{
				}
			}
			else
			{
				vibrator.vibrate(pattern, -1);
			}
		}
		return true;
	}
	
	@SuppressLint("MissingPermission")
	@Keep
	public void playVibro()
	{
		if (hasVibrator)
		{
			// Before O it vibrates for a fixed 400 ms.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				vibrator.vibrate(NotificationChannels.createVibrationEffect());
			}
			else
			{
				vibrator.vibrate(400);
			}
		}
	}
	
	/**
	 * Resets first, so a player that already held a source can take a new one. It prepares
	 * synchronously, and any Throwable gives false with the player left unprepared.
	 */
	public static boolean prepareUriSource(Uri source, MediaPlayer target)
	{
		try
		{
			target.reset();
			target.setDataSource(App.sActivity, source);
			target.prepare();
			return true;
		}
		catch (Throwable e)
		{
		}
		return false;
	}
	
	/**
	 * Opens assetsDirectory/name.mp3, for example "sounds/beep" becomes "sounds/beep.mp3". Only
	 * IOException is turned into false; other exceptions reach the caller. The descriptor is
	 * closed after setDataSource, which MediaPlayer allows once that call returns.
	 */
	public static boolean prepareAssetSource(String name, MediaPlayer target, String assetsDirectory)
	{
		try
		{
			String secondSoundPath = assetsDirectory + "/" + name + ".mp3";

			AssetFileDescriptor descriptor = App.sActivity.getAssets().openFd(secondSoundPath);
			target.reset();
			target.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			target.prepare();
			return true;
		}
		catch (IOException e)
		{
		}
		return false;
	}

	/**
	 * The file is created in the cache directory with the default ".tmp" suffix, since the suffix
	 * is null. Returns null if creation fails.
	 */
	@Keep
	public String requestTempFilePath()
	{
		try
		{
			tempFile = File.createTempFile("tempAudioFile", null, App.sActivity.getCacheDir());
			return tempFile.getAbsolutePath();
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	@Keep
	public int startAudioRecording(String path, int audioFormat, boolean stereo, int samplingRate, int bitrate, boolean pauseOnActivityPause, boolean useForegroundService)
	{
		// 0 - recording started, 5 - recording error, 6 - recording not started (call in progress or recorder in a wrong state)
		int errorCode = 6;
		
		// A phone call or VoIP session holds the microphone, so recording is refused with code 6.
		int audioMode = audioManager.getMode();
		if (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION)
		{
			return errorCode;
		}

		// These flags are stored before the recorder starts, so the cleanup after a failure sees
		// them.
		this.pauseOnActivityPause = pauseOnActivityPause;
		this.useForegroundService = useForegroundService;
		recordingPaused = false;
		
		// Format 0 records AAC in MPEG-4 to path. Format 1 streams WAV data through a native
		// stream and does not use path. Any other format reports 0 without recording.
		if (audioFormat == 0)
		{
			if (mediaRecorder != null)
			{
				errorCode = 0;
			}
			else
			{
				try
				{
					mediaRecorder = new MediaRecorder();
					// MediaRecorder requires this order: source, then format, then encoder
					// settings and output, then prepare before start.
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					mediaRecorder.setAudioSamplingRate(samplingRate);
					mediaRecorder.setAudioEncodingBitRate(bitrate);
					mediaRecorder.setAudioChannels(stereo ? 2 : 1);
					mediaRecorder.setOutputFile(path);
					mediaRecorder.prepare();
					mediaRecorder.start();
					errorCode = 0;
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					errorCode = 5;
				}
			}
		}
		else if (audioFormat == 1)
		{
			if (audioRecordWriter != null)
			{
				errorCode = 0;
			}
			else
			{
				// Stereo uses the left and right input channels, and mono the single mono channel.
				// The sampling rate and channel setup decide the minimum buffer for 16-bit PCM.
				int channelConfig = stereo ? (AudioFormat.CHANNEL_IN_LEFT | AudioFormat.CHANNEL_IN_RIGHT) : AudioFormat.CHANNEL_IN_MONO;
				int minBufferSize = AudioRecord.getMinBufferSize(samplingRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
				
				if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE)
				{
					errorCode = 5;
				}
				else
				{
					// The native side opens the output stream, and the writer is given this object
					// and the minimum buffer size.
					OutputStream stream = NativeOpenAudioRecordStream(nativeHandle);
					try
					{
						audioRecordWriter = new WavAudioRecorder(this, stream, samplingRate, channelConfig, minBufferSize);
						errorCode = 0;
					}
					catch (IllegalStateException e)
					{
					}
					catch (Exception e)
					{
						errorCode = 5;
					}
				}
			}
		}
		else
		{
			errorCode = 0;
		}
		
		// Only a successful start binds the service, through the application context with
		// BIND_AUTO_CREATE. A failed start goes through stopAudioRecording to release whatever was
		// partly built.
		if (errorCode == 0)
		{
			if (useForegroundService)
			{
				Context context = App.sActivity.getApplicationContext();
				Intent serviceIntent = new Intent(context, AudioForegroundService.class);
				serviceIntent.setPackage(context.getPackageName());
				context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		else
		{
			stopAudioRecording(pauseOnActivityPause);
		}
		return errorCode;
	}
	
	/**
	 * Unbinds only when a service object is held. The WAV writer is stopped by clearing its
	 * recording flag. MediaRecorder.stop can throw a RuntimeException, for example when no data
	 * was captured, so release still follows. notify posts a deferred action on the UI thread only
	 * on the MediaRecorder path.
	 */
	@Keep
	public void stopAudioRecording(boolean notify)
	{
		if (useForegroundService)
		{
			if (foregroundService != null)
			{
				Context context = App.sActivity.getApplicationContext();
				context.unbindService(serviceConnection);
				foregroundService = null;
			}
		}
		if (audioRecordWriter != null)
		{
			audioRecordWriter.recording = false;
			audioRecordWriter = null;
		}
		if (mediaRecorder != null)
		{
			try 
			{
				mediaRecorder.stop();				
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;

			if (notify)
			{
				App.sActivity.runOnUiThread(new DeferredAction(1, this));
			}
		}
	}
	
	/**
	 * One id for every notify, cancel and startForeground call here, so each call replaces or
	 * removes the same notification.
	 */
	private static final int FOREGROUND_SERVICE_NOTIFICATION = 0x70000000;
	private static final String FOREGROUND_SERVICE_CHANNEL = "1c_mobile_audio_channel";

	/**
	 * On O and later, the channel is created before the notification is built. Creating it again
	 * with the same id does not duplicate it. The title is the app name and the text is
	 * description.
	 */
	public static Notification buildForegroundNotification(ComponentActivity act, String description)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager notificationManager = act.getSystemService(NotificationManager.class);
			NotificationChannel channel = new NotificationChannel(
				FOREGROUND_SERVICE_CHANNEL,
				"Acme Audio Channel",
				NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}

		Notification.Builder notificationBuilder = new Notification.Builder(act).setContentTitle(AppNameProvider.getAppName(act)).setContentText(description);
		NotificationUtils.applyNotificationIcons(act, notificationBuilder);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationBuilder.setChannelId(FOREGROUND_SERVICE_CHANNEL);
		}

		return notificationBuilder.build();
	}
	
	public static void showPausedNotification(ComponentActivity act)
	{
		Notification notif = buildForegroundNotification(act, Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIORECORDING_PAUSED"));
		NotificationManager notificationManager = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(FOREGROUND_SERVICE_NOTIFICATION, notif);
	}
	
	/**
	 * With the foreground service in use, recording is not paused. The service goes to the
	 * foreground with an "in progress" notification, with the microphone type on R and later, and
	 * the method returns true even if the service is not bound yet. A Throwable turns foreground
	 * mode off and falls through to a real pause. Before N, MediaRecorder cannot pause, so
	 * recording stops and false is returned.
	 */
	public final boolean pauseRecording(ComponentActivity act)
	{
		if (useForegroundService)
		{
			try
			{
				if (foregroundService != null)
				{
					Notification notif = buildForegroundNotification(act, Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIORECORDING_IN_PROGRESS"));
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
					{
						foregroundService.startForeground(FOREGROUND_SERVICE_NOTIFICATION, notif, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
					}
					else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
					{
						foregroundService.startForeground(FOREGROUND_SERVICE_NOTIFICATION, notif);
					}
					else
					{
						NotificationManager notificationManager = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(FOREGROUND_SERVICE_NOTIFICATION, notif);
					}
				}
				return true;
			}
			catch (Throwable ignored)
			{
				useForegroundService = false;
			}
		}
		
		if (audioRecordWriter != null)
		{
			audioRecordWriter.paused = true;
			showPausedNotification(act);
			recordingPaused = true;
			return true;
		}
		else if (mediaRecorder != null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
			{
				try
				{
					// pause exists only from N on, so it is looked up by reflection. A failure
					// returns false without touching the notification.
					Method pauseRecordingMethod = mediaRecorder.getClass().getDeclaredMethod("pause");
					pauseRecordingMethod.invoke(mediaRecorder);
					showPausedNotification(act);
					recordingPaused = true;
					return true;
				}
				catch (Exception ignored)
				{
				}
			}
			else
			{
				stopAudioRecording(pauseOnActivityPause);
				showPausedNotification(act);
			}
		}
		return false;
	}
	
	/**
	 * With the foreground service in use, this only drops the foreground notification. Otherwise
	 * it cancels the paused notice and resumes whichever recorder pauseRecording really paused. A
	 * recorder stopped before N is not restarted.
	 */
	public final void resumeRecording(ComponentActivity act)
	{
		if (useForegroundService)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
			{
				if (foregroundService != null)
				{
					foregroundService.stopForeground(true);
				}
			}
			else
			{
				NotificationManager notificationManager = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(FOREGROUND_SERVICE_NOTIFICATION);
			}
		}
		else
		{
			NotificationManager notificationManager = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(FOREGROUND_SERVICE_NOTIFICATION);
			
			if (recordingPaused)
			{
				if (audioRecordWriter != null)
				{
					audioRecordWriter.paused = false;
				}
				if (mediaRecorder != null)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
					{
						try
						{
							Method resumeRecordingMethod = mediaRecorder.getClass().getDeclaredMethod("resume");
							resumeRecordingMethod.invoke(mediaRecorder);
						}
						catch (Exception ignored)
						{
						}
					}
				}
				recordingPaused = false;
			}
		}
	}
	
	/**
	 * Implemented in native code; all but the device lock pair take the handle stored in
	 * nativeHandle.
	 */
	public static native OutputStream NativeOpenAudioRecordStream(long handle);
	public static native void NativeWriteAudioBuffer(long handle, byte[] buffer, int nread);
	public static native void NativeOnPlayTextComplete(long handle);
	public static native void NativePlayAudioComplete(long handle, int duration);
	public static native void NativeOnStopAudioRecording(long handle);
			
	public static native void NativeTtsInitialized(long handle);
	
	public static native boolean NativeTryLockDevices(int flags, int timeout);
	public static native void NativeUnlockDevices(int flags);
}
