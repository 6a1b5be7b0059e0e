package com.ixnotec.dragon.toolkit.audio.sources;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

/**
 * Records audio of its type and hands it to its sinks. The recorder work runs on the handler
 * given (or the creating thread's); the listener hears when the first audio came and when
 * recording stopped, after which the source is closed.
 */
public abstract class RecorderSource extends AudioSource {

    public interface Listener {
        void onStarted(RecorderSource source);

        void onStopped(RecorderSource source);
    }

    private final AudioType audioType;
    private final Handler handler;
    private Listener listener;

    protected RecorderSource(AudioType audioType, Handler handler) {
        this.audioType = audioType;
        this.handler = handler != null ? handler : new Handler();
    }

    @Override
    public AudioType getAudioType() {
        return audioType;
    }

    public void startRecording(Listener listener) {
        Preconditions.checkArgument("audioType", "a supported audio type", isCodecSupported(audioType));
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!startRecordingInternal(audioType)) {
                    Logger.error(RecorderSource.this, "Unable to start recording");
                    handleSourceClosed();
                }
            }
        });
    }

    public void stopRecording() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopRecordingInternal();
            }
        });
    }

    /** The recorder delivered its first audio. */
    public void handleStarted() {
        if (listener != null) {
            listener.onStarted(this);
        }
    }

    @Override
    public void handleNewAudio(AudioChunk chunk) {
        super.handleNewAudio(chunk);
    }

    @Override
    protected void handleSourceClosed() {
        super.handleSourceClosed();
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    protected abstract boolean isCodecSupported(AudioType type);

    protected abstract boolean startRecordingInternal(AudioType type);

    protected abstract void stopRecordingInternal();
}
