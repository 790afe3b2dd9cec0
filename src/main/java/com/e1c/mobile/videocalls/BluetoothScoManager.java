/*
 * With the VoIPService constructor, this class tracks the Bluetooth headset for AudioRouter.
 * startBluetooth gets the adapter, requests the headset profile proxy and registers a receiver for
 * headset connection and audio broadcasts, moving the state from 6 to 1; stopSco and stopBluetooth
 * undo that. AudioRouter and BluetoothProfileListener read and write state, headset and
 * scoAttempts directly. The other constructor fills the same fields for a priority scheduler used
 * by pollPending and the methods after it. Each request is ranked by its index in the source list,
 * addRequest holds the lowest-ranked one in headset and timeoutTask, and completeRequest delivers
 * it once shouldWait finds nothing better queued or active.
 */
package com.e1c.mobile.videocalls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.ads.Am;
import com.google.android.gms.internal.ads.Bm;
import com.google.android.gms.internal.ads.Cm;
import com.google.android.gms.internal.ads.Eu;
import com.google.android.gms.internal.ads.Zt;
import com.google.android.gms.internal.ads.hp;
import com.google.android.gms.internal.ads.jp;
import com.google.android.gms.internal.ads.mp;
import com.google.android.gms.internal.ads.xp;
import com.google.android.gms.internal.ads.zm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// The fields are shared by both constructors; each one stores objects of different types in them.
public final class BluetoothScoManager {
    /**
     * Milliseconds before timeoutTask runs, counted from each SCO start.
     */
    static final int START_AUDIO_DELAY = 4000;
    /**
     * Cap on scoAttempts, checked in AudioRouter.updateAudioDevice before each SCO start.
     */
    static final int MAX_ATTEMPS = 2;
    static final String TAG = "RTCBluetoothManager";
    public Object headset;
    public int scoAttempts;
    public int state;
    public final Object profileListener;
    public final Object handler;
    public Object timeoutTask;
    public final Object service;
    public final Object audioManager;
    public final Object client;
    public Object receiver;
    public Object adapter;

    /**
     * service maps each element of the source list to its index, and a later duplicate overwrites
     * an earlier one (for [a, b, a], a maps to 2). client is an in-order copy of that list,
     * receiver holds active requests, and profileListener holds the s0 strings in flight.
     */
    public BluetoothScoManager(mp status, zm handler, Eu audioManager) {
        this.service = new HashMap<>();
        this.client = new ArrayList<>();
        this.receiver = new ArrayList<>();
        this.profileListener = new HashSet<>();
        // Lowest rank accepted so far; starting at Integer.MAX_VALUE lets the first addRequest
        // win, even for an unmapped request.
        this.scoAttempts = Integer.MAX_VALUE;
        // Here state is the active-request limit compared in canStartRequest.
        this.state = ((jp) status.b.c).p;
        this.handler = handler;
        this.audioManager = audioManager;
        this.adapter = Cm.b(status);
        xp source = status.b;

        for (int i = 0; i < ((List) source.b).size(); ++i) {
            ((HashMap) this.service).put(((List) source.b).get(i), i);
        }

        ((ArrayList) this.client).addAll((List) source.b);
    }

    /**
     * The main-looper handler makes timeoutTask run on the main thread; state 6 marks Bluetooth as
     * not started.
     */
    public BluetoothScoManager(VoIPService service, AudioRouter iface) {
        this.scoAttempts = 0;
        this.state = 6;
        this.profileListener = new BluetoothProfileListener(this);
        this.handler = new Handler(Looper.getMainLooper());
        this.timeoutTask = new common.IndexedRunnable(8, this);
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.client = iface;
    }

