package com.ixnotec.dragon.toolkit.audio.nat;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.sinks.PlayerSink;
import com.ixnotec.dragon.toolkit.audio.sources.RecorderSource;
import com.ixnotec.dragon.toolkit.util.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to native audio recording and playback functionality via
 * <code>RecorderSource</code> and <code>PlayerSink</code> components.
 * @see RecorderSource
 * @see PlayerSink
 */
public class NativeAudioManager {
    /**
     * Native initialization and release are posted to this thread's handler, which every source
     * and sink created here shares.
     */
    private final WorkerThread workerThread =
            new WorkerThread("com.ixnotec.dragon.toolkit.audio.nat.NativeAudioManager");
    private final Handler handler;
    final NativeAudio nativeAudio = new NativeAudioImpl();

    /**
     * Sources and sinks are held through weak references; cleared entries are removed when new
     * ones are created.
     */
    private final List recorderSources = new ArrayList();

    private final ArrayList playerSinks = new ArrayList();

/**
   * Creates a native audio manager.
   */
    public NativeAudioManager() {
        this.workerThread.start();
        this.handler = this.workerThread.getHandler();

        // Initialization is posted rather than run here, so it happens on the worker thread before
        // any task posted later to the same handler.
        this.handler.post(new Runnable() {
            public void run() {
                nativeAudio.initialize();
            }
        });
    }

    /**
   * Stops and releases all audio recording and playback activities and renders
   * the object unusable
   */
    public void release() {
        // Entries whose source or sink was already collected are skipped.
        for (int i = 0; i < this.recorderSources.size(); i++) {
            WeakReference weakRef = (WeakReference)this.recorderSources.get(i);
            RecorderSource recSource = (RecorderSource)weakRef.get();
            if (recSource != null)
                recSource.stopRecording();

        }

        for (int i = 0; i < playerSinks.size(); i++) {
            WeakReference weakRef = (WeakReference)playerSinks.get(i);
            PlayerSink playSink = (PlayerSink)weakRef.get();
            if (playSink != null)
                playSink.stopPlaying();

        }

        // Native release is posted to the worker thread after the stop requests above have been
        // made.
        this.handler.post(new Runnable() {
            public void run() {
                nativeAudio.release();
            }
        });

        workerThread.stop();
    }

/**
   * Creates a recorder source.
   * 
   * @param preferredType
   *          not used; the created recorder always records 16 kHz PCM.
   * @return RecorderSource using native Android functionality.
   */
    public RecorderSource createRecorderSource(AudioType preferredType) {
        // preferredType is ignored, and the source always uses PCM_16k.
        RecorderSource recorderSource = new NativeRecorderSource(
                AudioType.PCM_16k, nativeAudio, handler);

        // Stepping i back after a removal keeps the entry that moved into slot i from being
        // skipped.
        for (int i = 0; i < recorderSources.size(); ++i) {
            WeakReference ref = (WeakReference)recorderSources.get(i);
            RecorderSource r = (RecorderSource)ref.get();
            if (r == null) {
                recorderSources.remove(i);
                --i;
            }
        }

        recorderSources.add(new WeakReference(recorderSource));

        return recorderSource;
    }

/**
   * Creates a player sink.
   * 
   * @param preferredType
   *          the initial format for the created player.
   * @return PlayerSink using native Android functionality.
   */
    public PlayerSink createPlayerSink(AudioType preferredType) {
        // preferredType is passed through, but the sink accepts only 16-bit PCM at 16 kHz.
        PlayerSink playerSink = new NativePlayerSink(preferredType,
                nativeAudio, handler);

        for (int i = 0; i < playerSinks.size(); ++i) {
            WeakReference ref = (WeakReference)playerSinks.get(i);
            PlayerSink r = (PlayerSink)ref.get();
            if (r == null) {
                playerSinks.remove(i);
                --i;
            }
        }

        playerSinks.add(new WeakReference(playerSink));

        return playerSink;
    }
}
