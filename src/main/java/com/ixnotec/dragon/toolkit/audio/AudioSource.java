package com.ixnotec.dragon.toolkit.audio;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Produces audio for the sinks added to it. Each sink reads its own copy of the stream, from the
 * chunk produced after it was added, in order.
 */
public abstract class AudioSource {

    private final IdentityHashMap<AudioSink, LinkedList<AudioChunk>> sinks =
            new IdentityHashMap<AudioSink, LinkedList<AudioChunk>>();
    private boolean closed;

    public abstract AudioType getAudioType();

    public final void addAudioSink(AudioSink sink) {
        synchronized (this) {
            if (sinks.containsKey(sink)) {
                return;
            }
            sinks.put(sink, new LinkedList<AudioChunk>());
        }
        onSinkAdded(sink);
    }

    /** Called after a sink was added, outside the lock; a source that holds audio back hands it on. */
    protected void onSinkAdded(AudioSink sink) {
    }

    public final synchronized void removeAudioSink(AudioSink sink) {
        sinks.remove(sink);
    }

    /** The sink's next unread chunk, or null when it has read all there is (or isn't added). */
    public final synchronized AudioChunk getAudioChunkForSink(AudioSink sink) {
        LinkedList<AudioChunk> chunks = sinks.get(sink);
        return chunks == null ? null : chunks.poll();
    }

    public final synchronized int getChunksAvailableForSink(AudioSink sink) {
        LinkedList<AudioChunk> chunks = sinks.get(sink);
        return chunks == null ? 0 : chunks.size();
    }

    /** Whether more audio may come: true until the source closes. */
    public final synchronized boolean isActive() {
        return !closed;
    }

    /** Hands a new chunk to every sink. */
    protected void handleNewAudio(AudioChunk chunk) {
        List<AudioSink> targets;
        synchronized (this) {
            if (closed) {
                return;
            }
            for (LinkedList<AudioChunk> chunks : sinks.values()) {
                chunks.add(chunk);
            }
            targets = new ArrayList<AudioSink>(sinks.keySet());
        }
        for (AudioSink sink : targets) {
            sink.chunksAvailable(this);
        }
    }

    /** Ends the stream; every sink is told once. */
    protected void handleSourceClosed() {
        List<AudioSink> targets;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            targets = new ArrayList<AudioSink>(sinks.keySet());
        }
        for (AudioSink sink : targets) {
            sink.sourceClosed(this);
        }
    }
}
