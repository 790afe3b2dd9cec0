/*
 * Runs a full-screen screen that takes a photo, records video or records audio, then reports the
 * outcome to native code. The static show() packs the request into intent extras and starts the
 * activity from App.sActivity. onCreate reads the extras back, clears the multimedia cache
 * directory, and builds either a white audio screen or a black camera preview driven by a
 * CameraControl whose class is chosen by reflection. Clicks move the screen from capture to a
 * review state with a MediaPlayer, seek bar and time labels. Submitting, going back or failing
 * fills resultCode, outputPath, resultMime and resultPath, and onDestroy passes them once to
 * NativeOnResult. Static rotation fields, shared by all instances, decide where controls sit and
 * how they turn.
 */
package com.e1c.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Keep;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import androidx.appcompat.content.res.AppCompatResources;

public class CaptureActivity extends ComponentActivity implements View.OnClickListener
{
	// Capture modes passed in the "mode" extra.
	private static final int MODE_CAMERA = 0;
	/**
	 * Values of the "mode" extra, written by show() and read back in onCreate; any other value
	 * builds the camera branch of onCreate but matches no case in onClick.
	 */
	private static final int MODE_AUDIO_LISTENING = 1;
	private static final int MODE_VIDEO = 2;
	/**
	 * Relative to Utils.getCacheDirectory(); onCreate deletes this whole tree on every start, so
	 * capture files last only until the next capture begins.
	 */
	public static final String MEDIA_DIR = "multimedia";
	public static final String VIDEO_SUBDIR = MEDIA_DIR + "/video";
	public static final String PHOTO_SUBDIR = MEDIA_DIR + "/photo";
	/**
	 * JNI handle from show(); onDestroy posts the result only while it is non-zero and then zeroes
	 * it, so the result is sent at most once.
	 */
	public long nativeHandle;
	/**
	 * Codes set in this class: 0 submitted, 1 back, 2 finishWithError, 3 finishWithFailure, 4
	 * finishCancelled, 5 no MultimediaToolsImpl; a non-zero audio start error is passed through as
	 * it is.
	 */
	public int resultCode = 0;
	public String resultMime;
	/**
	 * Sent as the msg argument of NativeOnResult; the error and failure paths put their message
	 * here, not a path.
	 */
	public String resultPath;
	/**
	 * Null on every non-success path; releaseRecorder also nulls it when MediaRecorder.stop fails,
	 * which makes the video branch skip review.
	 */
	public String outputPath;
	// General mode.
	public int mode;
	public ImageButton shutterButton;
	public ImageButton backButton;
	public ImageButton closeButton;
	public FrameLayout rootLayout;
	// Camera mode.
	public OrientationHandler orientationListener;
	public CameraControl cameraController;
	/**
	 * Filled lazily by getCameraClass and kept for the whole process.
	 */
	public static Class cameraImplClass;
	/**
	 * Anchors a wrap-content view to the middle of one edge: 90 gives the right edge, 180 the
	 * bottom, 270 the left, and 0 or any other value the top.
	 */
	public static FrameLayout.LayoutParams createIndicatorParams(int rotation)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																	   ViewGroup.LayoutParams.WRAP_CONTENT);
		int gravity;
		if (rotation == 90)
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		else if (rotation == 180)
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		else if (rotation == 270)
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		else
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.gravity = gravity;
		return params;
	}
	/**
	 * 48dp square with 10dp margins. Without cornerOnly it is always top-left, as on the review
	 * screens; with cornerOnly the corner follows rotation: 90 top-right, 180 bottom-right, 270
	 * bottom-left, else top-left.
	 */
	public final FrameLayout.LayoutParams createBackParams(int rotation, boolean cornerOnly)
	{
		int size = Utils.dpToPx(this, 48);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		int padding = Utils.dpToPx(this, 10);
		params.setMargins(padding, padding, padding, padding);
		int gravity = Gravity.TOP | Gravity.LEFT;
		if (cornerOnly)
		{
			if (rotation == 90)
				gravity = Gravity.TOP | Gravity.RIGHT;
			else if (rotation == 270)
				gravity = Gravity.BOTTOM | Gravity.LEFT;
			else if (rotation == 180)
				gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}
		params.gravity = gravity;
		return params;
	}
	/**
	 * 64dp shutter with 10dp margins, centred at the bottom except at 180 degrees, where it moves
	 * to the top.
	 */
	public final FrameLayout.LayoutParams createShutterParams(int rotation)
	{
		int size = Utils.dpToPx(this, 64);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		int padding = Utils.dpToPx(this, 10);
		params.setMargins(padding, padding, padding, padding);
		int gravity;
		if (rotation == 180)
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		else
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.gravity = gravity;
		return params;
	}
	/**
	 * 56dp with 10dp margins; bottom-right, or top-left at 180 degrees.
	 */
	public final FrameLayout.LayoutParams createSwitchParams(int rotation)
	{
		int size = Utils.dpToPx(this, 56);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		int padding = Utils.dpToPx(this, 10);
		params.setMargins(padding, padding, padding, padding);
		int gravity;
		if (rotation == 180)
			gravity = Gravity.TOP | Gravity.LEFT;
		else
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
		params.gravity = gravity;
		return params;
	}
	public ImageButton switchButton;
	/**
	 * 56dp with 10dp margins; bottom-left by default, top-right at 180 and top-left at 270.
	 */
	public final FrameLayout.LayoutParams createFlashParams(int rotation)
	{
		int size = Utils.dpToPx(this, 56);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		int padding = Utils.dpToPx(this, 10);
		params.setMargins(padding, padding, padding, padding);
		int gravity;
		if (rotation == 180)
			gravity = Gravity.TOP | Gravity.RIGHT;
		else if (rotation == 270)
			gravity = Gravity.TOP | Gravity.LEFT;
		else
			gravity = Gravity.BOTTOM | Gravity.LEFT;
		params.gravity = gravity;
		return params;
	}
	public ImageButton flashButton;
	/**
	 * From the "flashlight" extra; setupControls shows 0 as the off icon, 1 as on and any other
	 * value as auto.
	 */
	public int flashMode;
	/**
	 * Display Surface rotation index (0 to 3) stored by show() before the activity starts;
	 * onCreate multiplies it by 90.
	 */
	public static int windowRotation = 0;
	public static int baseOrientation = 0;
	/**
	 * Static, so these are shared by every instance and keep their last values between launches
	 * until onCreate resets them.
	 */
	public static int displayRotation = 0;
	/**
	 * Taken from Utils.isLandscape in onCreate; when false, adjustRotation shifts every control
	 * rotation by a quarter turn.
	 */
	public static boolean sensorOriented = true;
	public int lastOrientation = -1;
	/**
	 * Adds 90 only when not sensorOriented and wraps into 0..359, so 270 becomes 360 and then 0;
	 * the loop also folds larger inputs, for example 450 gives 180.
	 */
	public static int adjustRotation(int rotation)
	{
		if (!sensorOriented)
		{
			rotation += 90;
			while (rotation >= 360)
				rotation -= 360;
		}
		return rotation;
	}
	/**
	 * Maps displayRotation and the camera facing to a degree value. Example: at 0 with
	 * sensorOriented, front gives 90 and back 270. At 180 without sensorOriented, either facing
	 * gives 180. A displayRotation outside 0, 90, 180 and 270 falls through and gives 0.
	 */
	public static int computeDisplayRotation(boolean facingFront)
	{
		int rotation = 0;
		switch (displayRotation)
		{
		case 0:
			if (sensorOriented)
			{
				if (facingFront)
					rotation = 90;
				else
					rotation = 270;
			}
			break;
		case 90:
			if (!sensorOriented)
			{
				if (facingFront)
					rotation = 270;
				else
					rotation = 90;
			}
			break;
		case 180:
			if (sensorOriented)
			{
				if (facingFront)
					rotation = 270;
				else
					rotation = 90;
			}
			else
				rotation = 180;
			break;
		case 270:
			if (sensorOriented)
				rotation = 180;
			else if (facingFront)
				rotation = 90;
			else
				rotation = 270;
			break;
		}
		return rotation;
	}
	public boolean cameraActive;
	/**
	 * Called only from onDestroy, after super.onDestroy, with the fields collected during the
	 * session.
	 */
	public static native void NativeOnResult(long jniHandle, String outputPath, String mime, int resultCode,
											 String msg);
	/**
	 * Reused by formatTime so that each call only creates a new formatter.
	 */
	public final Calendar calendar = Calendar.getInstance();
	public final TimeZone utcZone = TimeZone.getTimeZone("UTC");
	/**
	 * Treats the duration as milliseconds from the epoch read in UTC. It clamps negative values to
	 * zero and uses HH:mm:ss only when the 12-hour HOUR field is non-zero. Example: 75000 gives
	 * "01:15", and 3723000 gives "01:02:03".
	 */
	public final String formatTime(long duration)
	{
		if (duration < 0)
			duration = 0;
		Date date = new Date(duration);
		calendar.setTimeZone(utcZone);
		calendar.setTime(date);
		SimpleDateFormat formatter = new SimpleDateFormat(calendar.get(Calendar.HOUR) != 0 ? "HH:mm:ss" : "mm:ss");
		formatter.setTimeZone(utcZone);
		return formatter.format(date);
	}
	/**
	 * finish() leads to onDestroy, which is where these fields are actually posted.
	 */
	public final void finishWithError(String msg)
	{
		outputPath = null;
		resultMime = null;
		resultCode = 2;
		resultPath = msg;
		finish();
	}
	/**
	 * Leaves resultPath as it is; only the code and the cleared path and mime tell the caller that
	 * the capture was cancelled.
	 */
	public final void finishCancelled()
	{
		outputPath = null;
		resultMime = null;
		resultCode = 4;
		finish();
	}
	public final void finishWithFailure(String msg)
	{
		outputPath = null;
		resultMime = null;
		resultCode = 3;
		resultPath = msg;
		finish();
	}
	/**
	 * Like the other static entry points, it first turns the torch off when a flash controller
	 * exists. It then calls the static method of the same name on the chosen implementation class.
	 * An unsupported camera type or any reflection failure gives null.
	 */
	@Keep
	public static int[] getSupportedCameraResolutions(int cameraType)
	{
		if (!isSpecificDeviceCameraSupported(cameraType))
			return null;
		DeviceToolsManager manager = DeviceToolsManager.instance;
		if (manager != null && manager.getFlashController() != null)
			manager.getFlashController().setTorch(false);
		try
		{
			Class clazz = getCameraClass();
			Method method = clazz.getDeclaredMethod("getSupportedCameraResolutions", int.class);
			return (int[]) method.invoke(clazz, cameraType);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Counts devices through the legacy android.hardware.Camera API whichever implementation class
	 * is chosen; any exception counts as no camera.
	 */
	@Keep
	public static boolean isCameraSupported()
	{
		DeviceToolsManager manager = DeviceToolsManager.instance;
		if (manager != null && manager.getFlashController() != null)
			manager.getFlashController().setTorch(false);
		try
		{
			return android.hardware.Camera.getNumberOfCameras() > 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	/**
	 * A null or non-Boolean result from the reflected call is treated as false, as is any
	 * exception, including a null camera class.
	 */
	@Keep
	public static boolean isSpecificDeviceCameraSupported(int cameraType)
	{
		if (!isCameraSupported())
			return false;
		DeviceToolsManager manager = DeviceToolsManager.instance;
		if (manager != null && manager.getFlashController() != null)
			manager.getFlashController().setTorch(false);
		try
		{
			Class clazz = getCameraClass();
			Method method = clazz.getDeclaredMethod("isSpecificDeviceCameraSupported", int.class);
			return Boolean.TRUE.equals(method.invoke(clazz, cameraType));
		}
		catch (Exception e)
		{
			return false;
		}
	}
	/**
	 * Must run where App.sActivity is set. The display rotation is stored in a static first so
	 * that onCreate of the new instance can read it. Each mode writes only its own extras; the
	 * photo and video modes are kept out of recents, and the audio mode uses single-top.
	 * setPackage keeps the intent inside this app.
	 */
	@Keep
	public static void show(long nativeHandle, int mode, int cameraType, int width, int height, int quality,
							boolean monochrome, int flashlight, String photoStamp, String audioOutputPath,
							int audioFormat, boolean audioStereo, int sampleRate, int audioBitRate,
							boolean startRecording, boolean disableListening, boolean autoRotate,
							boolean backRecording)
	{
		DeviceToolsManager manager = DeviceToolsManager.instance;
		if (manager != null && manager.getFlashController() != null)
			manager.getFlashController().setTorch(false);
		boolean allwinnerDevice = Utils.isAllwinnerDevice;
		windowRotation = App.sActivity.getWindowManager().getDefaultDisplay().getRotation();
		App activity = App.sActivity;
		Intent intent = new Intent(activity, CaptureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("native", nativeHandle);
		bundle.putInt("mode", mode);
		switch (mode)
		{
		case MODE_CAMERA:
			bundle.putInt("camera_type", cameraType);
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			bundle.putInt("quality", quality);
			bundle.putBoolean("monochrome", monochrome);
			bundle.putInt("flashlight", flashlight);
			bundle.putString("photostamp", photoStamp);
			bundle.putBoolean("autorotate", autoRotate);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			break;
		case MODE_AUDIO_LISTENING:
			bundle.putString("audio_output_filepath", audioOutputPath);
			bundle.putInt("audio_format", audioFormat);
			bundle.putBoolean("audio_stereo", audioStereo);
			bundle.putInt("audio_sample_rate", sampleRate);
			bundle.putInt("audio_encoding_bit_rate", audioBitRate);
			bundle.putBoolean("startrecording", startRecording);
			bundle.putBoolean("disablelistening", disableListening);
			bundle.putBoolean("back_recording", backRecording);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			break;
		case MODE_VIDEO:
			bundle.putInt("camera_type", cameraType);
			bundle.putInt("quality", quality);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			break;
		}
		intent.putExtras(bundle);
		intent.setPackage(activity.getPackageName());
		activity.startActivity(intent);
	}
	/**
	 * With visible false this only removes controls. Otherwise it adds the corner back button, the
	 * shutter, a camera switch when the implementation reports more than one camera, a flash
	 * button in photo mode, and a timer in video mode. Each add is skipped when its field is
	 * already set, so repeated calls add nothing twice.
	 */
	public final void setupControls(boolean visible)
	{
		if (visible)
		{
			addBackButton(rootLayout, true);
			addShutterButton();
			boolean hasSeveralCameras = false;
			// A reflection failure leaves hasSeveralCameras false, so no switch button appears.
			try
			{
				Class clazz = getCameraClass();
				Method method = clazz.getDeclaredMethod("hasSeveralCameras");
				hasSeveralCameras = Boolean.TRUE.equals(method.invoke(clazz));
			}
			catch (Exception e)
			{
			}
			if (hasSeveralCameras && switchButton == null)
			{
				switchButton = new ImageButton(this);
				switchButton.setBackgroundResource(R.drawable.rounded);
				switchButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.flip_camera));
				rootLayout.addView(switchButton, createSwitchParams(displayRotation));
				switchButton.setOnClickListener(new ClickListener(1, this));
				switchButton.setRotation(adjustRotation(displayRotation));
			}
			// The flash button appears only if the device has a flash and the controller reports
			// isRecording(); the icon follows flashMode.
			if (mode == MODE_CAMERA && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
			{
				if (cameraController != null && cameraController.isRecording() && flashButton == null)
				{
					flashButton = new ImageButton(this);
					flashButton.setBackgroundResource(R.drawable.rounded);
					int resId;
					switch (flashMode)
					{
					case 0:
						resId = R.drawable.flash_off;
						break;
					case 1:
						resId = R.drawable.flash_on;
						break;
					default:
						resId = R.drawable.flash_auto;
						break;
					}
					flashButton.setImageDrawable(AppCompatResources.getDrawable(this, resId));
					flashButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					rootLayout.addView(flashButton, createFlashParams(displayRotation));
					flashButton.setOnClickListener(new ClickListener(2, this));
					flashButton.setRotation(adjustRotation(displayRotation));
				}
			}
			if (mode == MODE_VIDEO)
				addTimer();
		}
		else
			removeControls();
	}
	/**
	 * Listeners are detached before the views are removed, and the fields are nulled so that the
	 * add methods create the views again later. In audio mode the chronometer belongs to the
	 * layout built in onCreate and is reused, so only video mode removes it here.
	 */
	public final void removeControls()
	{
		if (backButton != null)
		{
			backButton.setOnClickListener(null);
			rootLayout.removeView(backButton);
			backButton = null;
		}
		if (shutterButton != null)
		{
			shutterButton.setOnClickListener(null);
			rootLayout.removeView(shutterButton);
			shutterButton = null;
		}
		if (switchButton != null)
		{
			switchButton.setOnClickListener(null);
			rootLayout.removeView(switchButton);
			switchButton = null;
		}
		if (flashButton != null)
		{
			flashButton.setOnClickListener(null);
			rootLayout.removeView(flashButton);
			flashButton = null;
		}
		if (mode == MODE_VIDEO && timer != null)
		{
			timer.stop();
			rootLayout.removeView(timer);
			timer = null;
		}
	}
	/**
	 * Ends audio capture. With disableListening it finishes at once with success and a mime chosen
	 * by audioFormat (0 gives mp4, any other value wav). With an output file it builds the
	 * listening screen directly in rootLayout. With no output file it goes back to the recording
	 * screen.
	 */
	public final void showAudioReview()
	{
		if (!backRecording)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopAudioRecording();
		if (disableListening)
		{
			resultMime = audioFormat == 0 ? "audio/mp4" : "audio/wav";
			resultCode = 0;
			finish();
		}
		else if (outputPath != null)
		{
			// The labels sit 100dp and the seek bar 88dp above the bottom, so they clear the 64dp
			// close button and its margins.
			final int padding = Utils.dpToPx(this, 10);
			playPosition = 0;
			playButton = new ImageButton(this);
			playButton.setBackgroundResource(R.drawable.rounded);
			playButton.setOnClickListener(this);
			int size = Utils.dpToPx(this, 96);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
			params.gravity = Gravity.CENTER;
			rootLayout.addView(playButton, params);
			addCloseButton(rootLayout);
			addBackButton(rootLayout, false);
			elapsedText = new TextView(this);
			elapsedText.setTextSize(20);
			elapsedText.setText("00:00");
			elapsedText.setTextColor(Color.BLACK);
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
												  ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			params.rightMargin = params.leftMargin = padding * 3;
			params.bottomMargin = Utils.dpToPx(this, 100);
			rootLayout.addView(elapsedText, params);
			totalText = new TextView(this);
			totalText.setTextSize(20);
			totalText.setTextColor(Color.BLACK);
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
												  ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			params.rightMargin = params.leftMargin = padding * 3;
			params.bottomMargin = Utils.dpToPx(this, 100);
			rootLayout.addView(totalText, params);
			seekBar = new SeekBar(this);
			seekBar.setOnSeekBarChangeListener(new SeekListener(this, 1));
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
												  ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			params.rightMargin = params.leftMargin = padding;
			params.bottomMargin = Utils.dpToPx(this, 88);
			rootLayout.addView(seekBar, params);
			showPlayIcon();
			// prepare() is synchronous; an IOException is only printed, and the review screen
			// stays up without PreparedListener having run.
			player = new MediaPlayer();
			try
			{
				player.setDataSource(outputPath);
				player.setOnPreparedListener(new PreparedListener(1, this));
				player.prepare();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			// DelayedUpdate gets its first run 50 ms after the player is prepared.
			handler = new Handler();
			handler.postDelayed(new DelayedUpdate(this, 1), 50);
		}
		else
			tryResumePlayback();
	}
	/**
	 * Used by audio review: besides the play icon it puts the file picture back in iconView, which
	 * exists only in audio mode.
	 */
	public final void showPlayIcon()
	{
		playing = false;
		iconView.setImageResource(R.drawable.file);
		playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.play_btn));
	}
	/**
	 * Used by video review: also clears the fade-out animation that playback attaches to the play
	 * button.
	 */
	public final void resetPlayButton()
	{
		playing = false;
		playButton.setAnimation(null);
		playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.play_btn));
	}
	/**
	 * Tears down video review: the handler callbacks are cleared first so that no update touches a
	 * released player. stop() is called before release(), and every review field is nulled so that
	 * onClick and tryResumePlayback see the capture state again.
	 */
	public final void stopPlayback()
	{
		playing = false;
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		if (reviewLayout != null)
		{
			reviewLayout.removeAllViews();
			closeButton = null;
			backButton = null;
			seekBar = null;
			elapsedText = null;
			totalText = null;
			playButton = null;
			rootLayout.removeView(reviewLayout);
			reviewLayout = null;
		}
	}
	/**
	 * Tears down audio review, whose views live directly in rootLayout and must be removed one by
	 * one. A non-null seekBar marks the labels and play button as present, and a non-null
	 * closeButton marks the close and back pair.
	 */
	public final void releasePlayer()
	{
		playing = false;
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (player != null)
		{
			player.release();
			player = null;
		}
		if (seekBar != null)
		{
			rootLayout.removeView(seekBar);
			seekBar = null;
			rootLayout.removeView(elapsedText);
			elapsedText = null;
			rootLayout.removeView(totalText);
			totalText = null;
			rootLayout.removeView(playButton);
			playButton = null;
		}
		if (closeButton != null)
		{
			rootLayout.removeView(closeButton);
			closeButton = null;
			rootLayout.removeView(backButton);
			backButton = null;
		}
	}
	/**
	 * Returns true when it switched from a review screen back to capture, which onBackPressed uses
	 * to stay open. In audio mode, review is recognised by the missing shutter, which
	 * stopAudioRecording removed. In video mode it is recognised by cameraActive being false. In
	 * photo mode it also needs no progress bar, so back is ignored for resuming while a submitted
	 * photo is being processed.
	 */
	public final boolean tryResumePlayback()
	{
		boolean resumed = false;
		if (mode == MODE_AUDIO_LISTENING)
		{
			if (shutterButton == null)
			{
				releasePlayer();
				addBackButton(rootLayout, false);
				addShutterButton();
				// Sets the chronometer back to zero for the next recording.
				timer.setBase(SystemClock.elapsedRealtime());
				timer.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.place_mic);
				resumed = true;
			}
		}
		else if (mode == MODE_VIDEO)
		{
			if (!cameraActive)
			{
				stopPlayback();
				addTimer();
				cameraController.onResume();
				cameraActive = true;
				resumed = true;
			}
		}
		else if (!cameraActive && progressBar == null)
		{
			removeReviewLayout();
			cameraController.onResume();
			cameraActive = true;
			resumed = true;
		}
		return resumed;
	}
	/**
	 * Photo review teardown; it expects reviewContainer to be set whenever reviewLayout is,
	 * because the container is used without its own null check.
	 */
	public final void removeReviewLayout()
	{
		if (reviewLayout != null)
		{
			reviewLayout.removeAllViews();
			photoView = null;
			rootLayout.removeView(reviewLayout);
			reviewLayout = null;
			reviewContainer.removeAllViews();
			closeButton = null;
			backButton = null;
			rootLayout.removeView(reviewContainer);
			reviewContainer = null;
		}
	}
	/**
	 * Playback position in milliseconds, kept from wall-clock time between start and pause rather
	 * than read from the player.
	 */
	public long playPosition;
	public long playStartTime;
	public MediaPlayer player;
	public ImageButton playButton;
	public TextView elapsedText;
	public TextView totalText;
	public SeekBar seekBar;
	public ImageView iconView;
	public ProgressBar progressBar;
	// Audio recording mode.
	public long pausedAt;
	public Handler handler;
	public MediaRecorder recorder;
	/**
	 * Guards recorder.reset() in releaseRecorder, so only a prepared recorder is reset.
	 */
	public boolean recorderPrepared;
	/**
	 * Drives BlinkTask every 500 ms while audio records; stopAudioRecording cancels it.
	 */
	public Timer recordTimer;
	public Chronometer timer;
	public boolean recording;
	public boolean disableListening;
	public boolean startRecording;
	public boolean backRecording;
	public String audioOutputPath;
	public int audioFormat;
	public boolean audioStereo;
	public int sampleRate;
	public int audioBitRate;
	/**
	 * Recording itself is done by the native-side MultimediaToolsImpl. A non-zero error code stops
	 * it and finishes with that code as resultCode, and a missing implementation finishes with
	 * code 5. On success the shutter turns into a red stop button and the chronometer starts from
	 * zero.
	 */
	public final void startAudioRecording()
	{
		MultimediaToolsImpl impl = NativeGetMultimediaToolsImpl(nativeHandle);
		if (impl != null)
		{
			int errcode = impl.startAudioRecording(audioOutputPath, audioFormat, audioStereo, sampleRate, audioBitRate,
												   false, backRecording);
			if (errcode != 0)
			{
				impl.stopAudioRecording(false);
				outputPath = null;
				resultMime = null;
				resultCode = errcode;
				finish();
			}
			else
			{
				outputPath = audioOutputPath;
				recorderPrepared = true;
				recording = true;
				shutterButton.setOnClickListener(this);
				iconView.setImageResource(R.drawable.mic_recording);
				shutterButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.stop_btn));
				shutterButton.setColorFilter(0xFFA62720);
				recordTimer = new Timer();
				recordTimer.schedule(new BlinkTask(this), 500, 500);
				timer.setBase(SystemClock.elapsedRealtime());
				timer.start();
				if (!backRecording)
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		else
		{
			outputPath = null;
			resultMime = null;
			resultCode = 5;
			finish();
		}
	}
	/**
	 * removeControls runs first, so the shutter disappears; tryResumePlayback later reads that
	 * missing shutter as the sign of the review state.
	 */
	public final void stopAudioRecording()
	{
		removeControls();
		if (recordTimer != null)
		{
			recordTimer.cancel();
			recordTimer.purge();
			recordTimer = null;
		}
		timer.stop();
		timer.setVisibility(View.GONE);
		recording = false;
		MultimediaToolsImpl impl = NativeGetMultimediaToolsImpl(nativeHandle);
		if (impl != null)
			impl.stopAudioRecording(false);
	}
	/**
	 * Does nothing when no MediaRecorder exists, which lets onPause call it in every non-audio
	 * mode. MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
	 * outputPath is then cleared so that the stop click skips review.
	 */
	public final void releaseRecorder()
	{
		if (recorder != null)
		{
			if (recording)
			{
				try
				{
					recorder.stop();
				}
				catch (RuntimeException ex)
				{
					outputPath = null;
				}
				recording = false;
			}
			if (recorderPrepared)
			{
				recorder.reset();
				recorderPrepared = false;
			}
			recorder.release();
			recorder = null;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	// Photo/video capture mode.
	public boolean monochrome;
	public int width;
	public int height;
	public int quality;
	public String photoStamp;
	public boolean autoRotate;
	// Review layout.
	public ReviewLayout reviewLayout;
	public ReviewLayout reviewContainer;
	public boolean playing;
	public ZoomablePhotoView photoView;
	public ImageProcessingTask processor;
	/**
	 * Scales the video size to fit inside the measure specs while keeping its aspect ratio, and
	 * measures as 0x0 until both sizes are positive. Example: a 1920x1080 video in 1080x2000 gives
	 * scale min(0.5625, 1.85) and a size of 1080x607.
	 */
	public static class TextureViewEx extends TextureView
	{
		public int videoWidth;
		public int videoHeight;
		public TextureViewEx(Context context)
		{
			super(context);
		}
		@Override
		public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			if (videoWidth <= 0 || videoHeight <= 0)
				setMeasuredDimension(0, 0);
			else
			{
				int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
				int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
				float scale = Math.min((float) maxWidth / (float) videoWidth,
									   (float) maxHeight / (float) videoHeight);
				int width = (int) (videoWidth * scale);
				int height = (int) (videoHeight * scale);
				setMeasuredDimension(width, height);
			}
		}
	}
	/**
	 * Stores the requested rotation instead of applying it at once. onLayout turns the layout
	 * about its centre by (offset + rotation) mod 360, and onMeasure swaps the width and height
	 * specs at 90 and 270 so that the children are laid out for the rotated shape.
	 */
	public static class ReviewLayout extends FrameLayout
	{
		public float offset;
		public float rotation;
		public ReviewLayout(Context context)
		{
			super(context);
		}
		@Override
		public final void setRotation(float rotation)
		{
			this.rotation = rotation;
			requestLayout();
		}
		@Override
		public final void onLayout(boolean isChanged, int left, int top, int right, int bottom)
		{
			super.onLayout(isChanged, left, top, right, bottom);
			super.setPivotX(getWidth() >> 1);
			super.setPivotY(getHeight() >> 1);
			super.setRotation((offset + rotation) % 360);
		}
		@Override
		public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Float remainder, so offset 90 plus rotation 270 gives 0 and the specs are not
			// swapped.
			float rotation = (offset + this.rotation) % 360;
			if (rotation == 90 || rotation == 270)
				super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	/**
	 * Chooses CameraNewImpl on API 22 and above when its isCamera2ApiSupported returns true, and
	 * CameraOldImpl otherwise. If an exception occurs, for example when unboxing a null result,
	 * the field stays null and the next call tries again; callers then fail inside their own try
	 * blocks.
	 */
	public static Class getCameraClass()
	{
		if (cameraImplClass == null)
		{
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				{
					Method method = CameraNewImpl.class.getDeclaredMethod("isCamera2ApiSupported");
					if ((Boolean) method.invoke(CameraNewImpl.class))
						cameraImplClass = CameraNewImpl.class;
				}
				if (cameraImplClass == null)
					cameraImplClass = CameraOldImpl.class;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return cameraImplClass;
	}
	public static native MultimediaToolsImpl NativeGetMultimediaToolsImpl(long jniHandle);
	/**
	 * Goes the short way across 0 and 360: 0 to 270 becomes 360 to 270, a 90-degree turn back, and
	 * 270 to 0 becomes 270 to 360. Fill-after keeps the final angle, because updateRotation sets
	 * the view rotation to 0 before starting the animation.
	 */
	public static RotateAnimation createRotateAnimation(float pivotX, float pivotY, int fromDegress, int toDegrees)
	{
		if (fromDegress == 0 && toDegrees == 270)
			fromDegress = 360;
		else if (fromDegress == 270 && toDegrees == 0)
			toDegrees = 360;
		RotateAnimation animation = new RotateAnimation(fromDegress, toDegrees, pivotX, pivotY);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		return animation;
	}
	/**
	 * Does nothing when a back button already exists. Only the corner form is rotated with the
	 * display; the review form stays upright inside its parent.
	 */
	public final void addBackButton(FrameLayout rootLayout, boolean cornerOnly)
	{
		if (backButton == null)
		{
			backButton = new ImageButton(this);
			backButton.setBackgroundResource(cornerOnly || mode == MODE_AUDIO_LISTENING ? R.drawable.rounded :
													   R.drawable.shutter_btn_bg);
			backButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.back_btn));
			backButton.setOnClickListener(this);
			rootLayout.addView(backButton, createBackParams(displayRotation, cornerOnly));
			if (cornerOnly)
				backButton.setRotation(adjustRotation(displayRotation));
		}
	}
	/**
	 * Video and audio show the record icon, photo shows the take icon; only photo mode adds 3dp
	 * padding and fit-centre scaling.
	 */
	public final void addShutterButton()
	{
		if (shutterButton == null)
		{
			shutterButton = new ImageButton(this);
			shutterButton.setBackground(AppCompatResources.getDrawable(this,
																	   mode == MODE_AUDIO_LISTENING ? R.drawable.shutter_btn_bg : R.drawable.rounded));
			shutterButton.setImageDrawable(
					AppCompatResources.getDrawable(this, mode != MODE_CAMERA ? R.drawable.record_btn : R.drawable.take_btn));
			shutterButton.setOnClickListener(this);
			if (mode == MODE_CAMERA)
			{
				int padding3 = Utils.dpToPx(this, 3);
				shutterButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				shutterButton.setPadding(padding3, padding3, padding3, padding3);
			}
			rootLayout.addView(shutterButton, createShutterParams(displayRotation));
			shutterButton.setRotation(adjustRotation(displayRotation));
		}
	}
	/**
	 * Unlike the other add methods, this always creates a new button and replaces the field,
	 * anchored bottom-end in the given parent.
	 */
	public final void addCloseButton(FrameLayout rootLayout)
	{
		closeButton = new ImageButton(this);
		closeButton.setBackgroundResource(2131231399);
		closeButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.submit_btn));
		closeButton.setOnClickListener(this);
		ImageButton button = closeButton;
		int size = Utils.dpToPx(this, 64);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		int padding = Utils.dpToPx(this, 10);
		params.setMargins(padding, padding, padding, padding);
		params.gravity = Gravity.BOTTOM | Gravity.END;
		rootLayout.addView(button, params);
	}
	/**
	 * The pivot is set from the current width and height; updateRotation sets it again before
	 * later rotations.
	 */
	public final void addTimer()
	{
		if (timer == null)
		{
			timer = new Chronometer(this);
			timer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			timer.setTextColor(Color.WHITE);
			rootLayout.addView(timer, createIndicatorParams(displayRotation));
			timer.setPivotX(timer.getWidth() >> 1);
			timer.setPivotY(timer.getHeight() >> 1);
			timer.setRotation(adjustRotation(displayRotation));
		}
	}
	/**
	 * First moves each present control to the corner or edge for the new rotation, then animates
	 * from the old angle to the new one, both passed through adjustRotation. The back button moves
	 * only outside audio mode and outside review. The timer is turned without animation, and the
	 * review layouts turn through ReviewLayout.setRotation.
	 */
	public final void updateRotation(int oldDisplayRotation, int newDisplayRotation)
	{
		if (shutterButton != null)
			shutterButton.setLayoutParams(createShutterParams(newDisplayRotation));
		if (switchButton != null)
			switchButton.setLayoutParams(createSwitchParams(newDisplayRotation));
		if (flashButton != null)
			flashButton.setLayoutParams(createFlashParams(newDisplayRotation));
		if (mode == MODE_VIDEO && timer != null)
			timer.setLayoutParams(createIndicatorParams(newDisplayRotation));
		if (mode != MODE_AUDIO_LISTENING && reviewLayout == null && backButton != null)
			backButton.setLayoutParams(createBackParams(newDisplayRotation, true));
		oldDisplayRotation = adjustRotation(oldDisplayRotation);
		newDisplayRotation = adjustRotation(newDisplayRotation);
		if (shutterButton != null)
		{
			shutterButton.setRotation(0);
			shutterButton.startAnimation(createRotateAnimation(shutterButton.getWidth() >> 1,
															   shutterButton.getHeight() >> 1, oldDisplayRotation,
															   newDisplayRotation));
		}
		if (flashButton != null)
		{
			flashButton.setRotation(0);
			flashButton.startAnimation(createRotateAnimation(flashButton.getWidth() >> 1, flashButton.getHeight() >> 1,
															 oldDisplayRotation, newDisplayRotation));
		}
		if (switchButton != null)
		{
			switchButton.setRotation(0);
			switchButton.startAnimation(createRotateAnimation(switchButton.getWidth() >> 1,
															  switchButton.getHeight() >> 1, oldDisplayRotation,
															  newDisplayRotation));
		}
		if (mode == MODE_VIDEO && timer != null)
		{
			timer.setPivotX(timer.getWidth() >> 1);
			timer.setPivotY(timer.getHeight() >> 1);
			timer.setRotation(newDisplayRotation);
		}
		if (reviewLayout != null)
		{
			reviewLayout.setRotation(newDisplayRotation);
			if (reviewContainer != null)
				reviewContainer.setRotation(newDisplayRotation);
		}
		else if (backButton != null)
		{
			backButton.setRotation(0);
			backButton.startAnimation(createRotateAnimation(backButton.getWidth() >> 1, backButton.getHeight() >> 1,
															oldDisplayRotation, newDisplayRotation));
		}
	}
	/**
	 * When no review is open, it stops any audio recording and finishes with code 1 and no output;
	 * from a review screen it returns to capture instead.
	 */
	@Override
	public final void onBackPressed()
	{
		if (!tryResumePlayback())
		{
			if (mode == MODE_AUDIO_LISTENING && recording)
				stopAudioRecording();
			outputPath = null;
			resultMime = null;
			resultCode = 1;
			removeControls();
			finish();
		}
	}
	@Override
	public void onClick(View view)
	{
		// The back button is checked before the mode dispatch, so it behaves the same in every
		// mode.
		if (view == backButton)
			onBackPressed();
		else
		{
			switch (mode)
			{
			case MODE_AUDIO_LISTENING:
				if (view == shutterButton)
				{
					if (recording)
						showAudioReview();
					else
						startAudioRecording();
				}
				else if (view == closeButton)
				{
					releasePlayer();
					resultMime = audioFormat == 0 ? "audio/mp4" : "audio/wav";
					resultCode = 0;
					finish();
				}
				else if (view == playButton)
				{
					if (playing && player.isPlaying())
					{
						if (player != null)
						{
							// Example: at position 2000, started at t=1000 and paused at t=4500,
							// the position becomes 5500, then is capped to the duration, for
							// example 5000.
							long now = System.currentTimeMillis();
							playPosition += now - playStartTime;
							playPosition = Math.min(playPosition, player.getDuration());
							elapsedText.setText(formatTime(playPosition));
							seekBar.setProgress((int) playPosition);
							playStartTime = now;
							player.pause();
							showPlayIcon();
						}
					}
					else
					{
						if (player != null)
						{
							player.start();
							playStartTime = System.currentTimeMillis();
							playing = true;
							iconView.setImageResource(R.drawable.mic_playing);
							playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.pause_btn));
						}
					}
				}
				break;
			case MODE_CAMERA:
				// While the preview is active, any click that reaches here, other than back, hands
				// capture to the controller once it is ready; the controls are removed first.
				if (cameraActive)
				{
					if (cameraController.isReady())
					{
						removeControls();
						cameraController.startRecording();
					}
				}
				else if (view == closeButton)
				{
					// A running processor means the image is still being worked on, so instead of
					// finishing it shows a white spinner and makes the window ignore touches; the
					// progress bar also stops tryResumePlayback from reopening the camera.
					if (processor == null)
					{
						removeReviewLayout();
						resultMime = "image/jpeg";
						resultCode = 0;
						finish();
					}
					else
					{
						progressBar = new ProgressBar(this);
						progressBar.setIndeterminate(true);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						rootLayout.addView(progressBar, params);
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
											 WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
					}
				}
				break;
			case MODE_VIDEO:
				if (cameraActive)
				{
					if (view == shutterButton && cameraController.isReady())
					{
						if (recording)
						{
							// Order matters: mark the camera inactive, drop the controls, stop the
							// recorder (which can clear outputPath), pause the preview, then clear
							// the root before building review.
							cameraActive = false;
							removeControls();
							releaseRecorder();
							cameraController.onPause();
							rootLayout.removeAllViews();
							if (outputPath != null)
							{
								playPosition = 0;
								reviewLayout = new ReviewLayout(this);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								params.gravity = Gravity.CENTER;
								rootLayout.addView(reviewLayout, params);
								playButton = new ImageButton(this);
								playButton.setBackgroundResource(R.drawable.rounded);
								playButton.setOnClickListener(this);
								int size = Utils.dpToPx(this, 96);
								params = new FrameLayout.LayoutParams(size, size);
								params.gravity = Gravity.CENTER;
								reviewLayout.addView(playButton, params);
								addCloseButton(reviewLayout);
								addBackButton(reviewLayout, false);
								int padding = Utils.dpToPx(this, 10);
								elapsedText = new TextView(this);
								elapsedText.setTextSize(20);
								elapsedText.setText("00:00");
								elapsedText.setTextColor(Color.WHITE);
								params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																	  ViewGroup.LayoutParams.WRAP_CONTENT);
								params.gravity = Gravity.BOTTOM | Gravity.LEFT;
								params.rightMargin = params.leftMargin = padding * 3;
								// Labels sit 108dp and the seek bar 96dp above the bottom, clear
								// of the close button inside the rotating layout.
								params.bottomMargin = Utils.dpToPx(this, 108);
								reviewLayout.addView(elapsedText, params);
								totalText = new TextView(this);
								totalText.setTextSize(20);
								totalText.setTextColor(Color.WHITE);
								params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																	  ViewGroup.LayoutParams.WRAP_CONTENT);
								params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
								params.rightMargin = params.leftMargin = padding * 3;
								params.bottomMargin = Utils.dpToPx(this, 108);
								reviewLayout.addView(totalText, params);
								seekBar = new SeekBar(this);
								seekBar.setOnSeekBarChangeListener(new SeekListener(this, 0));
								params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																	  ViewGroup.LayoutParams.WRAP_CONTENT);
								params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
								params.rightMargin = params.leftMargin = padding;
								params.bottomMargin = Utils.dpToPx(this, 96);
								reviewLayout.addView(seekBar, params);
								resetPlayButton();
								TextureViewEx textureView = new TextureViewEx(this);
								textureView.setOnClickListener(new ClickListener(0, this));
								textureView.setSurfaceTextureListener(new SurfaceListener(this, textureView));
								params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																	  ViewGroup.LayoutParams.MATCH_PARENT);
								params.gravity = Gravity.CENTER;
								// Inserted at index 0 so the video surface is drawn beneath the
								// controls already added.
								reviewLayout.addView(textureView, 0, params);
								handler = new Handler();
								handler.postDelayed(new DelayedUpdate(this, 0), 50);
								reviewLayout.setRotation(displayRotation);
							}
							else
								tryResumePlayback();
						}
						else
						{
							try
							{
								// The shutter stops taking clicks while the recorder is being
								// prepared.
								shutterButton.setOnClickListener(null);
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								recorder = new MediaRecorder();
								cameraController.releaseRecorder(recorder);
								File file = Utils.createCacheFile(VIDEO_SUBDIR, ".mp4");
								// A failed cache file leaves a null output path, which is passed
								// on to setOutputFile as it is.
								outputPath = file != null ? file.getAbsolutePath() : null;
								recorder.setOutputFile(outputPath);
								recorder.prepare();
								recorderPrepared = true;
								cameraController.configureRecorder(recorder);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
								releaseRecorder();
								return;
							}
							// Once recording starts, the camera can no longer be switched.
							if (switchButton != null)
							{
								rootLayout.removeView(switchButton);
								switchButton = null;
							}
							shutterButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.stop_btn));
							shutterButton.setColorFilter(0xFFFF0000);
						}
					}
				}
				else if (view == playButton)
				{
					if (playing && player.isPlaying())
					{
						if (player != null)
						{
							long now = System.currentTimeMillis();
							playPosition += now - playStartTime;
							playPosition = Math.min(playPosition, player.getDuration());
							elapsedText.setText(formatTime(playPosition));
							seekBar.setProgress((int) playPosition);
							playStartTime = now;
							player.pause();
							resetPlayButton();
						}
					}
					else
					{
						if (player != null)
						{
							player.start();
							playStartTime = System.currentTimeMillis();
							playing = true;
							playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.pause_btn));
							Animation animation = new AlphaAnimation(1.0f, 0.0f);
							animation.setStartOffset(500);
							animation.setDuration(1000);
							animation.setFillAfter(true);
							playButton.setAnimation(animation);
						}
					}
				}
				else if (view == closeButton)
				{
					stopPlayback();
					resultMime = "video/mp4";
					resultCode = 0;
					finish();
				}
				break;
			}
		}
	}
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Edge-to-edge is enabled before super.onCreate; rootLayout.setFitsSystemWindows below
		// keeps the controls inside the system bars.
		androidx.activity.EdgeToEdge.enable(this);
		super.onCreate(savedInstanceState);
		try
		{
			// Any Throwable from this native call, such as an UnsatisfiedLinkError, ends the
			// activity before any UI is built; nativeHandle is still 0 then, so onDestroy posts
			// nothing.
			PushNotificationService.NativeFake();
		}
		catch (Throwable ex)
		{
			super.finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Stays -1 when there are no extras or the mode is audio.
		int deviceId = -1;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			nativeHandle = bundle.getLong("native");
			mode = bundle.getInt("mode");
			switch (mode)
			{
			case MODE_CAMERA:
				deviceId = bundle.getInt("camera_type");
				width = bundle.getInt("width");
				height = bundle.getInt("height");
				quality = bundle.getInt("quality");
				monochrome = bundle.getBoolean("monochrome");
				flashMode = bundle.getInt("flashlight");
				photoStamp = bundle.getString("photostamp");
				autoRotate = bundle.getBoolean("autorotate");
				break;
			case MODE_VIDEO:
				deviceId = bundle.getInt("camera_type");
				quality = bundle.getInt("quality");
				break;
			case MODE_AUDIO_LISTENING:
				audioOutputPath = bundle.getString("audio_output_filepath");
				audioFormat = bundle.getInt("audio_format");
				audioStereo = bundle.getBoolean("audio_stereo");
				sampleRate = bundle.getInt("audio_sample_rate");
				audioBitRate = bundle.getInt("audio_encoding_bit_rate");
				startRecording = bundle.getBoolean("startrecording");
				disableListening = bundle.getBoolean("disablelistening");
				backRecording = bundle.getBoolean("back_recording");
				break;
			}
		}
		rootLayout = new FrameLayout(this);
		rootLayout.setFitsSystemWindows(true);
		setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
															  ViewGroup.LayoutParams.MATCH_PARENT));
		boolean allwinnerDevice = Utils.isAllwinnerDevice;
		// Clean old capture results.
		File rootDir = new File(Utils.getCacheDirectory() + "/" + MEDIA_DIR);
		Utils.deleteRecursively(rootDir);
		if (mode == MODE_AUDIO_LISTENING)
		{
			// Audio mode follows the orientation of the activity behind it; the camera modes are
			// locked to portrait and turn their controls instead.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																				 ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			rootLayout.addView(linearLayout, layoutParams);
			iconView = new ImageView(this);
			iconView.setAdjustViewBounds(true);
			iconView.setImageResource(R.drawable.place_mic);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Utils.dpToPx(this, 256),
																					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.gravity = Gravity.CENTER;
			linearLayout.addView(iconView, layoutParams2);
			timer = new Chronometer(this);
			timer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
			timer.setGravity(Gravity.CENTER);
			timer.setTextColor(0xFF000000);
			timer.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(timer, layoutParams3);
			addBackButton(rootLayout, false);
			addShutterButton();
			rootLayout.setBackgroundColor(Color.WHITE);
			if (startRecording)
				startAudioRecording();
		}
		else
		{
			// Converts the Surface index into degrees, for example ROTATION_90 (1) gives 90; both
			// statics start from it, and baseOrientation becomes 270 when the sensor is not
			// landscape-oriented.
			baseOrientation = displayRotation = windowRotation * 90;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			sensorOriented = Utils.isLandscape;
			if (!sensorOriented)
				baseOrientation = 270;
			rootLayout.setBackgroundColor(Color.BLACK);
			CameraControl controller;
			try
			{
				// Instantiated through the no-argument constructor of whichever class
				// getCameraClass chose; a failure leaves cameraController null, and the preview is
				// never set up.
				controller = (CameraControl) getCameraClass().getDeclaredConstructor().newInstance();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				controller = null;
			}
			cameraController = controller;
			if (cameraController != null)
				cameraController.setupPreview(this, rootLayout, deviceId, mode, quality, width, height, monochrome,
											  flashMode, photoStamp, autoRotate);
			cameraActive = true;
			if (orientationListener == null)
				orientationListener = new OrientationHandler(this, this);
		}
		// From API 24 a global layout listener is attached to the root view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
	}
	/**
	 * The controller is released before super.onDestroy; the result is posted afterwards, so every
	 * finish path above reports through this one place.
	 */
	@Override
	public final void onDestroy()
	{
		if (cameraController != null)
		{
			cameraController.release();
			cameraController = null;
		}
		super.onDestroy();
		// Post results only in destroyed state.
		if (nativeHandle != 0)
		{
			NativeOnResult(nativeHandle, outputPath, resultMime, resultCode, resultPath);
			nativeHandle = 0;
		}
	}
	/**
	 * During an audio recording it freezes the chronometer unless backRecording is set, then asks
	 * the implementation to pause. If it refuses or is missing, the recording ends and review
	 * opens. Other modes release any video recorder, which ends recording in progress.
	 */
	@Override
	public final void onPause()
	{
		if (mode == MODE_AUDIO_LISTENING)
		{
			if (recording)
			{
				if (!backRecording)
				{
					pausedAt = SystemClock.elapsedRealtime();
					timer.stop();
				}
				MultimediaToolsImpl impl = NativeGetMultimediaToolsImpl(nativeHandle);
				if (impl == null || !impl.pauseRecording(this))
					showAudioReview();
			}
		}
		else
			releaseRecorder();
		// cameraActive is set true even when construction failed, so the controller is checked
		// for null as well.
		if (cameraActive && cameraController != null)
			cameraController.onPause();
		super.onPause();
	}
	@Override
	public final void onResume()
	{
		super.onResume();
		if (mode == MODE_AUDIO_LISTENING)
		{
			if (recording)
			{
				if (pausedAt > 0)
				{
					// Shifts the base by the paused time so that it is not counted. Example: base
					// 10000, paused at 25000 and resumed at 40000 gives base 25000, and the
					// display stays at 15 s.
					timer.setBase(timer.getBase() + SystemClock.elapsedRealtime() - pausedAt);
					pausedAt = 0;
					timer.start();
				}
				MultimediaToolsImpl impl = NativeGetMultimediaToolsImpl(nativeHandle);
				if (impl != null)
					impl.resumeRecording(this);
			}
		}
		else
		{
			if (cameraActive && cameraController != null)
				cameraController.onResume();
		}
	}
	@Override
	public final void onStart()
	{
		super.onStart();
		// The orientation listener runs only while the activity is visible; onStop disables it
		// again.
		if (orientationListener != null)
			orientationListener.enable();
	}
	@Override
	public final void onStop()
	{
		if (orientationListener != null)
			orientationListener.disable();
		super.onStop();
	}
}
