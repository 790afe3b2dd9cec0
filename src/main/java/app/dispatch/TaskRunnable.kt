/*
 * Runs one of several small tasks chosen by an integer kind. Kinds 0 to 25 have their own cases,
 * and any other value writes an app profile. Each run casts the target and payload fields to the
 * types its branch expects, then calls into WorkManager, Firebase, AndroidX, an IPC client,
 * location or video-call code. Several branches reach library members by name through reflection,
 * using fieldOf and callHidden. Kind 16 parses an incoming screen-sharing packet into a session's
 * frame, canvas and replies, and posts kind 14 to show the result. Kind 17 cuts a captured video
 * frame into 128x128 JPEG tiles and sends only the tiles that changed.
 */
package app.dispatch

import android.app.AlertDialog
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.concurrent.futures.ResolvableFuture
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.profileinstaller.ProfileInstaller
import androidx.work.ListenableWorker
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.appset.MediaRegistry
import com.e1c.mobile.App
import com.e1c.mobile.NoOpClickListener
import com.e1c.mobile.PermissionSettingsClickListener
import com.e1c.mobile.UIRTCScreenRendererView
import com.e1c.mobile.Utils
import com.e1c.mobile.recogn.CaptureActivity
import com.e1c.mobile.videocalls.CallEvent2
import com.e1c.mobile.videocalls.FrameInfo
import com.e1c.mobile.videocalls.FrameSource
import com.e1c.mobile.videocalls.MediaPacket
import com.e1c.mobile.videocalls.RemoteSession
import com.e1c.mobile.videocalls.ServiceExecutors
import com.e1c.mobile.videocalls.SessionTask
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.inject.Provider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.MessagingAnalytics
import com.huawei.hms.location.HWLocation
import com.huawei.hms.locationSdk.x_2
import com.vk.push.common.AppInfo
import com.vk.push.core.ipc.BaseIPCClient
import com.vk.push.core.remote.config.omicron.b_2
import com.vk.push.core.remote.config.omicron.retriever.DataQuery
import com.vk.push.core.remote.config.omicron.retriever.RetrievalStatus
import concurrent.Priority
import org.webrtc.VideoFrame
import retry.Retry
import tagged.Holder2
import updates.Holder8
import java.io.ByteArrayOutputStream
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

// Runs one of several small tasks, chosen by [kind], on [target] with [payload].
class TaskRunnable : Runnable {

    /**
     * Picks the branch of run and is fixed at construction, so an instance does the same thing on
     * every run. Values outside 0 to 25 fall to the profile-writing default.
     */
    @JvmField
    val kind: Int
    /**
     * The object the branch acts on. Its type depends on kind and is checked only by the cast
     * inside run, so a wrong or missing object fails at that cast.
     */
    @JvmField
    val target: Any?
    @JvmField
    val payload: Any?

    constructor(client: BaseIPCClient, action: Function1<Any?, Unit>) {
        // Builds a kind-20 task. When it runs, each running request of client is passed to action
        // and the list is then emptied. Kind 21 builds one of these with a Retry as the action.
        kind = 20; target = client; payload = action
    }

    /**
     * Note the argument order: target comes first, then kind, as in TaskRunnable(slotView, 14,
     * bitmap) inside kind 16.
     */
    constructor(target: Any?, kind: Int, payload: Any?) {
        this.kind = kind; this.target = target; this.payload = payload
    }

    // Several cases below are the served libraries' own lambdas; where such a body reads a member
    // that the library keeps private to its package, it is read here by its name in the library.
    private fun fieldOf(owner: Any, name: String): Any? {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so the
        // field must be declared on the owner's exact class. Otherwise NoSuchFieldException leaves
        // run.
        val field = owner.javaClass.getDeclaredField(name)
        // This lifts the access check for this Field object only; the field's own modifiers are
        // unchanged.
        field.isAccessible = true
        return field.get(owner)
    }

    // Calls such a method, found by its name and number of arguments; an exception that the
    // method throws reaches the caller as itself.
    private fun callHidden(owner: Any, name: String, vararg args: Any?) {
        // declaredMethods excludes inherited methods and returns them in no set order. When
        // overloads share the argument count, whichever comes first is used. If nothing matches,
        // first throws NoSuchElementException.
        val method = owner.javaClass.declaredMethods.first { it.name == name && it.parameterTypes.size == args.size }
        method.isAccessible = true
        try {
            method.invoke(owner, *args)
        } catch (e: InvocationTargetException) {
            // Unwrapping keeps the library's own exception type, such as the IllegalStateException
            // described for kind 1, instead of the reflective wrapper.
            throw e.targetException
        }
    }

