/*
 * Wraps a native audio library behind one context handle. initialize creates the context, release
 * destroys it, and createRecorder and createPlayer use it to build native recorders and players
 * wrapped in RecorderImpl and PlayerImpl. The static native methods are the whole bridge, and
 * those wrappers call them with the handles they hold. A handle of 0 means no context, so both
 * create methods return null until initialize succeeds.
 */
package com.ixnotec.dragon.toolkit.audio.nat;

class NativeAudioImpl implements NativeAudio {
    static {
        System.loadLibrary("dmt_audio");
    }

    /**
     * Zero means no native context exists; every method here checks it before using it.
     */
    private long handle = 0;

    public boolean initialize() {
        // An existing context is destroyed first so that calling initialize twice does not leave
        // the old native context behind.
        if (handle != 0)
            audioDestroy(handle);
        handle = audioCreate();
        return handle != 0;
    }

    public void release() {
        if (handle != 0) {
            audioDestroy(handle);
            handle = 0;
        }
    }

    public Recorder createRecorder(int audioType) {
        Recorder recorder = null;

        if (handle != 0) {
            // 400 is passed as the native duration in milliseconds. A zero native handle means
            // creation failed, and null is returned.
            long recHandle = recorderCreate(handle, audioType, 400);
            if (recHandle != 0) {
                recorder = new RecorderImpl(recHandle);
            }
        }

        return recorder;
    }

    public Player createPlayer(int audioType) {
        Player player = null;

        if (handle != 0) {
            long playHandle = playerCreate(handle, audioType, 400);
            if (playHandle != 0) {
                player = new PlayerImpl(playHandle);
            }
        }

        return player;
    }

    static native long audioCreate();

    static native void audioDestroy(long handle);

    static native long recorderCreate(long handle, int type,
            int durationMillis);

    static native void recorderDestroy(long recHandle);

    static native int recorderStart(long recHandle);

    static native int recorderStop(long recHandle);

    static native int recorderRead(long recHandle, short[] dst);

    static native int getRecorderBufferSize(long recHandle);

    static native int getRecorderBufferDuration(long recHandle);

    static native long playerCreate(long handle, int type,
                                             int durationMillis);

    static native void playerDestroy(long handle);

    static native boolean playerStart(long handle);

    static native boolean playerStop(long handle);

    static native int playerWrite(long handle, short[] data);

    static native boolean playerHasStartTime(long handle);

    static native int getPlayerStartTime(long handle);

    static native boolean playerStalled(long handle);
}
