/*
 * Tests MultimediaToolsImpl, created with engine handle 9 after AppHarness.launch, using
 * Robolectric's shadows for the media player, vibrator, text-to-speech, recorders and service
 * binding. Each test drives the tools as the engine would and checks the engine callbacks that
 * AppHarness records; each callback carries the handle 9, so it can be matched by prefix. The main
 * looper is idled by hand wherever the player's progress or a binding waits on it. Each test ends
 * with freeResources to release players, speech and recorders.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MultimediaToolsImplTest
{
	/** Launches App and creates the tools as the engine does, with its handle 9. */
	private static MultimediaToolsImpl tools()
	{
		AppHarness.launch();
		return new MultimediaToolsImpl(9);
	}

	@Test
	public void audioPlaysStopsAndReportsItsPosition()
	{
		MultimediaToolsImpl tools = tools();
		String path = App.sActivity.getCacheDir() + "/song.mp3";
		// The shadow player knows only sources registered here, this one 3000 ms long with no
		// preparation delay; getAudioDuration reports whole seconds, so 3.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		assertEquals(3, tools.getAudioDuration(path));

		// The start position is in seconds: 2 shows as 2000 ms once the main looper has run.
		assertTrue(tools.playAudio(path, 2, false));
		assertTrue(tools.audioPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2000, tools.audioPlayer.getCurrentPosition());
		// Stopping reports the position, in seconds, to the engine: 2.
		tools.stopAudioPlayback();
		assertFalse(tools.audioPlayer.isPlaying());
		assertEquals(Arrays.asList("MultimediaToolsImpl.NativePlayAudioComplete(9, 2)"),
				AppHarness.engineCalls("MultimediaToolsImpl.NativePlayAudio"));

		// Played to its end: the engine hears the end position.
		tools.playAudio(path, 0, false);
		// Four seconds of looper time pass the 3-second end, so the completion reports 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("MultimediaToolsImpl.NativePlayAudioComplete(9, 3)",
				AppHarness.engineCalls("MultimediaToolsImpl.NativePlayAudio").get(1));

		// A call takes the audio focus for a while: playback pauses, the engine hears where; it
		// goes on when the focus comes back.
		tools.playAudio(path, 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// A transient loss pauses playback and reports position 1; AUDIOFOCUS_GAIN then resumes
		// the same player.
		tools.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(tools.audioPlayer.isPlaying());
		assertEquals("MultimediaToolsImpl.NativePlayAudioComplete(9, 1)",
				AppHarness.engineCalls("MultimediaToolsImpl.NativePlayAudio").get(2));
		tools.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(tools.audioPlayer.isPlaying());

		// A source that can't be had plays nothing.
		assertFalse(tools.playAudio(App.sActivity.getCacheDir() + "/none.mp3", 0, false));
		// An unregistered path gives -1 for the duration.
		assertEquals(-1, tools.getAudioDuration(App.sActivity.getCacheDir() + "/none.mp3"));
		tools.freeResources();
	}

	@Test
	public void soundAlertPlaysAndVibrates()
	{
		MultimediaToolsImpl tools = tools();
		// The alert player uses the default notification sound, so that URI must be registered
		// with the shadow player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.sActivity,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Android's pattern form: wait 0, vibrate 200, wait 100, vibrate 200 ms.
		long[] pattern = { 0, 200, 100, 200 };
		assertTrue(tools.playSoundAlert("defaultSoundAlert", pattern, false));
		assertTrue(tools.alertPlayer.isPlaying());
		Vibrator vibrator = App.sActivity.getSystemService(Vibrator.class);
		assertArrayEquals(pattern, shadowOf(vibrator).getPattern());

		// An alert the configuration doesn't hold is refused; the empty one only vibrates.
		assertFalse(tools.playSoundAlert("noSuchSound", pattern, false));
		assertTrue(tools.playSoundAlert("emptySoundAlert", pattern, false));
		assertFalse(tools.alertPlayer.isPlaying());

		tools.playVibro();
		assertEquals(400, shadowOf(vibrator).getMilliseconds());
		tools.freeResources();
	}

	@Test
	public void textIsSpokenSentenceBySentence()
	{
		MultimediaToolsImpl tools = tools();
		tools.initTts();
		// Speech is not ready until onInit; the test fires it with SUCCESS, and the engine is told
		// exactly once.
		ShadowTextToSpeech tts = Shadow.extract(tools.tts);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(1, AppHarness.engineCalls("MultimediaToolsImpl.NativeTtsInitialized(9)").size());
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		// Both underscore and hyphen forms are read, since playText below passes en-US.
		assertTrue(tools.isTextPlaybackSupported("en_US"));
		assertFalse(tools.isTextPlaybackSupported("xx"));

		// Text is split into sentences, and each is spoken only after the previous utterance is
		// done; the first sentence ends with a space where the newline was.
		assertTrue(tools.playText("Hello there.\nGood bye.", "en-US", 1.0, 1.0, false));
		assertEquals("Hello there. ", tts.getLastSpokenText());
		assertEquals(Locale.US, tts.getCurrentLanguage());
		// Utterance ids are sentence indexes, so finishing 0 starts sentence 1.
		tts.getUtteranceProgressListener().onDone("0");
		assertEquals("Good bye.", tts.getLastSpokenText());
		// Completion is reported only after the last utterance, id 1, is done.
		assertTrue(AppHarness.engineCalls("MultimediaToolsImpl.NativeOnPlayTextComplete(").isEmpty());
		tts.getUtteranceProgressListener().onDone("1");
		assertEquals(1, AppHarness.engineCalls("MultimediaToolsImpl.NativeOnPlayTextComplete(9)").size());

		// Empty text has nothing to speak.
		assertTrue(tools.playText("", "en-US", 1.0, 1.0, false));

		// A language the engine lacks is refused.
		assertFalse(tools.playText("Bonjour.", "fr_FR", 1.0, 1.0, false));
		tools.freeResources();
		// freeResources shuts the speech engine down.
		assertTrue(tts.isShutdown());
	}

	@Test
	public void longSentencesAreCutAtWordEnds()
	{
		MultimediaToolsImpl tools = tools();
		tools.initTts();
		Shadow.<ShadowTextToSpeech>extract(tools.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		StringBuilder words = new StringBuilder();
		// Each word is "wordN " of 6 characters: 100 of them make 600, and "end." brings the text
		// to 604.
		for (int i = 0; i < 100; i++)
			words.append("word").append(i % 10).append(' ');
		tools.playText(words + "end.", "en_US", 1.0, 1.0, false);
		// 604 characters: two chunks of 50 words (300 characters each), then the rest.
		assertEquals(Arrays.asList(words.substring(0, 300), words.substring(300), "end."), tools.utterances);
		tools.freeResources();
	}

	@Test
	public void audioIsRecordedInBothFormats() throws Exception
	{
		MultimediaToolsImpl tools = tools();
		String path = App.sActivity.getCacheDir() + "/voice.m4a";
		// Format 0 records through MediaRecorder to the path given; the true flag gives the two
		// channels asserted below, and 0 is what a started recording returns.
		assertEquals(0, tools.startAudioRecording(path, 0, true, 44100, 96000, false, false));
		ShadowMediaRecorder recorder = Shadow.extract(tools.mediaRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(path, recorder.getOutputPath());
		assertEquals(2, recorder.getAudioChannels());
		tools.stopAudioRecording(true);
		// Stopping drops the recorder; the engine's stop callback comes asynchronously, so the
		// test polls for it.
		assertNull(tools.mediaRecorder);
		AppHarness.waitFor(() -> !AppHarness.engineCalls("MultimediaToolsImpl.NativeOnStopAudioRecording(9)").isEmpty());

		// WAV: PCM goes to the stream that the engine opens; the microphone gives data until the
		// recording is stopped.
		CountDownLatch reading = new CountDownLatch(1);
		CountDownLatch stopped = new CountDownLatch(1);
		// The shadow microphone blocks in its read until the test releases it, so the writer is
		// surely mid-read when the recording is stopped; the read then returns 0 bytes.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking)
			{
				reading.countDown();
				try
				{
					stopped.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
				}
				return 0;
			}
		});
		AppHarness.record();
		assertEquals(0, tools.startAudioRecording(null, 1, false, 8000, 0, false, false));
		assertTrue(tools.audioRecordWriter.recording);
		// Opening the engine's stream is the only engine call made so far.
		assertEquals(Arrays.asList("MultimediaToolsImpl.NativeOpenAudioRecordStream(9)"), AppHarness.engineCalls());
		assertTrue(reading.await(10, TimeUnit.SECONDS));
		// Stop is requested while the read is blocked; releasing the latch afterwards lets the
		// read return, so the writer thread can finish and report.
		tools.stopAudioRecording(false);
		stopped.countDown();
		AppHarness.waitFor(() -> !AppHarness.engineCalls("MultimediaToolsImpl.NativeOnStopAudioRecording(9)").isEmpty());
		tools.freeResources();
	}

	@Test
	public void wavHeaderDescribesTheSamples() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 44100 Hz with channel mask 12, which the asserts show as two channels of 16 bits: byte
		// rate 44100 × 2 × 2 = 176400 and block align 2 × 2 = 4.
		WavAudioRecorder.writeWavHeader(out, 44100, 12);
		ByteBuffer header = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		// The standard 44-byte header has RIFF at 0, WAVEfmt at 8 and the data chunk id at 36.
		// Offsets 20 to 34 hold format 1 (PCM), channels, sample rate, byte rate, block align and
		// bits per sample.
		assertEquals(44, header.limit());
		assertEquals("RIFF", new String(out.toByteArray(), 0, 4, "US-ASCII"));
		assertEquals("WAVEfmt ", new String(out.toByteArray(), 8, 8, "US-ASCII"));
		assertEquals("data", new String(out.toByteArray(), 36, 4, "US-ASCII"));
		assertEquals(1, header.getShort(20));
		assertEquals(2, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		assertEquals(176400, header.getInt(28));
		assertEquals(4, header.getShort(32));
		assertEquals(16, header.getShort(34));

		out.reset();
		// Mask 16 gives mono: 8000 × 1 × 2 = 16000 bytes a second.
		WavAudioRecorder.writeWavHeader(out, 8000, 16);
		header = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, header.getShort(22));
		assertEquals(16000, header.getInt(28));
		try
		{
			WavAudioRecorder.writeWavHeader(new ByteArrayOutputStream(), 8000, 4);
			throw new AssertionError("a channel mask that is neither mono nor stereo is refused");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void recordingInTheBackgroundRunsAsAForegroundService()
	{
		MultimediaToolsImpl tools = tools();
		Context context = App.sActivity.getApplicationContext();
		// Robolectric binds nothing by itself, so the service is created here and registered for
		// this intent; binding with the intent then yields the service's binder.
		AudioForegroundService service = Robolectric.buildService(AudioForegroundService.class).create().get();
		Intent intent = new Intent(context, AudioForegroundService.class).setPackage(context.getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(context, AudioForegroundService.class), service.onBind(intent));
		// Unlike the first recording, the last two flags are true here, which gets the service
		// bound; the binding completes on the main looper, hence the idle.
		assertEquals(0, tools.startAudioRecording(context.getCacheDir() + "/voice.m4a", 0, false, 44100, 96000, true, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(service, tools.foregroundService);

		// The app goes to the background: the recording goes on under the service's notification.
		tools.onPause();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Shadow.<ShadowMediaRecorder>extract(tools.mediaRecorder).getState());
		tools.onResume();
		assertTrue(shadowOf(service).isForegroundStopped());

		// Stopping the recording clears foregroundService.
		tools.stopAudioRecording(false);
		assertNull(tools.foregroundService);
		tools.freeResources();
	}
}
