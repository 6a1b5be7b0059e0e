package com.ixnotec.dragon.toolkit.sse;

import android.content.Context;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.MultiChannelAudioChunk;
import com.ixnotec.dragon.toolkit.audio.pipes.SseTuningType;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Wraps an SseEngine. Multi-channel 22k input is buffered so the engine only ever receives blocks
 * that are whole multiples of 220 samples.
 */
public final class SseProcessor {

    private boolean echoCancel;
    private boolean noiseSuppress;
    private boolean beamForming;
    private final SseEngine engine;
    private byte[] configuration;

    /**
     * Both queues hold short[] blocks of equal length, added together. Draining both with the same
     * size therefore yields time-aligned primary and reference samples.
     */
    private final LinkedList primaryQueue;
    private final LinkedList referenceQueue;

    /**
     * Counts primary samples queued but not yet drained. The reference queue always holds the same
     * count.
     */
    private int pendingSamples;

    /**
     * Creates an SSEProcessor instance.
     *
     * @param context An Android-specific {@link android.content.Context} used for loading native libraries.
     */
    public SseProcessor(Context context)
    {
        this.echoCancel = false;
        this.noiseSuppress = false;
        this.beamForming = false;
        this.configuration = null;
        this.engine = new NativeSseImpl(context);
        this.primaryQueue = new LinkedList();
        this.referenceQueue = new LinkedList();
        this.pendingSamples = 0;
    }

    /**
     * Creates and initializes the native engine instance for the frequency
     * of the given audio type.
     *
     * @param audioType Type of the audio to be processed.
     * @param fileManager File manager used to read the .bsd configuration file.
     * @param configurationFileName Name of the .bsd configuration file.
     * @param tuningType Tuning algorithms to activate.
     * @param saveConfiguration Whether to retrieve and keep the engine's configuration data.
     * @return true if the engine was created and configured successfully.
     */
    public final boolean configure(AudioType audioType, FileManager fileManager,
                                   String configurationFileName, SseTuningType tuningType,
                                   boolean saveConfiguration)
    {
        byte[] configuration = null;
        // A missing file manager, missing name, unopenable file or size of 0 or less leaves
        // configuration null. Null is still passed to initialize.
        if (fileManager != null && configurationFileName != null)
        {
            FileInputStream fileIn = fileManager.openFileForReading(configurationFileName);
            if (fileIn != null)
            {
                final int configurationSize = fileManager.getSize(configurationFileName);
                if (configurationSize > 0)
                {
                    configuration = new byte[configurationSize];
                    try
                    {
                        // A single read must return the whole file. A short read counts as
                        // failure, and the configuration is dropped rather than read again.
                        int read = fileIn.read(configuration);
                        fileIn.close();
                        if (read != configurationSize)
                        {
                            throw new IOException(".bsd file not read fully!");
                        }
                    } catch (IOException e)
                    {
                        configuration = null;
                        Logger.error(this, ".bsd file:" + configurationFileName + " could not be read. e:" +e);
                    }
                }
                try
                {
                    fileIn.close();
                } catch (IOException e)
                {
                    Logger.error(this, ".bsd file:" + configurationFileName + " could not be closed. e:" +e);
                }
            }
        }

        // Maps the tuning type to the echo-cancel, noise-suppress and beam-forming flags.
        this.echoCancel = false;
        this.noiseSuppress = false;
        this.beamForming = false;
        switch (tuningType)
        {
            case NONE:
                // All set to false, disabling audio tuning algorithms.
                this.echoCancel = false;
                this.noiseSuppress = false;
                this.beamForming = false;
                break;
            case ECHO_CANCEL:
                // Activate the echo-cancellation algorithm.
                this.echoCancel = true;
                break;
            case NOISE_SUPPRESS:
                // Activate the noise suppression algorithm.
                this.noiseSuppress = true;
                break;
            case BEAM_FORMING:
                // Activate the beam forming algorithm.
                this.beamForming = true;
                break;
            case ECHO_AND_NOISE:
                // Activate both the echo-cancellation and the noise suppression algorithms.
                this.echoCancel = true;
                this.noiseSuppress = true;
                break;
            case ECHO_AND_BEAM:
                // Activate both the echo-cancellation and the beam forming algorithms.
                this.echoCancel = true;
                this.beamForming = true;
                break;
            case NOISE_AND_BEAM:
                // Activate both the noise suppression and the beam forming algorithms.
                this.noiseSuppress = true;
                this.beamForming = true;
                break;
            case ECHO_NOISE_BEAM:
                // Activate all of the tuning algorithms.
                this.echoCancel = true;
                this.noiseSuppress = true;
                this.beamForming = true;
                break;
            default:
                // Default: echo-cancellation and noise suppression are activated.
                this.echoCancel = true;
                this.noiseSuppress = true;
                break;
        }

        // create must succeed before initialize is attempted. If initialize fails, the native
        // instance stays created until release().
        boolean valid;

        // Trying to initialize SSE.
        valid = this.engine.create()
                && this.engine.initialize(audioType.frequency, configuration, this.echoCancel, this.noiseSuppress, this.beamForming);

        // Getting the configuration if needed.
        if (valid && saveConfiguration)
        {
            // The saved configuration is replaced only on a valid run with saveConfiguration set.
            // It becomes null if the engine returns none.
            this.configuration = this.engine.getVoconConfiguration();
        }

        return valid;
    }

