/*
 * start() sends the 16-bit PCM source through a SpeexEncoderPipe to a CloudRecognizer and, when a
 * file name is given, also to fileWriter, which stores the samples little-endian. A final result,
 * an error or cancel() calls finish(), which stops the audio and deletes the file unless it is to
 * be kept. stopRecording() only stops the audio and asks the cloud for its answer. stopAudio()
 * reports onRecordingDone once per start, since it clears encoder and returns early when encoder
 * is already null. cloudRecognizer is never cleared, so an instance can be started only once.
 */
package com.ixnotec.dragon.toolkit.speechkit;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexEncoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.DataParam;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.RecogSpec;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cloud recognition of one utterance: the audio goes Speex-encoded to the cloud recognizer, which
 * ends it with the server's end-of-speech detection of the given type, or when the audio ends or
 * stopRecording() is called. With a file name the 16-bit PCM audio is also written to that file,
 * which is deleted at the end unless it is to be kept.
 */
public final class SKCloudRecognizer {

    public interface Listener {
        void onRecordingBegin(SKCloudRecognizer recognizer);

        void onRecordingDone(SKCloudRecognizer recognizer);

        void onResults(SKCloudRecognizer recognizer, CloudRecognitionResult result);

        void onError(SKCloudRecognizer recognizer, CloudRecognitionError error);
    }

    private final CloudServices cloudServices;
    private final RecogSpec recogSpec;
    private final int detection;
    private final String fileName;
    private final boolean keepAudio;
    private final Listener listener;
    /**
     * Set by start() and never cleared; non-null means started, which start() refuses to repeat
     * and which stopRecording() and cancel() require.
     */
    private CloudRecognizer cloudRecognizer;
    /**
     * Null means the audio has stopped or never started; stopAudio() tests it.
     */
    private SpeexEncoderPipe encoder;
    private AudioSource audioSource;
    private FileOutputStream audioFile;
    private final AudioSink fileWriter = new AudioSink() {
        @Override
        public void chunksAvailable(AudioSource source) {
            AudioChunk chunk;
            // Drains every chunk available for this sink on each call.
            while ((chunk = source.getAudioChunkForSink(this)) != null) {
                writeAudio(chunk.audioShorts);
            }
        }

        @Override
        public void sourceClosed(AudioSource source) {
            // On close the remaining chunks are drained so the end of the audio is written too.
            chunksAvailable(source);
        }
    };

    SKCloudRecognizer(CloudServices cloudServices, RecogSpec recogSpec, int detection, String fileName,
            boolean keepAudio, Listener listener) {
        this.cloudServices = cloudServices;
        this.recogSpec = recogSpec;
        this.detection = detection;
        this.fileName = fileName;
        this.keepAudio = keepAudio;
        this.listener = listener;
    }

    /** Starts recognizing the 16-bit PCM audio of the source. */
    public void start(AudioSource source) {
        Preconditions.checkNotNull("audioSource", source);
        Preconditions.checkState(this, cloudRecognizer == null, "Already started");
        Preconditions.checkArgument("audioSource", "16-bit PCM",
                source.getAudioType().encoding == AudioType.Encoding.PCM_16);
        audioSource = source;
        if (fileName != null) {
            try {
                audioFile = new FileOutputStream(fileName);
                // The sink is added only once the file has opened; if opening fails, the error is
                // logged and recognition goes on without a file.
                source.addAudioSink(fileWriter);
            } catch (IOException e) {
                Logger.error(this, "Unable to record audio to " + fileName, e);
            }
        }
        encoder = new SpeexEncoderPipe();
        encoder.connectAudioSource(source);
        cloudRecognizer = new CloudRecognizer(cloudServices);
        cloudRecognizer.startRecognition(recogSpec, encoder, new CloudRecognizer.Listener() {
            @Override
            public void onResult(CloudRecognitionResult result) {
                // finish() runs before the listener sees the final result, so onRecordingDone
                // comes first and a file that isn't kept is already deleted; partial results pass
                // through without stopping anything.
                if (result.isFinal()) {
                    finish();
                }
                listener.onResults(SKCloudRecognizer.this, result);
            }

            @Override
            public void onError(CloudRecognitionError error) {
                finish();
                listener.onError(SKCloudRecognizer.this, error);
            }
        });
        cloudRecognizer.sendParam(new DataParam("end_of_speech_detection", new Data.Integer(detection)));
        listener.onRecordingBegin(this);
    }

    /** Ends the audio here: the cloud answers for what it got so far. */
    public void stopRecording() {
        if (cloudRecognizer != null) {
            stopAudio();
            // The final result then arrives through the listener set in start(), whose finish()
            // finds the audio already stopped.
            cloudRecognizer.processResult();
        }
    }

    public void cancel() {
        if (cloudRecognizer != null) {
            cloudRecognizer.cancel();
            finish();
        }
    }

    private void finish() {
        stopAudio();
        // Deletion waits for a final result, an error or cancel(); stopRecording() alone keeps the
        // file.
        if (fileName != null && !keepAudio) {
            new File(fileName).delete();
        }
    }

    private void stopAudio() {
        if (encoder == null) {
            return;
        }
        encoder.release();
        encoder = null;
        audioSource.removeAudioSink(fileWriter);
        if (audioFile != null) {
            try {
                audioFile.close();
            } catch (IOException e) {
                Logger.error(this, "Error closing " + fileName, e);
            }
            audioFile = null;
        }
        listener.onRecordingDone(this);
    }

    private void writeAudio(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Low byte first: the sample 0x1234 becomes 0x34 then 0x12, and -2 becomes 0xFE then
            // 0xFF.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        try {
            // After stopAudio() closes the file this is null, so chunks that arrive late are
            // dropped.
            if (audioFile != null) {
                audioFile.write(bytes);
            }
        } catch (IOException e) {
            // A failed write is logged and the recording goes on.
            Logger.error(this, "Error writing " + fileName, e);
        }
    }
}
