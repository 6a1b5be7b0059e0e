/*
 * Queues text-to-speech jobs and runs the native engine's load, synthesis start, resource and
 * dispose calls as tasks on a worker handler. Results reach listeners through a callback handler
 * bound to the constructing thread. Callers set prosody and chunking values, call load, then
 * generateTts; each request becomes a TtsAudioSource that captures the current settings and is
 * appended to pendingSources. Only currentSource has a native start posted for it, and its audio
 * is pulled from the native engine through the source's listener. cancelTts empties the queue and
 * stops the engine, and release cancels everything before disposing the engine on the worker
 * handler.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.data.Data.Dictionary;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base Vocalizer implementation that queues TTS jobs and runs them on a worker handler.
 */
abstract class AbstractVocalizer extends Vocalizer {
    /**
     * Runs the posted native load, synthesis start, resource and dispose tasks in the order they
     * were posted, off the caller's thread.
     */
    private final Handler workerHandler;
    /**
     * Shared by direct caller-thread calls (getModels, stop, setVerboseLogging) and by tasks run
     * on the worker handler.
     */
    final NativeVocalizer nativeVocalizer;
    /** 
     * The pending sources, used as a queue.
     */
    final LinkedList pendingSources;
    /** If released. */
    private boolean released;
    /** 
     * The source currently being generated, or null.
     **/
    TtsAudioSource currentSource;
    /**
     * Prosody defaults are speed 100, pitch 100 and volume 80; the setters clamp speed to 50–400,
     * pitch to 50–200 and volume to 0–100. The values are copied into each source when it is
     * created.
     */
    private int ttsSpeed;
    private int ttsPitch;
    private int ttsVolume;
    /**
     * The buffer count defaults to 5 and the chunk size to 200 ms; the size is floored at 20 ms,
     * and the count is kept at -1 or at least 1.
     */
    private int audioChunkBufferCount;
    private int audioChunkSize;
    /** Handler on which to invoke callbacks */
    final Handler callbackHandler;
    /* After load, the AudioType of all sources streams. */
    AudioType audioType;
    /** the vocalizer is in a loaded state */
    private boolean loaded;

    AbstractVocalizer(final NativeVocalizer nField, final Handler nHandler) {
        this.nativeVocalizer = nField;
        this.released = false;
        this.ttsSpeed = 100;
        this.ttsPitch = 100;
        this.ttsVolume = 80;
        this.audioChunkBufferCount = 5;
        this.audioChunkSize = 200;
        // Stays UNKNOWN until load derives the real format from the config.
        this.audioType = AudioType.UNKNOWN;
        this.pendingSources = new LinkedList();
        // The no-argument Handler binds to the Looper of the constructing thread, so every
        // listener callback runs there; constructing on a thread without a Looper throws.
        callbackHandler = new Handler();
        if (nHandler == null) {
            // The subclass hook runs during superclass construction, before the subclass's own
            // field initializers and constructor body, so an implementation must not rely on them.
            this.workerHandler = getWorkerThreadHandler();
        } else {
            this.workerHandler = nHandler;
        }
    }

    @Override
    public List getAvailableModels() {
        return this.getAvailableModels(0);
    }

    @Override
    public final List getAvailableModels(final int modelType) {
        final ArrayList<VocalizerModelJni> modelsJni = new ArrayList<VocalizerModelJni>();
        List<VocalizerModelInfo> results = null;
        // The native engine fills modelsJni; a false return yields an empty list rather than null,
        // so callers can iterate without a check.
        if (this.nativeVocalizer.getModels(modelsJni)) {
            results = new ArrayList<VocalizerModelInfo>(modelsJni.size());
            for (final VocalizerModelJni modelJni : modelsJni) {
                // 0 matches any model type
                if ((modelType == 0 || modelType == modelJni.modelType)) {
                    // A model is kept only if its voice name resolves and that voice's language
                    // name matches the model's, ignoring case; any other model is logged and
                    // skipped. Example: modelType 2 keeps only entries whose modelType is 2.
                    final VocalizerVoice voice = VocalizerVoice.fromName(modelJni.voiceName);
                    if (voice != null) {
                        final VocalizerLanguage language = voice.language;
                        if (language.name.equalsIgnoreCase(modelJni.languageName)) {
                            results.add(new VocalizerModelInfo(voice, modelJni.modelType,
                                                                modelJni.modelData));
                        } else {
                            Logger.warn(this,
                                        "Language name " + modelJni.languageName
                                                + " doesn't match "
                                                + voice.name
                                                + "'s language "
                                                + language.name);
                        }
                    } else {
                        Logger.warn(this,
                                    "Unable to find Vocalizer voice "
                                            + modelJni.voiceName);
                    }
                }
            }
        } else {
            Logger.error(this, "Unable to detect supported Vocalizer models");
            results = new ArrayList<VocalizerModelInfo>();
        }
        return results;
    }

