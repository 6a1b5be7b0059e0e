package com.ixnotec.dragon.toolkit.speechkit;

import android.content.Context;

import com.ixnotec.dragon.toolkit.cloudservices.CloudConfig;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.RecogSpec;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;
import com.ixnotec.dragon.toolkit.vocalizer.VocalizerConfig;

/**
 * Main SpeechKit interface, giving access to cloud recognition and TTS.
 */
public final class SpeechKit {
	private final CloudServices cloudServices;
	private final Vocalizer vocalizer;
	private final CloudConfig cloudConfig;
	private boolean released;

	/**
	 * Create an instance of SpeechKit engine.
	 * 
	 * @param cloudConfig
	 *            Configuration for the cloud services, may be null
	 * @param vocalizerConfig
	 *            Configuration for the local vocalizer, may be null
	 */
	public SpeechKit(CloudConfig cloudConfig, VocalizerConfig vocalizerConfig, Context context) {
		Preconditions.checkNotNull("context", context);
		// At least one config is required. The service for a null config stays null, and its
		// create methods then fail checkState.
		Preconditions.checkOneNotNull("cloudConfig and vocalizerConfig", cloudConfig, vocalizerConfig);

		// The services keep the application context rather than the caller's, which may be an
		// Activity.
		Context appContext = context.getApplicationContext();

		if (cloudConfig != null) {
			this.cloudConfig = cloudConfig;
			this.cloudServices = CloudServices.createCloudServices(appContext, cloudConfig);
		} else {
			this.cloudConfig = null;
			this.cloudServices = null;
		}

		if (vocalizerConfig != null) {
			this.vocalizer = Vocalizer.createVocalizer(Vocalizer.Engine.VOCALIZER_EXPRESSIVE, new FileManager(appContext,
					".jpg", "vexpressive", "vexpressive"));
			// The vocalizer is loaded here, in the constructor, before any prompt or SKVocalizer
			// can use it.
			this.vocalizer.load(vocalizerConfig);
		} else {
			this.vocalizer = null;
		}
	}

	/**
	 * Creates a SpeechKit Recognizer instance with the specified grammar (uses the CloudServices as the backend).
	 * 
	 * @param recogSpec
	 *            The recognition specification or grammar
	 * @param detection
	 * @param listener
	 *            Recognizer listener for recognizer events
	 */
	public final SKCloudRecognizer createCloudRecognizer(RecogSpec recogSpec, int detection,
			SKCloudRecognizer.Listener listener) {
		// Creation fails after release, or when no cloud config was given.
		Preconditions.checkState(this, !released);
		Preconditions.checkState(this, this.cloudServices != null);
		Preconditions.checkNotNull("recogSpec", recogSpec);
		Preconditions.checkNotNull("listener", listener);

		// This overload records to no file and keeps no audio.
		return new SKCloudRecognizer(this.cloudServices, recogSpec, detection, null, false, listener);
	}

	/**
	 * Creates a Recognizer instance. The Recognizer will record all audio to the specified file name, and use the
	 * cloudServices as backend.
	 * 
	 * @param recogSpec
	 *            The recognition specification or grammar
	 * @param fileName
	 *            Filename to record audio to
	 * @param keepAudio
	 *            Whether the recorded audio is kept
	 * @param listener
	 *            Recognizer listener for recognizer events
	 */
	public final SKCloudRecognizer createCloudRecognizer(RecogSpec recogSpec, int detectionType, String fileName,
			boolean keepAudio, SKCloudRecognizer.Listener listener) {
		Preconditions.checkState(this, !released);
		Preconditions.checkState(this, this.cloudServices != null);
		Preconditions.checkNotNull("recogSpec", recogSpec);
		Preconditions.checkNotNull("fileName", (Object) fileName);
		Preconditions.checkNotNull("listener", listener);

		return new SKCloudRecognizer(this.cloudServices, recogSpec, detectionType, fileName, keepAudio, listener);
	}

	public final SKCloudVocalizer createCloudVocalizer(SKCloudVocalizer.Listener listener) {
		Preconditions.checkState(this, !released);
		Preconditions.checkState(this, this.cloudServices != null);

		return new SKCloudVocalizer(this.cloudServices, this.cloudConfig, listener);
	}

	public final SKVocalizer createVocalizer(SKVocalizer.Listener listener) {
		Preconditions.checkState(this, !released);
		Preconditions.checkState(this, vocalizer != null);

		// Every SKVocalizer and vocalizer prompt shares this one Vocalizer, so release() affects
		// all of them.
		return new SKVocalizer(this.vocalizer, listener);
	}

	public final SKPrompt createVocalizerPrompt(String text) {
		Preconditions.checkState(this, !released);
		Preconditions.checkState(this, this.vocalizer != null);
		Preconditions.checkNotNull("text", (Object) text);

		return new SKPrompt.VocalizerPrompt(this.vocalizer, text);
	}

	/**
	 * Returns sessionID. SessionID will be null if no cloudServices were used to create SpeechKit
	 */
	public final String getSessionID() {
		// No released check here; this still answers after release.
		return this.cloudServices != null ? this.cloudServices.getSessionID() : null;
	}

	/**
	 * Releases all resources created by this engine
	 */
	public final void release() {
		// Release may be called only once; a second call fails checkState.
		Preconditions.checkState(this, !released);
		if (this.cloudServices != null) {
			this.cloudServices.release();
		}
		if (this.vocalizer != null) {
			this.vocalizer.release();
		}
		// Set only after both releases return; if either throws, the engine still counts as
		// unreleased.
		released = true;
	}
}