    /**
     * Kind 19 completes a ConstraintTrackingWorker's own result future from the delegate future in
     * payload. The flag is read and the future completed as one step under the worker's lock
     * object, so anything else holding that lock sees either both or neither.
     */
    @Suppress("UNCHECKED_CAST")
    private fun completeFuture() {
        val worker = target as ConstraintTrackingWorker
        val worker2 = payload as ListenableFuture<ListenableWorker.Result>
        val future = fieldOf(worker, "future") as SettableFuture<ListenableWorker.Result>
        synchronized(fieldOf(worker, "lock")!!) {
            // While constraints are unmet the worker gets a retry result instead of being linked
            // to the request.
            if (fieldOf(worker, "areConstraintsUnmet") as Boolean) {
                future.set(ListenableWorker.Result.retry())
            } else {
                // setFuture makes future follow payload's outcome later, whether success, failure
                // or cancellation.
                future.setFuture(worker2)
            }
        }
    }

    /**
     * Kind 20 passes each running request to the callback while holding the list's monitor, then
     * removes them all. The clear comes after the loop, so a callback that throws leaves every
     * request in the list.
     */
    private fun clearRequests() {
        val client = target as BaseIPCClient
        @Suppress("UNCHECKED_CAST")
        val callback = payload as Function1<Any?, Unit>
        synchronized(client.runningRequests) {
            val it = client.runningRequests.iterator()
            while (it.hasNext()) {
                callback.invoke(it.next())
            }
            client.runningRequests.clear()
        }
    }

    /**
     * Kind 5 tells each outer listener of the Processor that the work with this generational id
     * has finished, passing false for needsReschedule. It holds the processor's lock so the list
     * is not changed meanwhile by code using that lock.
     */
    @Suppress("UNCHECKED_CAST")
    private fun notifyListeners() {
        val holder = target as Processor
        val event = payload as WorkGenerationalId
        synchronized(fieldOf(holder, "mLock")!!) {
            val it = (fieldOf(holder, "mOuterListeners") as List<ExecutionListener>).iterator()
            while (it.hasNext()) {
                it.next().onExecuted(event, false)
            }
        }
    }

    /**
     * Kind 2. Any exception from add reaches run's caller unwrapped, through callHidden.
     */
    private fun addResult() {
        // The target is firebase's LazySet: until its set is built, providers are queued;
        // afterwards each is resolved and added directly (LazySet.add, under the set's lock).
        callHidden(target!!, "add", payload as Provider<*>)
    }

