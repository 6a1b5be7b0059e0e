/*
 * Loads prerecorded PCM tones from a resource table at init and plays them by message id. The
 * constructor reads the table in groups of four entries into ToneClip objects; play starts a
 * thread per request and returns at once, while playAndWait blocks. Both build a fresh AudioTrack
 * per call and hand it to playTrack, which caps concurrent playback with a shared semaphore and
 * releases the track on every path.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * Helper class to play predefined tones.
 *
 */
public class TonePlayer {

    static final String TAG = "AMonitor." + TonePlayer.class.getSimpleName();
    private static TonePlayer instance = null;
    /**
     * Twelve permits, non-fair: at most twelve tracks play at once across all instances, and a
     * request that finds none free is dropped.
     */
    private static final Semaphore playbackPermits = new Semaphore(12, false);

    private final int streamType;
    /**
     * Keyed by the resource id in the first entry of each group, which is the message id callers
     * pass.
     */
    private final SparseArray tones = new SparseArray();

    private final Context context;

    private TonePlayer(Context par_context) {

        context = par_context;
        streamType = AovUtils.getTtsStreamType();

        TypedArray trackArray = null;
        Resources theResources = context.getResources();
        // When a certain package is installed the alternate table is tried first; an empty one is
        // recycled and the default table is used instead.
        if(AovUtils.isPackageInstalled(context, "com.motorola.tts")){
        trackArray = theResources.obtainTypedArray(R.array.prerecorded_audio_nuance);
        if(trackArray != null && trackArray.length() == 0){
            if (EulaManager.enabled) {
                Log.d(TAG, "Nuance table empty");
            }
            trackArray.recycle();
            trackArray = null;
        }
        }
        if(trackArray == null){
            trackArray = 
                theResources.obtainTypedArray(R.array.prerecorded_audio);
        }
        int length = trackArray.length();

        // Four entries per tone: text resource, raw PCM resource, channel count, sample rate. A
        // length of 8 yields two tones, a length of 10 throws.
        if (length % 4 != 0) {
            throw new IllegalArgumentException("prerecorded_audio is not defined correctly");
        }

        for (int i = 0; i < length; i += 4) {
            int res_id = trackArray.getResourceId(i, 0);
            String text = trackArray.getString(i);
            int res_data = trackArray.getResourceId(1 + i, 0);
            int streams = trackArray.getInt(2 + i, 0);
            int freq = trackArray.getInt(3 + i, 0);

            // Any zero or negative id, channel count or rate rejects the whole table, not just
            // this tone.
            if (0 >= res_id
                    || 0 >= res_data
                    || 0 >= streams
                    || 0 >= freq) {
                throw new IllegalArgumentException(
                        "prerecorded_audio is not defined correctly");
            }

            byte[] pcmData = null;
            try {
                pcmData = AovUtils.readRawResource(context, res_data);
            } catch (IOException ex) {
                Log.e(TAG, "Failure to read tone." + text);
            }

            // A tone whose data failed to read is skipped, so play later logs it as not configured
            // and returns 0.
            if (null != pcmData) {
                ToneClip aFile = new ToneClip(text, pcmData, streams, freq);
                if (EulaManager.enabled) {
                    Log.d(TAG, "loaded audio : " + aFile);
                }
                tones.put(res_id, aFile);
            }
        }

        trackArray.recycle();
    }

    public static void init(Context context) {
        synchronized (TonePlayer.class) {
            // Re-initialising drops the old tone table and reloads from resources.
            if (null != instance) {
                instance.tones.clear();
                instance = null;
            }

            instance = new TonePlayer(context);
        }
    }

    public static TonePlayer getInstance() {

        synchronized (TonePlayer.class) {
            if (null == instance) {
                Log.e(TAG, "tone player is not initialized yet");
                throw new IllegalStateException("tone player is not initialized yet");
            }

            return instance;
        }
    }

    private int getStreamType() {
        int ret = streamType;
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Checked at each play, so a tone goes to the voice-call stream whenever Bluetooth SCO is
        // on, otherwise to the configured stream.
        if (null != audioManager && audioManager.isBluetoothScoOn()) {
            ret = AudioManager.STREAM_VOICE_CALL;
        }

        return ret;
    }

    /**
	 * This method plays the requested audio clip asynchronously.
	 * 
	 * @param messageId
	 *            - ID of the message to be played.
	 * 
	 * @return length of playback in milliseconds.
	 */
    public long play(int messageId) {
        if (EulaManager.enabled) {
            // The log resolves messageId as a string resource.
            Log.d(TAG, "Tone played: "+ context.getResources().getString(messageId));  
        }

        long playbackDuration;
        ToneClip clip = (ToneClip) tones.get(messageId);

        if (clip == null) {
            Log.e(TAG, "Tone is not configured." + messageId);
            playbackDuration = 0;
        } else {
            // Returns the clip duration before playback ends; a null track from a failed write
            // still reports the full duration.
            AudioTrack track = clip.createTrack(getStreamType());
            playbackDuration = clip.getDuration();
            new Thread(new TonePlaybackTask(this, track, playbackDuration)).start();
        }

        return playbackDuration;
    }

    /**
	 * This method plays the requested audio clip on the calling thread
	 * and returns once playback has finished.
	 * 
	 * @param messageId
	 *            - ID of the message to be played.
	 * 
	 * @return length of playback in milliseconds.
	 */
	public long playAndWait(int messageId) { 
		long playbackDuration;
		ToneClip clip = (ToneClip) tones.get(messageId);
	
		if (clip == null) {
			Log.e(TAG, "Tone is not configured." + messageId);
			playbackDuration= 0; 
		}
		else {
			AudioTrack track = clip.createTrack(getStreamType());
			playbackDuration= clip.getDuration();
	    	// Blocks the caller for the clip's duration under the same permit rules as play.
	    	playTrack(track, playbackDuration);
	    	if (EulaManager.enabled) {
	    		Log.d(TAG, "play Done; Duration = "+playbackDuration);
	    	}
		}
		
		return playbackDuration;
	}

    /*package*/ final void playTrack(AudioTrack at, long duration) {
        // tryAcquire never waits; with no permit the track is released unplayed.
        if (playbackPermits.tryAcquire()) {

            if (null == at) {
                // The permit is given back at once when the track could not be created.
                playbackPermits.release();
                return;
            }

            boolean playing = true;
            switch (at.getPlayState()) {
                // A playing or paused track is stopped and its static data reloaded so it restarts
                // from the beginning; any state other than these three skips playback.
                case AudioTrack.PLAYSTATE_PLAYING:
                case AudioTrack.PLAYSTATE_PAUSED:
                    at.stop();
                    at.reloadStaticData();
                    // fall through to restart playback
                case AudioTrack.PLAYSTATE_STOPPED:
                    at.play();
                    break;
                default:
                    playing = false;
            }

            if (playing) {
                try {
                    // The sleep for the clip's computed duration is the wait for playback; an
                    // interrupt cuts it short and the track is stopped anyway.
                    Thread.sleep(duration);
                } catch (InterruptedException ex) {
                    // intentionally ignored
                }
                at.stop();
            }

            // Both the track and the permit are released on every path that acquired one.
            at.release();
            playbackPermits.release();
        } else if (null != at) {
            at.release();
        }
    }
}