    public void startBluetooth() {
        // Runs only from state 6; a second call before stopBluetooth logs and returns.
        if (state != 6) {
            Log.w(TAG, "Invalid BT state: " + audio.AudioStateNames.bluetoothStateName(state));
            return;
        }

        // These resets happen before the early returns below. Each of those returns leaves the
        // state at 6, so stopBluetooth then does nothing and activateAudio may try again.
        headset = null;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        adapter = bluetoothAdapter;
        scoAttempts = 0;

        if (bluetoothAdapter == null) {
            Log.w(TAG, "Bluetooth ISN'T SUPPORTED");
            return;
        }

        if (!((AudioManager) audioManager).isBluetoothScoAvailableOffCall()) {
            Log.e(TAG, "Bluetooth SCO is NOT AVAILABLE OFF CALL");
            return;
        }

        Context context = (VoIPService) service;
        // The proxy arrives later in BluetoothProfileListener.onServiceConnected; until then
        // headset is null and AudioRouter does not re-read the state.
        if (!((BluetoothAdapter) adapter).getProfileProxy(context, (BluetoothProfileListener) profileListener, BluetoothProfile.HEADSET)) {
            Log.e(TAG, "bluetooth.getAdapterProxy FAILED");
            return;
        }

        IntentFilter filter = new IntentFilter();
        // Register receivers for BluetoothHeadset change notifications.
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        receivers.AudioEventReceiver eventReceiver = new receivers.AudioEventReceiver(6, this);
        receiver = eventReceiver;

        context.registerReceiver(eventReceiver, filter);

        // Reached only when the adapter, SCO support, proxy request and receiver registration have
        // all succeeded.
        state = 1;
    }

    /**
     * Undoes startBluetooth: SCO is stopped, the receiver and the headset proxy are released and
     * the state goes back to 6, so startBluetooth can run again.
     */
    public void stopBluetooth() {
        if (state == 6) {
            return;
        }

        // stopSco runs while the state is still 3 or 5, so SCO is actually stopped; the timer is
        // removed again because stopSco removes it only in those states.
        stopSco();
        ((Handler) handler).removeCallbacks((common.IndexedRunnable) timeoutTask);
        ((VoIPService) service).unregisterReceiver((receivers.AudioEventReceiver) receiver);
        receiver = null;
        if (headset != null) {
            ((BluetoothAdapter) adapter).closeProfileProxy(BluetoothProfile.HEADSET, (BluetoothHeadset) headset);
            headset = null;
        }
        // Cleared so the next startBluetooth fetches the default adapter again.
        adapter = null;
        state = 6;
    }

    /**
     * Acts only in state 3 or 5: it cancels the pending timeout, stops SCO and sets state 4, which
     * AudioRouter.updateAudioDevice turns back into 2 while a headset is connected.
     */
    public void stopSco() {
        AudioManager manager = (AudioManager) audioManager;
        Log.d(TAG, "stopScoAudio state: " + audio.AudioStateNames.bluetoothStateName(state) + ", scoIsOn:" + manager.isBluetoothScoOn());

        if (state != 3 && state != 5) {
            Log.d(TAG, "startSco ISN'T DONE: Sco is not Connected/Connecting");
            return;
        }

        Log.d(TAG, "cancelTimer");
        ((Handler) handler).removeCallbacks((common.IndexedRunnable) timeoutTask);
        manager.stopBluetoothSco();
        manager.setBluetoothScoOn(false);
        state = 4;
        Log.d(TAG, "stopScoAudio is DONE, state: " + audio.AudioStateNames.bluetoothStateName(state) + ", scoIsOn:" + manager.isBluetoothScoOn());
    }

    /**
     * Removes and returns the first queued request whose s0 is not in flight, after marking its s0
     * and adding it to the active list. It returns null when the queue is empty or every entry's
     * s0 is in flight. With [x, y] both having s0 "k", the first call returns x and the next
     * returns null until releaseRequest(x).
     */
    public synchronized hp pollPending() {
        int i = 0;

        while (true) {
            if (i >= ((ArrayList) this.client).size()) {
                return null;
            }

            hp request = (hp) ((ArrayList) this.client).get(i);
            String source = request.s0;
            if (((HashSet) this.profileListener).contains(source)) {
                ++i;
                continue;
            }

            // A null or empty s0 is not marked, so such requests never hold back others.
            if (!TextUtils.isEmpty(source)) {
                ((HashSet) this.profileListener).add(source);
            }

            ((ArrayList) this.receiver).add(request);
            return (hp) ((ArrayList) this.client).remove(i);
        }
    }