    /**
     * Stops and unloads the native engine instance.
     */
    public final void release()
    {
        this.engine.destroy();
    }

    /**
     * Provides a single-channel audio chunk to be filtered.
     *
     * @param audio Audio to be filtered.
     * @return a filtered audio chunk, if available.
     */
    public final AudioChunk processAudio(AudioChunk audio)
    {
        // The input is copied so the engine never writes into the caller's array. The result keeps
        // the input's type and timestamp.
        short[] primary = new short[audio.audioShorts.length];
        System.arraycopy(audio.audioShorts, 0, primary, 0, primary.length);

        final short[] result = this.engine.process(primary, null);
        return result != null ? new AudioChunk(audio.audioType, result, audio.audioTimestamp) : null;
    }

    /**
     * Provides a multi-channel audio chunk to be filtered.
     *
     * @param audio Audio to be filtered.
     * @return a filtered audio chunk, if available.
     */
    public final AudioChunk processMultiChannelAudio(MultiChannelAudioChunk audio)
    {
        if (audio.channelCount != 1)
        {
        }

        AudioChunk result = null;
        short[] primary, reference;

        // 22k audio is queued up and only flushed in multiples of 220 samples.
        if (audio.audioType == AudioType.PCM_22k)
        {
            if (audio.channelCount == 1)
            {
                primary = new short [audio.audioShorts.length];
                reference = new short [audio.audioShorts.length];
                Arrays.fill(reference, (short)0);

                Logger.warn(this, "Single channel obtained, reference set to silence");
            }
            else
            {
                // A two-channel buffer is read as two consecutive halves: the first half is
                // primary, the second is reference. For example, 440 shorts give primary 0–219 and
                // reference 220–439. With an odd length, the last sample is dropped.
                primary = new short [audio.audioShorts.length/2];
                reference = new short [audio.audioShorts.length/2];
                System.arraycopy(audio.audioShorts, primary.length, reference, 0, reference.length);
            }
            System.arraycopy(audio.audioShorts, 0, primary, 0, primary.length);

            //queue up the audio and reference
            primaryQueue.add(primary);
            referenceQueue.add(reference);
            pendingSamples += primary.length;

            // Rounds down to a multiple of 220. For example, 500 pending samples give size 440,
            // and 60 stay queued. Below 220 nothing is processed and null is returned.
            final int size = pendingSamples - pendingSamples % 220;
            if (size > 0)
            {
                primary = drainQueue(primaryQueue, size);
                reference = drainQueue(referenceQueue, size);
                pendingSamples -=size;

                final short[] resultArray = this.engine.process(primary, reference);
                if (resultArray != null)
                {
                    // No timestamp is passed here, since a flushed block can span several input
                    // chunks.
                    result = new AudioChunk(audio.audioType, resultArray);
                }

            }
        }
        else  //bypass queuing for other audio types
        {
            if (audio.channelCount == 1)
            {
                primary = new short [audio.audioShorts.length];
                // A null reference selects the engine's no-reference path.
                reference = null;
            }
            else
            {
                primary = new short [audio.audioShorts.length/2];
                reference = new short [audio.audioShorts.length/2];
                System.arraycopy(audio.audioShorts, primary.length, reference, 0, reference.length);
            }
            System.arraycopy(audio.audioShorts, 0, primary, 0, primary.length);
            final short[] array = this.engine.process(primary, reference);
            if (array != null)
            {
                result = new AudioChunk(audio.audioType, array, audio.audioTimestamp);
            }

        }

        return result;
    }

    /**
     * Removes exactly num samples in FIFO order. The last block is split and its tail pushed back
     * at the head. For example, blocks of 160 and 160 with num 220 take 160 + 60 and re-queue 100.
     * If fewer than num samples are queued, the rest of the result stays zero.
     */
    private static short[] drainQueue(LinkedList queue, int num){
        final short[] result = new short[num];
        int targetPosition = 0;
        while (!queue.isEmpty() && targetPosition < num){
            final int needSamples = num - targetPosition;
            final short[] firstInQueue = (short[])queue.remove();
            if (firstInQueue.length <= needSamples){
                System.arraycopy(firstInQueue, 0, result, targetPosition, firstInQueue.length);
                targetPosition +=firstInQueue.length;
            }
            else{
                System.arraycopy(firstInQueue, 0, result, targetPosition, needSamples);

                //put the unused remainder back at the head of the queue
                final short[] leftOver = new short[firstInQueue.length - needSamples];
                System.arraycopy(firstInQueue, needSamples, leftOver,0,  firstInQueue.length - needSamples);
                queue.addFirst(leftOver);

                targetPosition = num;
            }

        }

        return result;
    }

    /**
     * Exposes the configuration data saved by {@link #configure}, if any.
     *
     * @return the configuration data, if found.
     */
    public final byte[] getConfiguration()
    {
        // Returns the stored array itself, or null until a configure call with saveConfiguration
        // succeeds.
        return this.configuration;
    }

    public final String getVersion()
    {
        return this.engine.getVersion();
    }

}
