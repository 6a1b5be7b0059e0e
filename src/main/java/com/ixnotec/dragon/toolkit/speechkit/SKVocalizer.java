/*
 * Queues text utterances and speaks them one at a time: the Vocalizer turns each into an
 * AudioSource, a speaker sink plays it, and the listener hears when playback begins and ends. A
 * non-null player marks an utterance as playing, so speakString only starts speaking when none is,
 * and each player's stop starts the next. stop and cancel halt generation, tear down the player
 * and drop the queue. A failed generation aborts the whole queue and reports each dropped
 * utterance with the timeout flag.
 */
package com.ixnotec.dragon.toolkit.speechkit;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.sinks.PlayerSink;
import com.ixnotec.dragon.toolkit.audio.sinks.SpeakerPlayerSink;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;

import java.util.LinkedList;

/**
 * TTS engine
 */
public class SKVocalizer {
	final Vocalizer vocalizer;
	/**
	 * Sink for the utterance playing now; null when idle, which is the test speakString and
	 * onStopped use to start the next utterance.
	 */
	private PlayerSink player;
	/**
	 * Raw FIFO list of Utterance objects waiting to be spoken.
	 */
	final LinkedList queue;
	final Listener listener;

	SKVocalizer(Vocalizer vocalizer, Listener listener) {
		this.vocalizer = vocalizer;
		this.listener = listener;
		this.queue = new LinkedList();
	}

	public void cancel() {
		this.stop();
	}

	final void stop() {
		if (this.vocalizer != null) {
			this.vocalizer.cancelTts();
		}
		if (this.player != null) {
			this.player.disconnectAudioSource();
			this.player.stopPlaying();
			this.player = null;
		}
		// stop itself sends no onSpeakingDone for the utterances it drops here.
		this.queue.clear();
	}

	final void speakNext() {
		if (!this.queue.isEmpty()) {
			final Vocalizer started = this.vocalizer;
			final Utterance utterance = (Utterance) this.queue.remove();
			AudioSource source = this.vocalizer.generateTts(utterance.text, new Vocalizer.TtsListener() {
				@Override
				public final void ttsGenerationStarted(String input, Object context, Vocalizer vocalizer) {
					// The TTS callbacks ignore events from any Vocalizer other than this one.
					if (SKVocalizer.this.vocalizer != vocalizer) {
						return;
					}
				}

				@Override
				public final void ttsGenerationFinished(String input, Object context, Vocalizer vocalizer,
						boolean success) {
					if (SKVocalizer.this.vocalizer != vocalizer) {
						return;
					}
					if (!success) {
						// The copy is taken before stop() empties the queue, so the failed
						// utterance is reported first and then each pending one in order, all with
						// more=false and timeout=true. With A failing and B and C queued, that
						// gives done(A), done(B), done(C).
						LinkedList<Utterance> pending = new LinkedList<Utterance>(queue);
						stop();
						if (listener != null) {
							listener.onSpeakingDone(SKVocalizer.this, false, true, utterance.context);
							for (Utterance u : pending) {
								listener.onSpeakingDone(SKVocalizer.this, false, true, u.context);
							}
						}
						queue.clear();
					}
				}

				@Override
				public final void ttsStreamingStarted(String input, Object context, Vocalizer vocalizer) {
					if (SKVocalizer.this.vocalizer != vocalizer) {
						return;
					}
				}

				@Override
				public final void ttsStreamingFinished(String input, Object context, Vocalizer vocalizer) {
					if (SKVocalizer.this.vocalizer != vocalizer) {
						return;
					}
				}

			}, utterance.context);

			// The player is assigned at once, so speakString calls made while this plays only
			// enqueue.
			this.player = new SpeakerPlayerSink(source.getAudioType());
			this.player.connectAudioSource(source);
			this.player.startPlaying(new PlayerSink.Listener() {
				@Override
				public final void onStarted(PlayerSink sink) {
					if (started == SKVocalizer.this.vocalizer && listener != null) {
						listener.onSpeakingBegin(SKVocalizer.this, utterance.context);
					}
				}

				@Override
				public final void onStopped(PlayerSink sink) {
					if (started != SKVocalizer.this.vocalizer) {
						return;
					}
					sink.disconnectAudioSource();
					// A player stopped by stop() may report after a newer one started; only the
					// current player is forgotten, and only then does the next utterance start.
					if (player == sink) {
						player = null;
					}
					if (listener != null) {
						// more is true when utterances remain queued; with A finishing and B
						// queued, A is reported with more=true and then B starts.
						listener.onSpeakingDone(SKVocalizer.this, !queue.isEmpty(), false, utterance.context);
					}
					if (player == null) {
						speakNext();
					}
				}
			});
		}
	}

	/**
	 * text must be non-null; context is handed back unchanged in the listener callbacks.
	 */
	public void speakString(String text, Object context) {
		Preconditions.checkNotNull("text", (Object) text);
		this.queue.add(new Utterance(text, context));
		if (this.player == null) {
			speakNext();
		}
	}

	public interface Listener {
		/**
		 * Callback when playback is started
		 */
		void onSpeakingBegin(SKVocalizer vocalizer, Object context);

		/**
		 * Callback when playback of the string is finished or canceled
		 * 
		 * @param context
		 *            - Caller context
		 * @param more
		 *            - If more strings are queued
		 * @param timeout
		 *            - If speaking was aborted because TTS generation did not succeed
		 */
		void onSpeakingDone(SKVocalizer vocalizer, boolean more, boolean timeout, Object context);
	}

	/**
	 * Pairs the text to speak with the caller's context object, which is returned in the
	 * callbacks.
	 */
	static final class Utterance {
		final String text;
		final Object context;

		public Utterance(String text, Object context) {
			this.text = text;
			this.context = context;
		}
	}
}