    /**
     * Frees the request's active slot and its s0, then delivers the held result unless finished or
     * shouldWait still finds a better request.
     */
    public synchronized void releaseRequest(hp request) {
        ((ArrayList) this.receiver).remove(request);
        ((HashSet) this.profileListener).remove(request.s0);
        if (!this.isFinished() && !this.shouldWait()) {
            this.completeRequest();
        }
    }

    /**
     * Unmapped requests rank Integer.MAX_VALUE. A request ranked worse than the best so far goes
     * to the handler's g and is not kept. An equal or better one replaces the held one, whose
     * request goes to g first. With best 2, a request ranked 1 replaces it and one ranked 3 does
     * not.
     */
    public synchronized void addRequest(Am client, hp request) {
        ((ArrayList) this.receiver).remove(request);

        if (this.isFinished()) {
            client.k0();
            return;
        }

        Integer value = (Integer) ((HashMap) this.service).get(request);
        int priority = value != null ? value : Integer.MAX_VALUE;

        if (priority > this.scoAttempts) {
            ((zm) this.handler).g(request);
            return;
        }

        if (this.headset != null) {
            ((zm) this.handler).g((hp) this.timeoutTask);
        }

        this.scoAttempts = priority;
        this.headset = client;
        this.timeoutTask = request;

        // Delivered at once unless a better request is still queued or active.
        if (!this.shouldWait()) {
            this.completeRequest();
        }

    }

    public synchronized boolean isFinished() {
        return ((Eu) this.audioManager).isDone();
    }

    /**
     * True while not finished, fewer requests are active than the limit in state, and a better
     * request is queued whose s0 is not in flight.
     */
    public synchronized boolean canStartRequest() {
        return !this.isFinished() && ((ArrayList) this.receiver).size() < this.state && this.hasPendingWithPriority(false);
    }

    /**
     * Hands the held request to the handler's d, then gives the held result to audioManager's f;
     * with no result held, it passes a Bm built from 3 and the adapter string to g.
     */
    public synchronized void completeRequest() {
        ((zm) this.handler).d((hp) this.timeoutTask);
        Am result = (Am) this.headset;
        if (result != null) {
            ((Eu) this.audioManager).f(result);
            return;
        }

        Zt future = (Eu) this.audioManager;
        String message = (String) this.adapter;
        future.g(new Bm(3, message));
    }

    /**
     * Walks the queue in list order and stops at the first entry ranked worse than the best,
     * relying on the queue keeping source-list order. With includeWaiting false, entries whose s0
     * is in flight are skipped. With best 2 and queue ranks [1, 3], it returns true at the first
     * entry.
     */
    public synchronized boolean hasPendingWithPriority(boolean includeWaiting) {
        for (hp request : (ArrayList<hp>) this.client) {
            Integer value = (Integer) ((HashMap) this.service).get(request);
            int priority = value != null ? value : Integer.MAX_VALUE;

            if (!includeWaiting && ((HashSet) this.profileListener).contains(request.s0)) {
                continue;
            }

            if (priority < this.scoAttempts) {
                return true;
            }

            if (priority > this.scoAttempts) {
                break;
            }
        }

        return false;
    }

    /**
     * True if any active request ranks better than the held best.
     */
    public synchronized boolean hasActiveHigherPriority() {
        for (hp request : (ArrayList<hp>) this.receiver) {
            Integer value = (Integer) ((HashMap) this.service).get(request);
            if ((value != null ? value : Integer.MAX_VALUE) < this.scoAttempts) {
                return true;
            }
        }

        return false;
    }

    /**
     * Waits while a better request is queued, counting those held back by their s0, or is still
     * active.
     */
    public synchronized boolean shouldWait() {
        return this.hasPendingWithPriority(true) || this.hasActiveHigherPriority();
    }
}
