/*
 * In-memory 16-bit PCM clip with its channel count and sample rate; it computes its playing time
 * once and builds a static AudioTrack preloaded with the bytes on each createTrack call.
 */
package com.motorola.audiomonitor.actions.utils;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class ToneClip {

    private final String text ;
    private final byte[] data;
    private final int stream;
    private final int sampleRate;
    private final long durationMs;

    public ToneClip(String text, byte[] aData, int streams, int freq) {
        super();

        this.text = text;
        data = aData;
        // A count of 1 gives mono; any other count gives the front-left plus front-right stereo
        // mask.
        stream = (1 == streams)
                ? AudioFormat.CHANNEL_OUT_MONO
                : (AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT);
        sampleRate = freq;

        final int bytes_per_sample = 2; //16 bit
        int num_samples = data.length / streams / bytes_per_sample;
        // Two bytes per sample per channel: 64000 bytes of stereo at 16000 Hz is 16000 samples, so
        // 1000 ms; the result is truncated to whole milliseconds.
        durationMs = (long) ((num_samples / (float)(sampleRate) * 1000));
    }

    public AudioTrack createTrack(int streamType) {

        AudioTrack audioTrack = new AudioTrack(streamType, 
            sampleRate, stream, AudioFormat.ENCODING_PCM_16BIT,
            data.length, AudioTrack.MODE_STATIC);

        int result = audioTrack.write(data, 0, data.length);
        // On a failed write the track is released and null is returned, which playTrack accepts
        // and skips.
        if (result < 0) {
            audioTrack.release();
            audioTrack = null;
            if (EulaManager.enabled) {
                Log.d(TonePlayer.TAG, "write error =" + result);
            }
        }

        return audioTrack;
    }

    public long getDuration() {
        return durationMs;
    }

    @Override
    public String toString() {

        return "text='" + text + "' duration=" + durationMs;
    }
}