    @Override
    public final List getAvailableVoices(final int modelType) {
        return this.getAvailableVoices(modelType, null);
    }

    @Override
    public final List getAvailableVoices(final int modelType,
            final VocalizerLanguage targetLanguage) {
        // A null language leaves targetVoices null, which turns off the language filter below.
        VocalizerVoice[] targetVoices = null;
        if(targetLanguage != null){
            targetVoices = targetLanguage.voices;
        }

        List models = this.getAvailableModels(modelType);
        final ArrayList<VocalizerVoice> result = new ArrayList<VocalizerVoice>(
                models.size());
        for (  Iterator iter = models.iterator(); iter.hasNext(); ) {
            final VocalizerModelInfo model = (VocalizerModelInfo) iter.next();
            final VocalizerVoice voice = model.voice;
            // Several models can share a voice, so contains (using equals) keeps only the first
            // occurrence, preserving the models' order.
            if (!result.contains(voice)) {
                boolean inTargetLanguage = false;
                if(targetVoices == null){
                    inTargetLanguage = true;
                } else {
                    // Null slots in the language's voice array are skipped rather than compared.
                    for (final VocalizerVoice targetVoice : targetVoices) {
                        if ((targetVoice != null) && targetVoice.equals(voice)) {
                            inTargetLanguage = true;
                            break;
                        }
                    }
                }
                if (inTargetLanguage) {
                    result.add(voice);
                }
            }
        }
        return result;
    }

    @Override
    public final List getAvailableLanguages(final int modelType) {
        final List models = this.getAvailableModels(modelType);
        final ArrayList<VocalizerLanguage> result = new ArrayList<VocalizerLanguage>(
                models.size());
        for (final Iterator iter = models.iterator(); iter.hasNext();) {
            final VocalizerModelInfo model = (VocalizerModelInfo) iter.next();
            // Each language is listed once, in the order its first model appears; with modelType 0
            // every detected model contributes.
            if (!result.contains(model.voice.language)) {
                result.add(model.voice.language);
            }
        }
        return result;
    }