    /**
     * Each call dispatches once on kind. Branches share nothing with each other, only with the
     * objects held in target and payload.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Kind 0 needs a non-null Typeface; a null payload fails at the cast before the
            // callback is reached.
            0 -> (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
            1 -> {
                // The target is firebase's OptionalProvider (OptionalProvider.set): the state must
                // still be EMPTY; a second call throws IllegalStateException before the lock is
                // taken.
                callHidden(target!!, "set", payload as Provider<*>)
            }
            2 -> addResult()
            // Kind 3 sets the current thread's priority and StrictMode policy before running the
            // wrapped runnable. It does not restore them afterwards, so later work on the same
            // thread keeps them.
            3 -> {
                val task = target as Priority
                Process.setThreadPriority(task.priority)
                val policy = task.policy
                // A null policy leaves whatever thread policy is already in place.
                if (policy != null) StrictMode.setThreadPolicy(policy)
                (payload as Runnable).run()
            }
            // Kind 4 runs the callable on this thread. It settles the ResolvableFuture held in
            // Holder2.target with the returned value or with the Exception thrown. Errors are not
            // caught and propagate out of run.
            4 -> {
                val callable = target as Callable<*>
                val holder2 = payload as Holder2
                val completer = holder2.target as ResolvableFuture<Any?>
                try {
                    completer.set(callable.call())
                } catch (e1: Exception) {
                    completer.setException(e1)
                }
            }
            5 -> notifyListeners()
            6 -> {
                // Kind 6. The true flag lets cancelling deferred interrupt a thread that is
                // running it. If the worker's result future is not cancelled, this branch does
                // nothing.
                val holder = target as WorkerWrapper
                val deferred = payload as Future<*>
                // The deferred is cancelled only once the worker's result future is cancelled.
                if ((fieldOf(holder, "mWorkerResultFuture") as Future<*>).isCancelled) deferred.cancel(true)
            }
            // Kind 7 stops the work behind the token through the limiter's launcher, passing 3 as
            // stopWork's reason argument.
            7 -> {
                // The target is work's TimeLimiter (internal to the library).
                val holder = target!!
                val token = payload as StartStopToken
                (fieldOf(holder, "launcher") as WorkLauncher).stopWork(token, 3)
            }
            // Kind 8 reads owner.state anew for each listener rather than once before the loop.
            8 -> {
                val listenersList = target as List<ConstraintListener<Any?>>
                val owner = payload as ConstraintTracker<*>
                for (listener in listenersList) listener.onConstraintChanged(owner.state)
            }
            // Kind 9 cancels deferred if the runnable's own future was cancelled. Otherwise
            // deferred follows the worker's foregroundInfoAsync future and settles whenever that
            // one does.
            9 -> {
                val holder = target as WorkForegroundRunnable
                val deferred = payload as SettableFuture<Any?>
                if (holder.future.isCancelled) {
                    deferred.cancel(true)
                } else {
                    deferred.setFuture((fieldOf(holder, "mWorker") as ListenableWorker).foregroundInfoAsync)
                }
            }
            // Kind 10 reports the job as finished with wantsReschedule false, so JobScheduler does
            // not run it again for this call.
            10 -> (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            11 -> {
                val activity = target as ComponentActivity
                // The observer is never removed, but it acts only on ON_CREATE. Lifecycle replays
                // past events to a newly added observer, so ON_CREATE still arrives if the
                // activity was already created when this runs.
                val callback = payload as OnBackPressedDispatcher
                // Once the activity is created, back events reach the dispatcher through the
                // platform's back-invoked dispatcher (API 33).
                activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_CREATE) callback.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
                })
            }
            12 -> {
                val command = payload as Runnable
                // The target is a serial executor of the served libraries (room's TransactionExecutor,
                // appcompat's SerialExecutor), whose scheduleNext is internal to them.
                val wrapper = target!!
                // The finally moves the executor on to its next queued command even when this one
                // throws. The exception still leaves run after scheduleNext returns.
                try {
                    command.run()
                } finally {
                    callHidden(wrapper, "scheduleNext")
                }
            }
            // Kind 13 builds and shows a dialog, so it must run on a thread with a Looper. The
            // preference flag is written right after show returns, before the user answers. It
            // therefore records that the dialog appeared, not which button was chosen.
            13 -> {
                val app = target as App
                val message = payload as String
                AlertDialog.Builder(app)
                    .setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                    .setMessage(message)
                    .setPositiveButton(Utils.NativeLoadString("IDS_SETTINGS"), PermissionSettingsClickListener(app))
                    .setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), NoOpClickListener())
                    .create()
                    .show()
                // Mode 0 is Context.MODE_PRIVATE. apply writes asynchronously, so the flag may not
                // be on disk yet when run returns.
                val editor = app.getSharedPreferences("MiuiHelper", 0).edit()
                editor.putBoolean("SettingsShown", true)
                editor.apply()
            }
            // Kind 14 is posted to the UI thread by kind 16 once a frame's last tile is drawn. The
            // bitmap is the same object that later tiles keep drawing into, not a snapshot.
            14 -> {
                val view = target as UIRTCScreenRendererView
                val bmp = payload as Bitmap
                view.setContentImage(bmp)
            }
            // Kind 15 passes the captured image bytes straight to the activity's onPictureTaken.
            15 -> (target as CaptureActivity).onPictureTaken(payload as ByteArray)
            // Kind 16. After the two leading shorts, each command checks the bytes left before
            // reading its fields. A command that is too short is dropped without any effect on the
            // session.
            16 -> {
                // Incoming screen-sharing packet: packet type and command, then the command's fields.
                val session = target as RemoteSession
                val packet = payload as ByteBuffer
                val packetType = packet.getShort()
                val requestId = packet.getShort()
                // Type 7169 carries the commands below, keyed by requestId. Type 7168 is handled
                // in the else branch, and any other type is ignored.
                if (packetType == 7169.toShort()) {
                    val call = session.call
                    when (requestId.toInt()) {
                        // Command 0 needs 9 bytes: four shorts (id, width, height, format) and a
                        // mode byte. It records them as the remote frame and dispatches call event
                        // 25 with enabled set to true.
                        0 -> {
                            if (packet.limit() - packet.position() >= 9) {
                                val frameId = packet.getShort()
                                val width = packet.getShort()
                                val height = packet.getShort()
                                val format = packet.getShort()
                                val mode = packet.get()
                                session.remoteFrame = FrameInfo(frameId, width, height, format, mode)
                                val controller = call.controller
                                val event = CallEvent2()
                                event.type = 25
                                event.callId = call.id
                                event.enabled = true
                                controller.dispatch(event)
                            }
                        }
                        // Command 1 acts only if its id matches the current remote frame; a stale
                        // id is ignored. It clears the slot's frame, resets the call, restarts
                        // frame numbering at 0, dispatches event 25 with enabled false, and then
                        // forgets the remote frame.
                        1 -> {
                            if (packet.limit() - packet.position() >= 2) {
                                val frameId = packet.getShort()
                                if (session.remoteFrame.id == frameId) {
                                    session.slot.frame = FrameInfo()
                                    call.reset()
                                    session.frameNumber = 0
                                    session.layoutChanged = false
                                    val controller = call.controller
                                    val event = CallEvent2()
                                    event.type = 25
                                    event.callId = call.id
                                    event.enabled = false
                                    controller.dispatch(event)
                                    session.remoteFrame = FrameInfo()
                                }
                            }
                        }
                        // Command 2 needs 10 bytes: frame number, stamp, a skipped int and a tile
                        // count. It starts a frame only when the number equals the session's
                        // frameNumber. With a count of 0 the frame is complete at once and gets
                        // the same reply as command 3's last tile.
                        2 -> {
                            if (packet.limit() - packet.position() >= 10) {
                                val frameNumber = packet.getShort()
                                val frameStamp = packet.getShort()
                                packet.getInt()
                                val tileCount = packet.getShort()
                                val currentNumber = session.frameNumber
                                if (frameNumber == currentNumber) {
                                    session.frameStamp = frameStamp
                                    session.pendingTiles = tileCount
                                    if (tileCount == 0.toShort()) {
                                        // The reply is four shorts, 8 bytes in all: 7169, 4098,
                                        // the frame number and the stamp.
                                        val ack = ByteBuffer.allocateDirect(8)
                                        ack.putShort(7169.toShort())
                                        ack.putShort(4098.toShort())
                                        ack.putShort(currentNumber)
                                        ack.putShort(frameStamp)
                                        session.send(ack)
                                        // A size change recorded by command 4 reaches the call's
                                        // slot only when a frame completes, so the new layout
                                        // arrives together with a whole frame.
                                        if (session.layoutChanged) {
                                            call.updateSlot(session.slot)
                                            session.layoutChanged = false
                                        }
                                    }
                                }
                            }
                        }
                        // Command 3 carries one tile: a 12-byte header (frame number, stamp, top,
                        // left, 4-byte length) followed by exactly length image bytes. A tile is
                        // dropped uncounted if its number or stamp differs from the frame started
                        // by command 2, or if length disagrees with the bytes left.
                        3 -> {
                            if (packet.limit() - packet.position() >= 12) {
                                val frameNumber = packet.getShort()
                                val frameStamp = packet.getShort()
                                val top = packet.getShort()
                                val left = packet.getShort()
                                val length = packet.getInt()
                                if (session.frameNumber == frameNumber && session.frameStamp == frameStamp && packet.limit() - packet.position() == length) {
                                    // A tile counts toward completion even when it cannot be
                                    // drawn, whether there is no canvas, a bad size or undecodable
                                    // data. The frame therefore still completes.
                                    session.pendingTiles--
                                    val canvasHolder = session.canvasHolder
                                    if (canvasHolder.second as Canvas? != null) {
                                        val remaining = packet.remaining()
                                        val rgbData = ByteArray(remaining)
                                        packet.get(rgbData)
                                        val canvasBitmap = canvasHolder.first as Bitmap?
                                        val bounds = BitmapFactory.Options()
                                        bounds.inJustDecodeBounds = true
                                        BitmapFactory.decodeByteArray(rgbData, 0, remaining, bounds)
                                        if (canvasBitmap != null && bounds.outWidth in 1..canvasBitmap.width && bounds.outHeight in 1..canvasBitmap.height) {
                                            val bitmap = BitmapFactory.decodeByteArray(rgbData, 0, remaining)
                                            if (bitmap != null) {
                                                (canvasHolder.second as Canvas).drawBitmap(bitmap, left.toFloat(), top.toFloat(), canvasHolder.third as Paint?)
                                            }
                                        }
                                    }
                                    // pendingTiles is a short counted down once per accepted tile,
                                    // and completion is detected only when it lands exactly on 0.
                                    // For example, a count of 3 completes on the third accepted
                                    // tile.
                                    if (session.pendingTiles == 0.toShort()) {
                                        val slot = session.slot
                                        val bitmap = canvasHolder.first as Bitmap?
                                        slot.bitmap = bitmap
                                        val slotView = slot.view
                                        if (slotView != null) {
                                            // Views may be touched only on the UI thread, so the
                                            // finished bitmap is handed over through a kind-14
                                            // task posted to the current activity.
                                            App.sActivity.runOnUiThread(TaskRunnable(slotView, 14, bitmap))
                                        }
                                        val sessionIdc = session.frameNumber
                                        val frameIdc = session.frameStamp
                                        // This is the same 8-byte reply that command 2 sends for a
                                        // frame with no tiles, built from the session's current
                                        // number and stamp.
                                        val contentLengthb = ByteBuffer.allocateDirect(8)
                                        contentLengthb.putShort(7169.toShort())
                                        contentLengthb.putShort(4098.toShort())
                                        contentLengthb.putShort(sessionIdc)
                                        contentLengthb.putShort(frameIdc)
                                        session.send(contentLengthb)
                                        if (session.layoutChanged) {
                                            call.updateSlot(slot)
                                            session.layoutChanged = false
                                        }
                                    }
                                }
                            }
                        }
                        // Command 4 needs 8 bytes and resizes the remote frame whose id matches.
                        // The old bitmap and canvas are dropped first. A new ARGB_8888 bitmap is
                        // made only for positive sizes; 640x480, for example, takes 640*480*4 =
                        // 1,228,800 bytes. If allocation fails, both stay null, and later tiles
                        // are counted but not drawn.
                        4 -> {
                            if (packet.limit() - packet.position() >= 8) {
                                val frameId = packet.getShort()
                                val width = packet.getShort()
                                val height = packet.getShort()
                                val format = packet.getShort()
                                val frame = session.remoteFrame
                                if (frame.id == frameId) {
                                    frame.width = width
                                    frame.height = height
                                    frame.format = format
                                    val media = session.canvasHolder
                                    session.slot.frame = frame
                                    media.second = null
                                    media.first = null
                                    if (width > 0 && height > 0) {
                                        try {
                                            media.first = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
                                            media.second = Canvas(media.first as Bitmap)
                                        } catch (e: OutOfMemoryError) {
                                            media.second = null
                                            media.first = null
                                        } catch (e: IllegalArgumentException) {
                                            media.second = null
                                            media.first = null
                                        }
                                    }
                                    // Set even when no bitmap could be made, so the next completed
                                    // frame still updates the slot.
                                    session.layoutChanged = true
                                }
                            }
                        }
                        // Commands 4096 to 4098 refer to session.localFrame by id. 4096 subscribes
                        // only once and ignores repeats. It schedules SessionTask kind 3 on
                        // ServiceExecutors.executor only when a callback is set.
                        4096 -> {
                            if (packet.limit() - packet.position() >= 2) {
                                val frameId = packet.getShort()
                                if (session.localFrame.id == frameId && !session.subscribed) {
                                    session.subscribed = true
                                    session.active = true
                                    if (session.callback != null) {
                                        ServiceExecutors.executor.execute(SessionTask(session, 3))
                                    }
                                }
                            }
                        }
                        // 4097 clears both subscribed and active for a matching local frame id,
                        // with no task scheduled.
                        4097 -> {
                            if (packet.limit() - packet.position() >= 2) {
                                val frameId = packet.getShort()
                                if (session.localFrame.id == frameId) {
                                    session.subscribed = false
                                    session.active = false
                                }
                            }
                        }
                        // 4098 has the layout of the 8-byte reply built in commands 2 and 3: after
                        // the two leading shorts come an id and a stamp. Only the id is read here.
                        // active is restored from subscribed, and SessionTask kind 2 is scheduled.
                        4098 -> {
                            if (packet.limit() - packet.position() >= 4) {
                                val frameId = packet.getShort()
                                if (session.localFrame.id == frameId) {
                                    session.active = session.subscribed
                                    ServiceExecutors.executor.execute(SessionTask(session, 2))
                                }
                            }
                        }
                    }
                } else if (packetType == 7168.toShort() && requestId == 0.toShort() && packet.limit() - packet.position() >= 4 && (packet.getInt() and 1) != 0) {
                    // Reached for type 7168, request 0, when the int's low bit is set; 3 qualifies
                    // and 2 does not. Because && short-circuits, the int is read only after the
                    // length check passes.
                    session.ready = true
                    val frame = session.localFrame
                    // A zero local frame id is skipped here, so nothing is announced until an id
                    // is set.
                    if (frame.id != 0.toShort()) {
                        session.announce(frame)
                    }
                }
            }
            17 -> {
                // Encodes the frame as JPEG tiles of 128x128 and sends the tiles that changed.
                val source = target as FrameSource
                // Work proceeds if there is no previous frame, or if any one session is both
                // subscribed and active or has a zero local frame id. The flag is ORed over all
                // sessions, so one such session is enough. Otherwise the frame is only released.
                var shouldSendPackets = if (source.lastFrame == null) 1 else 0
                for (consumer in source.sessions) {
                    val session = consumer as RemoteSession
                    shouldSendPackets = shouldSendPackets or (if ((session.subscribed && session.active) || session.localFrame.id == 0.toShort()) 1 else 0)
                }
                val bitmapFromFrame = payload as VideoFrame
                if (shouldSendPackets != 0) {
                    val width = bitmapFromFrame.rotatedWidth
                    val height = bitmapFromFrame.rotatedHeight
                    // toI420 returns an I420 buffer, converting if needed, so the planes are read
                    // from it rather than from the frame's own buffer.
                    val buffer = bitmapFromFrame.buffer.toI420()!!
                    // index starts just past the Y plane, where the loop below writes V then U
                    // pairs as NV21 requires. For 640x480, Y takes 307,200 bytes, and the whole
                    // NV21 array is 460,800 (width*height*3/2).
                    var index = width * height
                    val nv21Data = ByteArray(index * 3 / 2)
                    val dataU = ByteArray(buffer.dataU.limit())
                    val dataV = ByteArray(buffer.dataV.limit())
                    // dataY hands out a new slice at each call, so the rows are read from one.
                    val planeY = buffer.dataY
                    // Rows are copied one at a time because strideY can exceed width; only the
                    // first width bytes of each row are kept.
                    for (row in 0 until height) {
                        planeY.position(buffer.strideY * row)
                        planeY.get(nv21Data, row * width, width)
                    }
                    buffer.dataU.get(dataU)
                    buffer.dataV.get(dataV)
                    // Chroma is subsampled 2x2, so half the rows and columns are used. Integer
                    // division drops a trailing odd row or column; a width of 641 gives 320
                    // columns.
                    for (row in 0 until height / 2) {
                        for (column in 0 until width / 2) {
                            val v = buffer.strideV * row + column
                            nv21Data[index++] = dataV[v]
                            nv21Data[index++] = dataU[buffer.strideU * row + column]
                        }
                    }
                    // toI420 handed over a reference of its own, dropped once the planes are copied.
                    buffer.release()
                    val yuvImage = YuvImage(nv21Data, ImageFormat.NV21, width, height, null)
                    val jpegStream = ByteArrayOutputStream()
                    // Encoding to JPEG at quality 100 and decoding again yields a Bitmap that can
                    // be measured, cropped into tiles and re-encoded for comparison.
                    yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, jpegStream)
                    val bitmap2 = BitmapFactory.decodeByteArray(jpegStream.toByteArray(), 0, jpegStream.size())
                    val decodedWidth = bitmap2.width.toShort()
                    val decodedHeight = bitmap2.height.toShort()
                    // For 1280x720, the grid has ceil(10.0) = 10 columns and ceil(5.625) = 6 rows,
                    // so 60 tiles, with the bottom row only 80 pixels tall.
                    val columns = Math.ceil(decodedWidth / 128.0).toInt()
                    val rows = Math.ceil(decodedHeight / 128.0).toInt()
                    // On the first frame or a size change, the tile list is rebuilt with empty
                    // packets and lastFrame is cleared. This forces frameChanged below, so every
                    // tile is sent.
                    if (source.lastFrame == null || source.lastFrame!!.height != bitmap2.height || source.lastFrame!!.width != bitmap2.width) {
                        source.lastFrame = null
                        source.tiles = ArrayList()
                        var packetIndex = 0
                        while (packetIndex < columns * rows) {
                            source.tiles.add(MediaPacket())
                            packetIndex++
                        }
                        for (session2 in source.sessions) {
                            (session2 as RemoteSession).onFrameSizeChanged(decodedWidth, decodedHeight)
                        }
                    }
                    val frameChanged = if (source.lastFrame == null) {
                        true
                    } else {
                        // Frames are compared by re-encoding both bitmaps as JPEG and comparing
                        // the bytes.
                        val currentStream = ByteArrayOutputStream()
                        val previousStream = ByteArrayOutputStream()
                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, currentStream)
                        source.lastFrame!!.compress(Bitmap.CompressFormat.JPEG, 100, previousStream)
                        !Arrays.equals(currentStream.toByteArray(), previousStream.toByteArray())
                    }
                    if (frameChanged) {
                        source.lastFrame = bitmap2
                        // frameNumber rises once per changed frame and is sent with every tile of
                        // it. toInt keeps only the low 32 bits of the millisecond time.
                        source.frameNumber++
                        source.timestamp = System.currentTimeMillis().toInt()
                        val changedPackets = ArrayList<MediaPacket>()
                        for (tileRow in 0 until rows) {
                            for (tileColumn in 0 until columns) {
                                val offsetX = tileColumn * 128
                                val offsetY = tileRow * 128
                                // Edge tiles are cropped to what remains. For a width of 1300, the
                                // 11th column starts at 1280 and is min(128, 20) = 20 pixels wide.
                                val tileBitmap = Bitmap.createBitmap(bitmap2, offsetX, offsetY, Math.min(128, decodedWidth - offsetX), Math.min(128, decodedHeight - offsetY))
                                val tileStream = ByteArrayOutputStream()
                                tileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tileStream)
                                val tile = source.tiles[tileRow * columns + tileColumn]
                                // A tile is sent only when its JPEG bytes differ from those last
                                // stored for that cell, so unchanged regions send nothing after
                                // the first frame.
                                if (tile.data == null || !Arrays.equals(tile.data, tileStream.toByteArray())) {
                                    tile.data = tileStream.toByteArray()
                                    tile.top = offsetY.toShort()
                                    tile.left = offsetX.toShort()
                                    changedPackets.add(tile)
                                }
                            }
                        }
                        if (changedPackets.isNotEmpty()) {
                            for (session3 in source.sessions) {
                                (session3 as RemoteSession).sendTiles(changedPackets, source.frameNumber, source.timestamp)
                            }
                        }
                    }
                }
                // Reached whether or not anything was sent, releasing the frame and clearing busy.
                bitmapFromFrame.release()
                source.busy = false
            }
            18 -> x_2.a(target as x_2, payload as HWLocation)
            19 -> completeFuture()
            20 -> clearRequests()
            // Kind 21 blocks the running thread for one second, then tries d once more. If the
            // result is not BindingResult.Ok and requests are still running, it submits to j a
            // kind-20 task that passes each request to a Retry built with 1.
            21 -> {
                val client = target as BaseIPCClient
                val descriptor = payload as MediaRegistry
                client.logger.info("Sleeping 1000 ms before next bind attempt")
                // SystemClock.sleep does not throw on interrupt; it finishes the wait and restores
                // the interrupt flag. This branch therefore belongs on a background thread.
                SystemClock.sleep(1000L)
                val result = client.d(descriptor.first as AppInfo, descriptor.second as ComponentName)
                client.logger.info("bindService to " + (descriptor.first as AppInfo).packageName + " result: " + (result == BaseIPCClient.BindingResult.Ok))
                if (result != BaseIPCClient.BindingResult.Ok) {
                    client.logger.warn("Failed to bind again. Giving up.")
                    val retry = Retry(client, 1)
                    if (client.runningRequests.isNotEmpty()) {
                        client.j.submit(TaskRunnable(client, retry))
                    }
                }
            }
            22 -> {
                // The target is firebase-messaging's activity callbacks: the notification that
                // opened an activity (its intent) is logged to analytics when it asks for that.
                val analyticsData = (payload as Intent).extras?.getBundle("gcm.n.analytics_data")
                // If there are no extras or no analytics bundle, nothing is logged.
                if (analyticsData != null && MessagingAnalytics.shouldUploadScionMetrics(analyticsData)) MessagingAnalytics.logNotificationOpen(analyticsData)
            }
            23 -> {
                val completer = payload as TaskCompletionSource<Any?>
                val firebaseMessaging = target as FirebaseMessaging
                try {
                    // The library's blocking token read is internal to it; getToken() runs the
                    // same read on the library's own executor, and its result is handed on
                    // without blocking this thread.
                    firebaseMessaging.token.addOnCompleteListener { task ->
                        if (task.isSuccessful) completer.setResult(task.result) else completer.setException(task.exception ?: CancellationException())
                    }
                } catch (ex: Exception) {
                    // Only a failure thrown while starting the request lands here. Later failures
                    // arrive through the listener, where a missing exception is reported as
                    // CancellationException.
                    completer.setException(ex)
                }
            }
            // Kind 24 runs the callable on this thread and gives its value or Exception to the
            // TaskCompletionSource. A source accepts only one outcome, so each task needs its own
            // source.
            24 -> {
                val completer = payload as TaskCompletionSource<Any?>
                val holder = target as Callable<*>
                try {
                    val currentIid = holder.call()
                    completer.setResult(currentIid)
                } catch (ex: Exception) {
                    completer.setException(ex)
                }
            }
            // Kind 25 refreshes only when the timetable reports that interval units have passed
            // for this id. On SUCCESS the data is stored, passed to a.set, and onCacheUpdated is
            // called. NOT_MODIFIED keeps the old data. Both then record the clock's current date.
            // Any other status returns without recording a date.
            25 -> {
                val cache = target as b_2
                val updater = cache.g
                val timetable = updater.timetable
                val config = cache.c
                val interval = config.g
                val unit = Holder8.timeUnit
                val dataId = cache.d
                if (timetable.shouldUpdate(dataId, interval, unit)) {
                    val dataRetriever = updater.retriever
                    val result2 = dataRetriever.retrieve(dataId, payload as DataQuery)
                    when (result2) {
                        RetrievalStatus.SUCCESS -> {
                            val data = dataRetriever.getData()
                            updater.storage.putData(dataId, data)
                            val data2 = dataRetriever.getData()
                            cache.a.set(data2)
                            config.f.onCacheUpdated(dataId)
                        }
                        RetrievalStatus.NOT_MODIFIED -> {}
                        else -> return
                    }
                    timetable.setUpdateDate(dataId, updater.clock.getCurrentDate())
                }
                return
            }
            else -> {
                // Any other kind schedules a profile write on the main looper.
                // Handler.createAsync, available from API 28, posts asynchronous messages, which
                // are not held behind sync barriers.
                val handler2 = if (Build.VERSION.SDK_INT >= 28) {
                    Handler.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // nextInt(max(1000, 1)) is nextInt(1000), giving 0 to 999, so the delay is 5000 to
                // 5999 ms.
                val delay = Random().nextInt(Math.max(1000, 1)) + 5000
                val context = payload as Context
                // The profile is then written on a background thread of its own (the profile
                // installer's writeInBackground, private to the library).
                handler2.postDelayed({
                    // With a core size of 0 and a keep-alive of 0 ms, the pool starts one thread
                    // for this write and lets it end as soon as it is idle.
                    ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()).execute { ProfileInstaller.writeProfile(context) }
                }, delay.toLong())
            }
        }
    }

}
