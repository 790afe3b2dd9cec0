/*
 * Records 16-bit PCM from the microphone on a thread of its own. The audio goes to an output
 * stream as a WAV file or, when no stream is given, to native code as raw buffers. The constructor
 * starts the thread and blocks until run reports whether recording began, and it throws if
 * recording did not start. The loop reads while recording is true and sleeps while paused is true.
 * When it ends, the recorder is stopped and released, the WAV sizes are patched for native file
 * streams, and native code is told that recording stopped.
 */
package com.e1c.mobile;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WavAudioRecorder implements Runnable
{
    /**
     * Receives the audio buffers when no output stream is given, and receives the stop
     * notification.
     */
    public final MultimediaToolsImpl multimediaTools;
    public final AudioRecord audioRecord;
    public final OutputStream outputStream;
    public final int sampleRate;
    public final int channelMask;
    /**
     * Bytes requested per read, and also the capacity of the read buffer.
     */
    public final int bufferSize;
    /**
     * Monitor that the constructor waits on until run reports the start result.
     */
    public final Object startLock = new Object();
    /**
     * Set by run from the actual recording state; clearing it ends the read loop.
     */
    public boolean recording;
    /**
     * While true, the loop sleeps in 100 ms steps instead of reading, so no audio is captured.
     */
    public boolean paused;

    public WavAudioRecorder(MultimediaToolsImpl tools, OutputStream stream, int sampleRate, int channelMask, int bufferSize)
    {
        multimediaTools = tools;
        outputStream = stream;
        this.sampleRate = sampleRate;
        this.channelMask = channelMask;
        this.bufferSize = bufferSize;
        // Source 1 is the microphone and format 2 is 16-bit PCM; AudioRecord's internal buffer is
        // four times the read size.
        audioRecord = new AudioRecord(1, sampleRate, channelMask, 2, bufferSize * 4);

        // Wait until the recording thread reports whether the microphone could be started
        synchronized (startLock)
        {
            // Started under the lock, so the thread's notify can't come before the wait.
            new Thread(this).start();
            try
            {
                // Waits without a loop or flag, so a spurious wakeup ends it, and recording is
                // then read as it stands.
                startLock.wait();
            }
            catch (InterruptedException e)
            {
            }
        }

        // Also false when startRecording threw, since run's catch block notifies without setting
        // the flag.
        if (!recording)
        {
            throw new IllegalStateException("microphone is busy.");
        }
    }

    // Patches the RIFF and data chunk sizes once the final file size is known
    public static void finalizeWavHeader(OutputStream stream)
    {
        // Only native file streams are patched, because seeking goes through their native handle;
        // other streams keep the zero sizes.
        if (!(stream instanceof NativeFileOutputStream))
        {
            return;
        }

        NativeFileOutputStream nativeStream = (NativeFileOutputStream)stream;
        long totalSize = NativeFileOutputStream.NativeGetFileSize(nativeStream.nativeHandle);
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // For a 1044-byte file, the RIFF size is 1036 and the data size is 1000, the audio after
        // the 44-byte header.
        header.putInt((int)(totalSize - 8L));
        header.putInt((int)(totalSize - 44L));
        byte[] headerArray = header.array();
        // Offset 4 receives the RIFF size from the first four buffer bytes, then offset 40
        // receives the data size.
        NativeFileOutputStream.NativeJump(nativeStream.nativeHandle, 4L);
        nativeStream.write(headerArray, 0, 4);
        NativeFileOutputStream.NativeJump(nativeStream.nativeHandle, 40L);
        NativeFileOutputStream.NativeWrite(nativeStream.nativeHandle, headerArray, headerArray.length, 4, 4);
        nativeStream.flush();
    }

    // Writes a 44-byte 16-bit PCM WAV header with zero sizes, filled in later
    public static void writeWavHeader(OutputStream stream, int sampleRate, int channelMask)
            throws IOException
    {
        int channelCount;
        // 12 and 16 are AudioFormat's CHANNEL_IN_STEREO and CHANNEL_IN_MONO masks; any other mask
        // throws before anything is written.
        switch (channelMask)
        {
        case 12:
            channelCount = 2;
            break;
        case 16:
            channelCount = 1;
            break;
        default:
            throw new IllegalArgumentException("Unacceptable channel mask");
        }

        // Channels, sample rate, byte rate, block align and bits per sample, in little-endian
        // order as WAV requires.
        ByteBuffer fmt = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        fmt.putShort((short)channelCount);
        fmt.putInt(sampleRate);
        // Byte rate: for example, 44100 Hz stereo gives 44100 * 2 * 2 = 176400 bytes per second.
        fmt.putInt(sampleRate * channelCount * 2);
        fmt.putShort((short)(channelCount * 2));
        fmt.putShort((short)16);

        byte[] header = fmt.array();
        // The 14 computed bytes are placed between fixed bytes for a 44-byte header, and
        // finalizeWavHeader later patches the zero size fields.
        byte[] pcm16bit = {82, 73, 70, 70, 0, 0, 0, 0, 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, header[0], header[1], header[2], header[3], header[4], header[5], header[6], header[7], header[8], header[9], header[10], header[11], header[12], header[13], 100, 97, 116, 97, 0, 0, 0, 0};
        stream.write(pcm16bit);
    }

    private void stopAndRelease()
    {
        try
        {
            // Stop is tried only while recording; if it throws IllegalStateException, the
            // exception is printed and release still runs.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
            {
                audioRecord.stop();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }

        // Only an initialized record is released, so one that failed to initialize is left as is.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
        {
            audioRecord.release();
        }
    }

    public final void run()
    {
        try
        {
            audioRecord.startRecording();
            // The recording state decides whether the constructor throws.
            boolean recordingState = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            this.recording = recordingState;
            synchronized (startLock)
            {
                // Wakes the constructor, which then reads recording to decide whether to throw.
                startLock.notifyAll();
            }

            if (!recording)
            {
                // This early return also skips the native stop notification at the end.
                return;
            }

            int bufferSize = this.bufferSize;
            ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.LITTLE_ENDIAN);

            OutputStream stream = outputStream;
            // Without a stream, no header is written and the buffers go to native code.
            if (stream != null)
            {
                int sampleRate = this.sampleRate;
                int channelMask = this.channelMask;
                writeWavHeader(stream, sampleRate, channelMask);
            }

            long totalBytes = 0L;
            while (recording)
            {
                if (paused)
                {
                    Thread.sleep(100L);
                }
                else
                {
                    // A negative count is an AudioRecord error code and ends the loop as if
                    // recording stopped.
                    int read = audioRecord.read(buffer, bufferSize);
                    if (read < 0)
                    {
                        break;
                    }

                    // WAV sizes are 32-bit, so stop once that limit would be exceeded
                    long newTotal = read + totalBytes;
                    // 4294967295 is the largest unsigned 32-bit value; with 4294967000 bytes
                    // already written and 1000 read, only 295 more are written before stopping.
                    if (newTotal > 4294967295L)
                    {
                        int partialRead = (int)(4294967295L - totalBytes);
                        OutputStream outStream = outputStream;
                        if (outStream != null)
                        {
                            byte[] array = buffer.array();
                            outStream.write(array, 0, partialRead);
                        }
                        else
                        {
                            MultimediaToolsImpl tools = multimediaTools;
                            byte[] array = buffer.array();
                            MultimediaToolsImpl.NativeWriteAudioBuffer(tools.nativeHandle, array, partialRead);
                        }
                        break;
                    }

                    OutputStream outStream = outputStream;
                    if (outStream != null)
                    {
                        byte[] array = buffer.array();
                        outStream.write(array, 0, read);
                    }
                    else
                    {
                        MultimediaToolsImpl tools = multimediaTools;
                        byte[] array = buffer.array();
                        MultimediaToolsImpl.NativeWriteAudioBuffer(tools.nativeHandle, array, read);
                    }

                    totalBytes = newTotal;
                }
            }

            // Reached when the loop ends normally, on a read error or at the size limit.
            stopAndRelease();

            OutputStream finalStream = outputStream;
            if (finalStream != null)
            {
                // Flushed first so the file size that finalizeWavHeader reads includes all written
                // audio.
                finalStream.flush();
                finalizeWavHeader(outputStream);
            }
        }
        catch (Exception e)
        {
            // Wakes the constructor if the failure came before the first notify; a later extra
            // notify finds no waiter.
            synchronized (startLock)
            {
                startLock.notifyAll();
            }
            stopAndRelease();
        }

        // Reached after the loop or after an exception, but not after the early return for a
        // failed start.
        MultimediaToolsImpl tools = multimediaTools;
        tools.toString();
        MultimediaToolsImpl.NativeOnStopAudioRecording(tools.nativeHandle);
    }
}
