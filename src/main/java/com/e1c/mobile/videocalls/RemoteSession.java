/*
 * Streams this device's shared picture to one remote peer over a WebRTC data channel and holds the
 * state of the frame that peer sends back. Frames arrive from a FrameSource as tiles. sendTiles
 * files them into a grid of 128-pixel cells, announcing a new local frame id first if none exists,
 * and sendDirtyTiles writes a frame header followed by one packet per filled cell. Every message
 * is a direct ByteBuffer starting with the same leading short and goes out through send.
 * SessionTask, SessionUpdateTask and the start and reset tasks change visible, active and the
 * frame fields from the service executor.
 */
package com.e1c.mobile.videocalls;

import android.util.DisplayMetrics;

import app.appset.MediaRegistry;
import com.e1c.mobile.App;
import com.e1c.mobile.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.webrtc.DataChannel;

public final class RemoteSession
        implements SessionTarget {

    /**
     * Shared by all sessions to number local frames; being a short, it wraps from 32767 to -32768.
     */
    public static short frameCounter = 0;
    public final CallPeer call;
    public final FrameSource callback;
    public boolean ready = false;
    /**
     * Describes the peer's frame; SessionStartTask acts only while its id is non-zero.
     */
    public FrameInfo remoteFrame = new FrameInfo();
    public boolean layoutChanged = true;
    public final MediaRegistry canvasHolder = new MediaRegistry(24);
    public final RendererSlot slot = new RendererSlot();
    public DataChannel channel;
    /**
     * Cleared when capture stops; sendTiles sends nothing while it is false.
     */
    public boolean visible = false;
    /**
     * Id of the remote frame last started; while non-zero, SessionResetTask sends the peer a reset
     * reply.
     */
    public short frameNumber;
    public boolean subscribed = false;
    /**
     * An id of 0 means no local frame has been announced, and sendTiles then creates one.
     */
    public FrameInfo localFrame = new FrameInfo();
    public short frameStamp;
    public short pendingTiles;
    public short width = 0;
    public short height = 0;
    public boolean active = false;
    public boolean tilesPending = false;
    public boolean sizeChanged = false;
    public int timestamp = 0;
    public short frameId = 0;
    /**
     * One MediaPacket per 128-pixel grid cell in row-major order; non-null data marks a cell
     * waiting to be sent.
     */
    public ArrayList tiles = new ArrayList<MediaPacket>();

    public RemoteSession(CallPeer peer, FrameSource source) {
        this.call = peer;
        this.callback = source;
    }

    public final void onFrameSizeChanged(short width, short height) {
        this.width = width;
        this.height = height;
        this.sizeChanged = true;

        this.tiles.clear();
        // E.g. 300 by 200 gives 3 columns and 2 rows, so 6 empty cells; tiles not yet sent are
        // discarded.
        int tileCols = (int) Math.ceil(width / 128.0);
        int tileRows = (int) Math.ceil(height / 128.0);
        this.tiles = new ArrayList<MediaPacket>();

        for (int i = 0; i < (tileCols * tileRows); i++) {
            this.tiles.add(new MediaPacket());
        }
    }

    public final void announce(FrameInfo frame) {
        // Without ready the announcement is skipped, yet sendTiles keeps the new localFrame, so
        // sendTiles does not announce that frame again.
        if (!this.ready) {
            return;
        }

        // 13 bytes: the leading short, a zero short, then id, width, height and format as shorts
        // and mode as a single byte.
        ByteBuffer header = ByteBuffer.allocateDirect(13);
        header.putShort((short) 7169);
        header.putShort((short) 0);
        header.putShort(frame.id);
        header.putShort(frame.width);
        header.putShort(frame.height);
        header.putShort(frame.format);
        header.put(frame.mode);

        send(header);
    }

    /**
     * The builders leave the position at their end; rewinding sends from byte 0 to the limit,
     * which is the capacity, so each buffer must be allocated at exactly the size written.
     */
    public final void send(ByteBuffer data) {
        ((Buffer) data).rewind();
        // channel must already be set, or this throws NullPointerException.
        channel.send(new DataChannel.Buffer(data, true));
    }

    public final void setDataChannel(DataChannel channel) {
        DataChannel oldChannel = this.channel;
        // The old channel's observer is removed even when the new channel is null.
        if (oldChannel != null) {
            oldChannel.unregisterObserver();
        }
        // A null channel returns here and leaves the field pointing at the old channel.
        if (channel == null) {
            return;
        }
        this.channel = channel;
        // An already-open channel fires no OPEN change for the observer registered below, so the
        // opening message is sent here instead.
        if (channel.state() == DataChannel.State.OPEN) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(8);
            buffer.putShort((short) 7168);
            buffer.putShort((short) 0);
            buffer.putInt(1);
            send(buffer);
        }
        channel.registerObserver(new ChannelObserver(this, channel));
        FrameSource source = callback;
        if (source != null) {
          // Action 1 adds this session to the source's list and, if capture is running, sends it
          // the current picture.
          ServiceExecutors.executor.execute(new SessionTask(this, 1));
        }
    }

    /**
     * Sends nothing unless the peer is active (subscribed, with the last frame acknowledged) and
     * tiles are waiting.
     */
    public final void sendDirtyTiles() {
        if (!this.active || !this.tilesPending) {
            return;
        }

        // A size change made after announcement goes out first as a 12-byte message: leading
        // short, 4, then id, width, height and format.
        if (this.sizeChanged) {
            FrameInfo info = this.localFrame;
            info.width = this.width;
            info.height = this.height;
            this.sizeChanged = false;

            ByteBuffer resizeMsg = ByteBuffer.allocateDirect(12);
            resizeMsg.putShort((short) 7169);
            resizeMsg.putShort((short) 4);
            resizeMsg.putShort(info.id);
            resizeMsg.putShort(info.width);
            resizeMsg.putShort(info.height);
            resizeMsg.putShort(info.format);
            send(resizeMsg);
        }

        short dirtyCount = 0;
        for (MediaPacket tile : (ArrayList<MediaPacket>) this.tiles) {
            if (tile.data != null) {
              dirtyCount = (short) (dirtyCount + 1);
            }
        }

        // Cleared before sending, so no further batch goes out until active is set again.
        this.active = false;
        short sessId = this.localFrame.id;
        short id = this.frameId;
        int ts = this.timestamp;

        // 14 bytes: leading short, 2, local frame id, frameId, timestamp as an int, and the count
        // of tile packets that follow.
        ByteBuffer framePacket = ByteBuffer.allocateDirect(14);
        framePacket.putShort((short) 7169);
        framePacket.putShort((short) 2);
        framePacket.putShort(sessId);
        framePacket.putShort(id);
        framePacket.putInt(ts);
        framePacket.putShort(dirtyCount);
        send(framePacket);

        for (MediaPacket tile : (ArrayList<MediaPacket>) this.tiles) {
            if (tile.data == null) {
                continue;
            }
            ByteBuffer payload = ByteBuffer.wrap(tile.data);
            short sid = this.localFrame.id;
            short fid = this.frameId;
            short seq = tile.top;
            short flags = tile.left;

            // 16-byte header plus payload: leading short, 3, both frame ids, the tile's top and
            // left offsets, and the payload length as an int.
            ByteBuffer tilePacket = ByteBuffer.allocateDirect(16 + payload.capacity());
            tilePacket.putShort((short) 7169);
            tilePacket.putShort((short) 3);
            tilePacket.putShort(sid);
            tilePacket.putShort(fid);
            tilePacket.putShort(seq);
            tilePacket.putShort(flags);
            tilePacket.putInt(payload.capacity());

            ((Buffer) payload).rewind();
            tilePacket.put(payload);
            send(tilePacket);

            // Clearing data marks the cell sent, so it is sent again only after sendTiles fills
            // it.
            tile.data = null;
        }

        this.tilesPending = false;
    }

    public final void sendTiles(ArrayList packets, short seq, int timestamp) {
        if (!this.visible) {
            return;
        }
        this.frameId = seq;
        this.timestamp = timestamp;

        // First batch since start or stop: take a new id and announce the current size, which
        // already covers any pending change, so sizeChanged is dropped.
        if (this.localFrame.id == 0) {
            short id = ++frameCounter;
            short w = this.width;
            short h = this.height;

            boolean allwinner = Utils.isAllwinnerDevice;
            DisplayMetrics metrics = App.sActivity.getResources().getDisplayMetrics();
            // Devices flagged by isAllwinnerDevice use the mean of xdpi and ydpi, cast to int
            // before halving: 160.0 and 241.0 give 401 / 2 = 200.
            int density = allwinner ? (int) (metrics.xdpi + metrics.ydpi) / 2 : metrics.densityDpi;

            FrameInfo info = new FrameInfo(id, w, h, (short) density, (byte) 0);

            this.localFrame = info;
            this.sizeChanged = false;
            this.announce(info);
        }

        for (MediaPacket tile : (ArrayList<MediaPacket>) packets) {
            // The tile's pixel position chooses its slot, e.g. left 300 and top 130 with
            // width 300 give row 1 * 3 + col 2 = slot 5.
            int col = tile.left / 128;
            int row = tile.top / 128;
            int colCount = (int) Math.ceil(this.width / 128.0);
            int index = row * colCount + col;

            // index must fall inside the grid built by onFrameSizeChanged for the current width,
            // or get throws IndexOutOfBoundsException; a later tile for the same cell replaces an
            // unsent one.
            MediaPacket target = (MediaPacket) this.tiles.get(index);
            target.top = tile.top;
            target.left = tile.left;
            target.data = tile.data;
        }
        this.tilesPending = true;
        sendDirtyTiles();
    }

}
