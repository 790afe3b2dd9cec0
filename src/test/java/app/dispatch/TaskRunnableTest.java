/*
 * Robolectric tests that drive app entry points end to end: each launches the app through
 * AppHarness, sets up what its path needs, calls the entry point, then polls with waitFor until an
 * effect shows. Assertions come only after the wait, since the work runs on posted tasks or other
 * threads.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.util.SparseArray;

import app.appset.MediaRegistry;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.UIRTCScreenRendererView;
import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.PictureTakenCallback;
import com.e1c.mobile.videocalls.ChannelObserver;
import com.e1c.mobile.videocalls.FrameSource;
import com.e1c.mobile.videocalls.RemoteSession;
import com.e1c.mobile.videocalls.RendererSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.webrtc.DataChannel;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** The TaskRunnable cases that the program runs, each reached through its caller. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest
{
	@Test
	public void miuiPhoneNumbersRequestShowsTheSettingsDialog()
	{
		App app = AppHarness.launch();
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// Marks the op as ignored for this app's uid, the state in which the test expects the
		// dialog.
		shadowOf(ops).setMode(10020, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

		App.requestPhoneNumbersPermission(5L);
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("IDS_PERMISSION_REQUEST_MIUI_SHOW_WHEN_LOCK", shadowOf(dialog).getMessage().toString());
		assertTrue(app.getSharedPreferences("MiuiHelper", 0).getBoolean("SettingsShown", false));
		// Drains activities started earlier, so the next one read is the one the button starts.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button's handler runs from a posted message, so the main looper is idled
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
		assertEquals(app.getPackageName(), editor.getStringExtra("extra_pkgname"));
	}

	@Test
	public void screenTrackBoundToAViewShowsItsLastFrame()
	{
		AppHarness.launch();
		RendererSlot slot = new RendererSlot();
		// The slot's bitmap is the frame the view is expected to show; the slot sits at id 3, the
		// track number passed below.
		slot.bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		((SparseArray) MediaRegistry.getInstance().rendererSlots).put(3, slot);

		UIRTCScreenRendererView view = (UIRTCScreenRendererView) UIRTCScreenRendererView.create(11L);
		view.setScreenTrack(3L);
		AppHarness.waitFor(() -> view.contentImage != null);

		// Binding goes both ways: the slot records the view, and the view draws the slot's own
		// bitmap, not a copy.
		assertSame(view, slot.view);
		assertSame(slot.bitmap, view.contentImage.drawable);
	}

	@Test
	public void pictureTakenInASeriesIsSavedAndProcessedOnTheWorker() throws Exception
	{
		App app = AppHarness.launch();
		// Only the id 7 is checked later, in the engine call the test waits for; the other
		// arguments stay at plain values.
		CaptureActivity.showScanner(app, 7L, "", false, 0, new int[] {0, 1, 2, 3}, true, false, 0,
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0);
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

		new PictureTakenCallback(activity.cameraController).onPictureTaken(jpeg, null);
		AppHarness.waitFor(() -> !AppHarness.engineCalls("CaptureActivity.processPhoto(7, ").isEmpty());

		assertTrue(activity.currentItem.photoSaved);
		assertEquals(5, Files.readAllBytes(new File(activity.currentItem.photoPath()).toPath()).length);
	}

	@Test
	public void peerGreetingOnTheDataChannelMakesTheSessionReady()
	{
		AppHarness.launch();
		RemoteSession session = new RemoteSession(null, null);
		ByteBuffer greeting = ByteBuffer.allocate(8).putShort((short) 7168).putShort((short) 0).putInt(1);

		// flip sets the limit to the 8 bytes written and the position to 0; without it the buffer
		// would have nothing left to read.
		new ChannelObserver(session, null).onMessage(new DataChannel.Buffer((ByteBuffer) greeting.flip(), true));
		AppHarness.waitFor(() -> session.ready);
	}

	@Test
	public void capturedFrameIsCutIntoTilesForVisibleSessionsAndReleased()
	{
		AppHarness.launch();
		FrameSource source = new FrameSource();
		RemoteSession session = new RemoteSession(null, source);
		session.visible = true;
		source.sessions.add(session);
		AtomicBoolean freed = new AtomicBoolean();
		// A 4x2 I420 buffer: 8 luma bytes with stride 4 and 2 bytes each for U and V with stride
		// 2; its release callback sets freed.
		JavaI420Buffer buffer = JavaI420Buffer.wrap(4, 2, ByteBuffer.allocateDirect(8), 4,
				ByteBuffer.allocateDirect(2), 2, ByteBuffer.allocateDirect(2), 2, () -> freed.set(true));
		VideoFrame frame = new VideoFrame(buffer, 0, 0L);

		source.onFrame(frame);
		// The capturer drops its own reference once the callback returns.
		frame.release();
		AppHarness.waitFor(() -> !source.busy);

		assertEquals(1, source.frameNumber);
		assertNotNull(source.lastFrame);
		assertEquals(source.lastFrame.getWidth(), session.width);
		assertTrue(session.tilesPending);
		assertTrue(session.localFrame.id != 0);
		// freed is set only when the buffer's last reference goes, so every retain made while
		// handling the frame was matched by a release.
		assertTrue(freed.get());
	}
}
