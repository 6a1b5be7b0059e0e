/*
 * Queues text-to-speech requests and plays them one at a time through a cloud vocalizer. Each
 * speakString overload builds or takes a TtsSpec, appends it to queue and calls startNext when no
 * request is active. startNext takes the head of the queue, starts generating audio, wires it into
 * a speaker sink, through a Speex decoder when needed, and reports begin and done to the Listener.
 * The cloudVocalizer field marks the active request, and callbacks compare it with their captured
 * vocalizer to ignore stale events. When playback stops the next request starts, but an error
 * drops and reports every queued request.
 */
package com.ixnotec.dragon.toolkit.speechkit;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexDecoderPipe;
import com.ixnotec.dragon.toolkit.audio.sinks.PlayerSink;
import com.ixnotec.dragon.toolkit.audio.sinks.SpeakerPlayerSink;
import com.ixnotec.dragon.toolkit.cloudservices.CloudConfig;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.CloudVocalizer;
import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.TtsSpec;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class SKCloudVocalizer {

    /**
     * Instances of this class report the different speech events occurring during the text to speech process.
     */
    public interface Listener {
        /**
         * Called when the vocalizer has started speaking.
         * 
         * @param vocalizer
         *            The vocalizer instance.
         * @param userData
         *            Optional data to be associated with the speech processing.
         */
        void onSpeakingBegin(SKCloudVocalizer vocalizer, Object userData);

        /**
         * Called when the vocalizer has finished its speaking or in case of an error.
         * 
         * @param vocalizer
         *            The vocalizer instance.
         * @param moreQueued
         *            Whether there are more text to speech waiting in the queue.
         * @param error
         *            Error details in case of an error.
         * @param userData
         *            Optional data to be associated with the speech processing.
         */
        void onSpeakingDone(SKCloudVocalizer vocalizer, boolean moreQueued, TransactionError error, Object userData);
    }

    /**
     * Wraps the code sent as tts_language.
     */
    public static final class Language {
        final String code;

        public Language(String code) {
            this.code = code;
        }
    }

    /**
     * Wraps the name sent as tts_voice.
     */
    public static final class Voice {
        final String name;

        public Voice(String name) {

            this.name = name;
        }
    }

    /**
     * The request in progress, or null when idle; speakString starts playback only while it is
     * null.
     */
    CloudVocalizer cloudVocalizer;
    final SKCloudVocalizer.Listener listener;

    /**
     * FIFO of PendingSpeech: add appends at the tail, startNext removes from the head.
     */
    final LinkedList queue;
    private final CloudConfig cloudConfig;
    private final CloudServices cloudServices;

    /**
     * Playback chain of the active request, rebuilt by startNext and torn down and nulled by
     * release.
     */
    private SpeexDecoderPipe speexDecoder;
    private PlayerSink playerSink;

    SKCloudVocalizer(CloudServices cloudServices, CloudConfig cloudConfig, SKCloudVocalizer.Listener listener) {
        this.cloudServices = cloudServices;
        this.cloudConfig = cloudConfig;
        this.listener = listener;
        queue = new LinkedList();
    }

    public void speakString(String text, boolean useSsl, SKCloudVocalizer.Language language, Object userData) {
        // Checks the code string, so a Language built with a null code is refused before anything
        // is queued.
        Preconditions.checkNotNull("language", language.code);
        speakText(text, useSsl, language.code, null, userData);
    }

    public void speakString(String text, boolean useSsl, SKCloudVocalizer.Voice voice, Object userData) {
        Preconditions.checkNotNull("voice", voice.name);
        speakText(text, useSsl, null, voice.name, userData);
    }

    private void speakText(String text, boolean useSsl, String language, String voice, Object userData) {
        Preconditions.checkNotNull("text", text);

        Data.Dictionary input = new Data.Dictionary();
        input.put("tts_input", text);
        // useSsl picks the tts_type: true sends the text as "ssml", false as plain "text".
        input.put("tts_type", useSsl ? "ssml" : "text");

        Data.Dictionary output = new Data.Dictionary();
        // A voice takes precedence; the Language overload passes a null voice, and only then is
        // tts_language set.
        if (voice != null) {
            output.put("tts_voice", voice);
        }
        else {
            output.put("tts_language", language);
        }

        // Requests are built with SPEEX_WB output, so the audio-type check in speakString passes
        // only when cloudConfig.playerCodec is SPEEX_WB.
        TtsSpec ttsSpec = new TtsSpec("NVC_TTS_CMD",output,"TEXT_TO_READ", input, AudioType.SPEEX_WB);
        speakString(ttsSpec, userData);
    }

    public void speakString(TtsSpec ttsSpec, Object userData) {
        Preconditions.checkNotNull("ttsSpec", ttsSpec);
        Preconditions.checkArgument("ttsSpec",
                "have the same audio output type of the SpeechKit object",
                ttsSpec.getAudioType().equals(cloudConfig.playerCodec));

        queue.add(new PendingSpeech(ttsSpec, userData));
        // While a request is active the new one just waits; onStopped of the current playback
        // calls startNext to reach it.
        if (cloudVocalizer == null) {
            startNext();
        }
    }

    public void cancel() {
        release();
    }

    final void release() {
        // Only a vocalizer still held in the field is cancelled; onStopped and onError null it
        // first, so a finished request is not cancelled.
        if (cloudVocalizer != null) {
            cloudVocalizer.cancel();
        }

        if (playerSink != null) {
            // Each stage is disconnected from its source before being stopped or released, and
            // nulled so a second release skips it.
            playerSink.disconnectAudioSource();
            playerSink.stopPlaying();
            playerSink = null;
        }
        if (speexDecoder != null) {
            speexDecoder.disconnectAudioSource();
            speexDecoder.release();
            speexDecoder = null;
        }
    }

    // Starts generating and playing the next queued request, if any.
    final void startNext() {
        // With an empty queue nothing starts and the fields keep their current values.
        if (!queue.isEmpty()) {
            cloudVocalizer = new CloudVocalizer(cloudServices);
            // Captured so the callbacks below can tell whether they still belong to the active
            // request.
            final CloudVocalizer vocalizer=cloudVocalizer;
            final PendingSpeech pending = (PendingSpeech) queue.remove();
            AudioSource audioSource = cloudVocalizer.generateTts(pending.spec,
                    new com.ixnotec.dragon.toolkit.cloudservices.vocalizer.CloudVocalizer.Listener() {

                        @Override
                        public void onError(TransactionError error) {
                            // Ignores errors from a request that already finished or was replaced.
                            if (cloudVocalizer != vocalizer) {
                                return;
                            }
                            else {
                                cloudVocalizer = null;
                                int size = queue.size();
                                // The queue is copied and emptied before listeners run, so no
                                // dropped request starts later, and this path never calls
                                // startNext.
                                ArrayList queued = new ArrayList(queue);
                                queue.clear();
                                release();
                                if (listener != null) {
                                    listener.onSpeakingDone(SKCloudVocalizer.this, size > 0, error,
                                            pending.userData);
                                    Iterator iterator = queued.iterator();
                                    while (iterator.hasNext()) {
                                        PendingSpeech queuedSpeech = (PendingSpeech) iterator.next();
                                        // moreQueued counts down: with two queued requests the
                                        // failed one and the first queued report true, the last
                                        // reports false.
                                        size--;
                                        listener.onSpeakingDone(SKCloudVocalizer.this, size > 0, error,
                                                queuedSpeech.userData);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
            
            // Speex audio goes through a decoder and the sink is opened with the decoder's output
            // type; other encodings feed the sink directly.
            if (pending.spec.getAudioType().encoding == AudioType.Encoding.SPEEX) {
                speexDecoder = new SpeexDecoderPipe();
                speexDecoder.connectAudioSource(audioSource);
                playerSink = new SpeakerPlayerSink(speexDecoder.getAudioType());
                playerSink.connectAudioSource(speexDecoder);
            }
            else {
                playerSink = new SpeakerPlayerSink(audioSource.getAudioType());
                playerSink.connectAudioSource(audioSource);
            }
            playerSink.startPlaying(new PlayerSink.Listener() {

                @Override
                public void onStarted(PlayerSink sink) {
                    // Events from a player whose request was already ended are dropped.
                    if (vocalizer != cloudVocalizer) {
                        return;
                    }
                    if (listener != null) {
                        listener.onSpeakingBegin(SKCloudVocalizer.this, pending.userData);
                    }
                }

                @Override
                public void onStopped(PlayerSink sink) {
                    if (vocalizer != cloudVocalizer) {
                        return;
                    }
                    else {
                        // Cleared before release so that release does not cancel this finished
                        // vocalizer.
                        cloudVocalizer = null;
                        release();
                        if (listener != null) {
                            // The listener hears done before the next request begins, with
                            // moreQueued true while the queue still holds items.
                            listener.onSpeakingDone(SKCloudVocalizer.this, !queue.isEmpty(), null, pending.userData);
                        }
                        startNext();
                    }
                }
            });
        }

    }
}
