package stubs;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native audio device library (dmt_audio) behind NativeAudioImpl, on the
 * system clock. A recorder delivers one 100 ms buffer for each 100 ms since it started: a tone
 * while the words being said (SaidWords, not taken) last, silence after. A player takes audio up
 * to its buffer's duration and plays it out in real time, starting at its first write; it stalls
 * once all it took is played.
 */
@Implements(className = "com.ixnotec.dragon.toolkit.audio.nat.NativeAudioImpl")
public class ShadowNativeAudioImpl {
    private static final int BUFFER_MS = 100;
    private static final Map<Long, long[]> recorders = new HashMap<Long, long[]>();
    private static final Map<Long, long[]> players = new HashMap<Long, long[]>();
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long audioCreate() {
        return nextHandle++;
    }

    @Implementation
    protected static void audioDestroy(long handle) {
    }

    /** Recorder state: rate, start time (-1 before start), buffers read, speech length in ms. */
    @Implementation
    protected static synchronized long recorderCreate(long handle, int type, int durationMillis) {
        long recorder = nextHandle++;
        recorders.put(recorder, new long[] {type, -1, 0, 0});
        return recorder;
    }

    @Implementation
    protected static synchronized void recorderDestroy(long recHandle) {
        recorders.remove(recHandle);
    }

    @Implementation
    protected static synchronized int recorderStart(long recHandle) {
        long[] recorder = recorders.get(recHandle);
        String said = SaidWords.peek();
        recorder[1] = SystemClock.uptimeMillis();
        recorder[3] = said == null ? 0 : Voice.speechMs(said);
        return 0;
    }

    @Implementation
    protected static synchronized int recorderStop(long recHandle) {
        recorders.get(recHandle)[1] = -1;
        return 0;
    }

    @Implementation
    protected static synchronized int recorderRead(long recHandle, short[] dst) {
        long[] recorder = recorders.get(recHandle);
        if (recorder == null || recorder[1] < 0
                || SystemClock.uptimeMillis() - recorder[1] < (recorder[2] + 1) * BUFFER_MS) {
            return 0;
        }
        long offsetMs = recorder[2] * BUFFER_MS;
        for (int i = 0; i < dst.length; i++) {
            boolean speaking = offsetMs + i * 1000L / recorder[0] < recorder[3];
            dst[i] = speaking ? (short) (6000 * Math.sin(2 * Math.PI * 220 * i / recorder[0])) : 0;
        }
        recorder[2]++;
        return (int) (recorder[1] + offsetMs);
    }

    @Implementation
    protected static synchronized int getRecorderBufferSize(long recHandle) {
        return (int) (recorders.get(recHandle)[0] * BUFFER_MS / 1000);
    }

    @Implementation
    protected static int getRecorderBufferDuration(long recHandle) {
        return BUFFER_MS;
    }

    /** Player state: rate, capacity in samples, start time (-1 before the first write), samples taken. */
    @Implementation
    protected static synchronized long playerCreate(long handle, int type, int durationMillis) {
        long player = nextHandle++;
        players.put(player, new long[] {type, type * (long) durationMillis / 1000, -1, 0});
        return player;
    }

    @Implementation
    protected static synchronized void playerDestroy(long handle) {
        players.remove(handle);
    }

    @Implementation
    protected static synchronized boolean playerStart(long handle) {
        return players.containsKey(handle);
    }

    @Implementation
    protected static synchronized boolean playerStop(long handle) {
        return players.containsKey(handle);
    }

    @Implementation
    protected static synchronized int playerWrite(long handle, short[] data) {
        long[] player = players.get(handle);
        if (player == null) {
            return -1;
        }
        if (player[2] < 0) {
            player[2] = SystemClock.uptimeMillis();
        }
        int taken = (int) Math.min(data.length, player[1] - (player[3] - played(player)));
        player[3] += taken;
        return taken;
    }

    @Implementation
    protected static synchronized boolean playerHasStartTime(long handle) {
        return players.get(handle)[2] >= 0;
    }

    @Implementation
    protected static synchronized int getPlayerStartTime(long handle) {
        return (int) players.get(handle)[2];
    }

    @Implementation
    protected static synchronized boolean playerStalled(long handle) {
        long[] player = players.get(handle);
        return player[2] >= 0 && played(player) >= player[3];
    }

    private static long played(long[] player) {
        return player[2] < 0 ? 0 : Math.min(player[3], (SystemClock.uptimeMillis() - player[2]) * player[0] / 1000);
    }
}
