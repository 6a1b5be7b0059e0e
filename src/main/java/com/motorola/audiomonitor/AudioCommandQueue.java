package com.motorola.audiomonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the buffers of one voice command for EndOfSpeechDetector: every buffer received, where
 * the part sent for detection (the pending part) starts, and where the command was handed over.
 * Ranges are buffer indices, [start, end).
 */
class AudioCommandQueue {
    /** Audio kept before the beginning of speech, in bytes: 500 ms at 16 kHz. */
    private static final int preRollBytes = 16000;

    private final List buffers = new ArrayList();
    private int pendingStart = -1;
    private int holdEnd = -1;

    synchronized void reset() {
        buffers.clear();
        pendingStart = -1;
        holdEnd = -1;
    }

    /** Keeps a buffer that is not analysed. */
    synchronized void push(ProtectedByteBuffer buffer) {
        buffers.add(buffer);
    }

    /**
     * Keeps a buffer; returns true when it is to be analysed, that is until the command has been
     * handed over.
     */
    synchronized boolean pushPending(ProtectedByteBuffer buffer) {
        buffers.add(buffer);
        if (holdEnd >= 0) {
            return false;
        }
        if (pendingStart < 0) {
            pendingStart = buffers.size() - 1;
        }
        return true;
    }

    /**
     * At the beginning of speech, keeps only the last 500 ms before it in the command.
     */
    synchronized void flushPending() {
        if (pendingStart < 0 || holdEnd >= 0) {
            return;
        }
        int bytes = 0;
        int start = buffers.size();
        while (start > pendingStart && bytes < preRollBytes) {
            start--;
            bytes += ((ProtectedByteBuffer) buffers.get(start)).capacity();
        }
        pendingStart = start;
    }

    /**
     * Hands over the command: the buffers from the pending start up to now. Later buffers are
     * kept but no longer analysed.
     */
    synchronized List beginHold() {
        holdEnd = buffers.size();
        return new ArrayList(buffers.subList(Math.max(pendingStart, 0), holdEnd));
    }

    /** Adds every buffer; returns the range of the command among them. */
    synchronized int[] collectBuffers(List list) {
        list.addAll(buffers);
        return commandRange();
    }

    /** Adds the buffers of the command alone; returns their range among all buffers. */
    synchronized int[] collectTrimmedBuffers(List list) {
        int[] range = commandRange();
        list.addAll(buffers.subList(range[0], range[1]));
        return range;
    }

    synchronized boolean hasBuffers() {
        return !buffers.isEmpty();
    }

    private int[] commandRange() {
        int start = Math.max(pendingStart, 0);
        int end = holdEnd >= 0 ? holdEnd : buffers.size();
        return new int[] {start, end};
    }
}
