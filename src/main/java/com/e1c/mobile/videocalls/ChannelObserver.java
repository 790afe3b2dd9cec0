/*
 * Watches one data channel on behalf of a RemoteSession. When the channel turns OPEN it sends the
 * session's 8-byte opening message, and each incoming message of at least 4 bytes is copied and
 * handed to a worker task.
 */
package com.e1c.mobile.videocalls;

import java.nio.ByteBuffer;

import app.dispatch.TaskRunnable;

import org.webrtc.DataChannel;

public final class ChannelObserver
        implements DataChannel.Observer {

    public final RemoteSession session;
    public final DataChannel channel;

    public ChannelObserver(RemoteSession ref, DataChannel channel) {
        this.session = ref;
        this.channel = channel;
    }

    @Override
    public final void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public final void onStateChange() {
        DataChannel dc = channel;
        DataChannel.State state = dc.state();
        DataChannel.State state2 = DataChannel.State.OPEN;
        RemoteSession s = session;
        // Covers channels that open after registration; setDataChannel sends the same message
        // itself when the channel is already open.
        if (state == state2) {
            s.getClass();
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8);
            byteBuffer.putShort((short) 7168);
            byteBuffer.putShort((short) 0);
            byteBuffer.putInt(1);
            s.send(byteBuffer);
        } else {
            s.channel.state();
            DataChannel.State state3 = DataChannel.State.CONNECTING;
        }
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        ByteBuffer byteBuffer = buffer.data;
        RemoteSession ref = session;
        ref.getClass();
        // Messages whose limit is under 4 bytes are dropped without reaching the worker.
        if (byteBuffer.limit() < 4) {
            return;
        }
        // Copies the remaining bytes into a heap array so the worker task holds its own bytes
        // rather than the channel's buffer.
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        ByteBuffer payloadBuffer = ByteBuffer.wrap(bytes);
        ServiceExecutors.workerExecutor.execute(new TaskRunnable(ref, 16, payloadBuffer));
    }
}
