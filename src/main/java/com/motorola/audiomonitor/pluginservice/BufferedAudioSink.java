/*
 * In-memory RecordingControl that holds audio blocks pushed by PluginStub.feedAudio, created only
 * for plugins whose session flags lack bit one. Most recording-control calls are no-ops: start and
 * clearBuffers empty the list, and the collect methods hand every buffer to the caller.
 * endOfSpeech relays a plugin-supplied score to the level listener until stopRecording drops it.
 */
package com.motorola.audiomonitor.pluginservice;

import com.motorola.audiomonitor.LevelCallback;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.RecordingControl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BufferedAudioSink implements RecordingControl {
    private final List buffers = new LinkedList();
    private LevelCallback listener;

    public synchronized void setListener(LevelCallback levelListener) {
        this.listener = levelListener;
    }

    public synchronized void endOfSpeech(float score) {
        if (this.listener != null) {
            this.listener.onScaleChanged(score);
        }
    }

    @Override
    public synchronized List getPendingBuffers() {
        // Returns a copy, so callers can iterate it while new blocks are added.
        return new LinkedList(this.buffers);
    }

    public synchronized boolean hasBuffers() {
        return this.buffers.size() > 0;
    }

    public synchronized void addBuffer(ProtectedByteBuffer buffer) {
        this.buffers.add(buffer);
    }

    @Override
    public synchronized void start() {
        this.buffers.clear();
    }

    @Override
    public synchronized void clearBuffers() {
        this.buffers.clear();
    }

    @Override
    public void stopRecording() {
        this.listener = null;
    }

    @Override
    public void setStartOffset(long offset) {
    }

    @Override
    public void finishRecording() {
    }

    @Override
    public void discardBuffers() {
    }

    @Override
    public int[] collectBuffers(List iterator) {
        int totalLength = 0;
        Iterator buffersIter = this.buffers.iterator();

        while (buffersIter.hasNext()) {
            ProtectedByteBuffer byteBuffer = (ProtectedByteBuffer) buffersIter.next();
            iterator.add(byteBuffer);
            totalLength += byteBuffer.capacity();
        }

        return new int[] {0, totalLength};
    }

    @Override
    public int[] collectTrimmedBuffers(List shortBufferList) {
        return this.collectBuffers(shortBufferList);
    }

    @Override
    public boolean isActive() {
        return this.hasBuffers();
    }

    @Override
    public void setEndOffset(long endOffset) {
    }
}