    @Override
    public void release(final Vocalizer.ReleaseListener listener) {
        // cancelTts requires the vocalizer not to be released, so it must run before released is
        // set; a second release fails this state check.
        Preconditions.checkState(this, !released);

        this.cancelTts();
        this.released = true;
        // Disposal is posted, so it runs only after every native task already queued on the worker
        // handler.
        this.workerHandler.post(new Runnable() {
            public void run() {
                AbstractVocalizer.this.nativeVocalizer.dispose();
                if (listener != null) {
                    // The listener is told on the callback thread, and only after dispose has
                    // returned.
                    AbstractVocalizer.this.callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRelease();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void release() {
        Preconditions.checkState(this, !released);

        this.release(null);
    }

    @Override
    public void load(final VocalizerConfig config,
            final Vocalizer.LoadListener listener) {

        Preconditions.checkNotNull("config", config);
        Preconditions.checkState(this, !released);

        // loaded is set before the native load finishes so that generateTts can be called at once;
        // its start task is posted after this load task and so runs after it. A failed load sets
        // loaded back to false on the worker thread.
        this.loaded = true;
        AudioType.Encoding enc = AudioType.Encoding.PCM_16;
        int rate;
        // config.sampleRate is a kHz code: 8, 11, 16 and 22 map to 8000, 11025, 16000 and 22050
        // Hz, and any other value, such as 44, falls back to 22050. The encoding is always 16-bit
        // PCM.
        switch (config.sampleRate) {
            case 8 :
                rate = 8000;
                break;
            case 11 :
                rate = 11025;
                break;
            case 16 :
                rate = 16000;
                break;
            case 22 :
                rate = 22050;
                break;
            default :
                rate = 22050;
                break;
        }
        // Set synchronously, so getAudioType and new sources see the new format even before the
        // native load completes.
        this.audioType = new AudioType(enc,  rate);
        this.workerHandler.post(new Runnable() {
            /** {@inheritDoc} */
            @Override
            public void run() {
                final int stat = AbstractVocalizer.this.nativeVocalizer.load(config);
                switch (stat) {
                    // A license-check status becomes ERROR_INVALID_LICENSE, and any status other
                    // than it and TK_VOC_OK becomes the general ERROR and clears loaded.
                    case VocalizerJni.TK_VOC_ERR_LICENSE_CHECK_NEEDED :
                        postError(Vocalizer.LoadListener.ERROR_INVALID_LICENSE);
                        break;
                    case VocalizerJni.TK_VOC_OK :
                        if (listener != null) {
                            AbstractVocalizer.this.callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLoad();
                                }
                            });
                        }
                        break;
                    default :
                        AbstractVocalizer.this.loaded = false;
                        postError(Vocalizer.LoadListener.ERROR);
                        break;
                }
            }

            /**
             * Call the LoadFailedListener on the proper thread.
             *
             * @param errorStatus the vocalizer error
             */
            private void postError(final int errorStatus) {
                // With no listener nothing is posted and loaded is not touched here; the default
                // branch clears it itself.
                if (listener != null) {
                    AbstractVocalizer.this.loaded = false;
                    AbstractVocalizer.this.callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadError(errorStatus);
                        }
                    });
                }
            }

        });
    }

    @Override
    public void load(final VocalizerConfig config) {
        this.load(config, null);
    }
    
    @Override
    public void setTtsSpeed(final int speed) {
        Preconditions.checkState(this, !released);

        // Example: 30 becomes 50, 500 becomes 400, and 150 is kept.
        int s = speed;
        if (speed < 50) {
            s = 50;
        } else if (speed > 400) {
            s = 400;
        }
        this.ttsSpeed = s;
    }

    @Override
    public void setTtsPitch(final int pitch) {
        Preconditions.checkState(this, !released);

        // Example: 250 becomes 200; pitch has a narrower range than speed's 50–400.
        int p = pitch;
        if (pitch < 50) {
            p = 50;
        } else if (pitch > 200) {
            p = 200;
        }
        this.ttsPitch = p;
    }

    @Override
    public void setTtsVolume(final int volume) {
        Preconditions.checkState(this, !released);

        // Example: -5 becomes 0 and 120 becomes 100.
        int v = volume;
        if (volume < 0) {
            v = 0;
        } else if (volume > 100) {
            v = 100;
        }
        this.ttsVolume = v;
    }

    @Override
    public void setAudioChunkSize(final int sizeMs) {
        Preconditions.checkState(this, !released);

        // Only a lower bound applies: 10 becomes 20, and 1000 is kept. generateTts later turns
        // this duration into a per-chunk sample count using the loaded audio format.
        int c = sizeMs;
        if (sizeMs < 20) {
            c = 20;
        }
        this.audioChunkSize = c;
    }

    @Override
    public void setAudioChunkBufferCount(final int bufCount) {
        Preconditions.checkState(this, !released);

        // -1 itself and any positive value pass through unchanged.
        int b = bufCount;
        // 0 is treated as 1, values below -1 are clamped to -1
        if (bufCount == 0) {
            b = 1;
        } else if (bufCount < -1) {
            b = -1;
        }
        this.audioChunkBufferCount = b;
    }

    @Override
    public TtsAudioSource generateTts(final String ttsInput,
            final Vocalizer.TtsListener listener, final Object ctx) {
        Preconditions.checkNotNull("text", ttsInput);

        final Dictionary param = new Dictionary();
        // The plain-text overload tags the input as "text", so the source is created with its SSML
        // flag false.
        param.put("tts_input", ttsInput);
        param.put("tts_type", "text");
        return this.generateTts(param, listener, ctx);
    }

    @Override
    public TtsAudioSource generateTts(final Dictionary param,
    		final Vocalizer.TtsListener listener, final Object ctx) {
        Preconditions.checkNotNull("param", param);
        Preconditions.checkState(this, !released);
        Preconditions.checkState(this, loaded);

        final AudioType audioT = this.audioType;
        // The source captures the prosody and chunk values current at this call, so later setter
        // calls affect only sources created afterwards. The SSML flag is true only when tts_type
        // equals "ssml" exactly. The loaded check above ensures the sample count comes from the
        // format set by load.
        final TtsAudioSource tts = new TtsAudioSource(this,
                                                      param.getString("tts_input").value,
                                                      param.getString("tts_type").value
                                                              .equals("ssml"),
                                                      this.ttsSpeed,
                                                      this.ttsPitch,
                                                      this.ttsVolume,
                                                      this.audioChunkSize,
                                                      this.audioType.getSampleCount(this.audioChunkSize),
                                                      this.audioChunkBufferCount,
                                                      new TtsAudioSource.AudioListener() {
                                                          @Override
                                                          public int getNextAudioData(final byte[] dest) {
                                                              // Reads whatever the native engine is currently
                                                              // synthesizing; startNextSource starts the engine
                                                              // with one source at a time, so while this source is
                                                              // current the data is its own.
                                                              return nativeVocalizer.readAudio(dest);
                                                          }

                                                          /** {@inheritDoc} */
                                                          @Override
                                                          public AudioType getAudioType(final AudioSource src) {
                                                              // Reads the field on every call, so it reflects the
                                                              // format from the most recent load.
                                                              return AbstractVocalizer.this.audioType;
                                                          }
                                                      }, listener, ctx);
        // add to the queue and see if the queue should be started 
        this.pendingSources.add(tts);
        // If another source is in progress, the new one waits in the queue; otherwise it is
        // started at once.
        if (this.currentSource == null) {
            this.startNextSource();
        }
        return tts;
    }

    /** Start the next queued source */
    final void startNextSource() {
        // With nothing queued, currentSource is left as it was.
        if (pendingSources.isEmpty()) {
            // we could theoretically have an empty queue at this point
        } else {
            // make it the current source
            this.currentSource = (TtsAudioSource) this.pendingSources.removeFirst();

            new StringBuilder("Generating TTS for '").append(this.currentSource.text).append("'");
            // The source is marked started on the calling thread, before the native start is
            // posted.
            this.currentSource.markStarted();

            // cur pins this source, because cancelTts or a later start can clear or replace
            // currentSource before the posted task runs.
            final TtsAudioSource cur = this.currentSource;
            this.workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int stat = nativeVocalizer.startTts(cur);
                    // A failed native start is reported through the source on the callback thread.
                    if (stat != VocalizerJni.TK_VOC_OK) {
                        AbstractVocalizer.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cur.postErrorOnMainThread();
                            }
                        });
                    } else {
                        Logger.verbose(this, "started vocalizer");
                    }
                }
            });
        }
    }

    @Override
    public void cancelTts() {
        Preconditions.checkState(this, !released);

        new StringBuilder("Canceling ")
                .append(this.pendingSources.size() + (this.currentSource != null ? 1 : 0))
                .append(" TTS jobs");
        
        // make the list of all sources and cancel each one.  The pending
        // sources will never be started, and the current one must be stopped
        // by stopping vocalizer first.
        final ArrayList<TtsAudioSource> cancel = new ArrayList<TtsAudioSource>(this.pendingSources.size() + 1);
        // currentSource is cleared before stopping, so a following generateTts starts its source
        // at once. stop is called directly on this thread rather than posted, so it is not queued
        // behind worker tasks.
        if (this.currentSource != null) {
            cancel.add(this.currentSource);
            this.currentSource = null;
            this.nativeVocalizer.stop();
        }
        // The current source is cancelled first, then the pending ones in queue order; the queue
        // is emptied before any cancel call runs.
        cancel.addAll(this.pendingSources);
        this.pendingSources.clear();
        for (final TtsAudioSource src : cancel) {
            src.cancel();
        }
    }

    @Override
    public void loadResource(final String filename, final String mimeType,
            final Vocalizer.ResourceLoadListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkNotNull("fileName", filename);
        Preconditions.checkNotNull("mimeType", mimeType);

        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final int error = nativeVocalizer.loadResource(filename, mimeType);
                // Success is not reported: the listener hears only about failures.
                if (error == VocalizerJni.TK_VOC_OK || listener == null) {
                    return;
                }
                AbstractVocalizer.this.callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null check is done above
                        listener.onResourceLoadFailed();
                    }
                });
            }
        });
    }

    @Override
    public void releaseResource(final String resourceName,
            final Vocalizer.ResourceReleaseListener listener) {
        Preconditions.checkState(this, !released);
        Preconditions.checkNotNull("fileName", resourceName);

        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The release result is not examined, so a non-null listener is always told once
                // the native call returns.
                nativeVocalizer.releaseResource(resourceName);
                if (listener == null) { return; }
                AbstractVocalizer.this.callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null check is done above
                        listener.onResourceRelease();
                    }
                });
            }
        });
    }

    @Override
    public void enableVerboseAndroidLogging(final boolean enable) {
        // Called directly on the caller's thread, with no released check.
        this.nativeVocalizer.setVerboseLogging(enable);
    }

    @Override
    public AudioType getAudioType() {
        return this.audioType;
    }

    /**
     * Implement this function to inject a valid WorkerThread into the Vocalizer.
     *
     * @return The handler.
     */
    protected abstract Handler getWorkerThreadHandler();
}
