package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.media.AudioManager;
import android.media.MediaRecorder;

/**
 * Audio sources and streams, including the platform's hidden Bluetooth SCO stream.
 */
final class Audio {
    static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.DEFAULT;
    static final int VOICE_CALL_STREAM = AudioManager.STREAM_VOICE_CALL;
    static final int MUSIC_STREAM = AudioManager.STREAM_MUSIC;
    /** AudioManager.STREAM_BLUETOOTH_SCO, hidden from the SDK. */
    static final int BLUETOOTH_STREAM = 6;

    private Audio() {
    }
}
