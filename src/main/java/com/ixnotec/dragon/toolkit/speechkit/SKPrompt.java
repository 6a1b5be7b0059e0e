/*
 * Runs prompts that play something and report completion once through done(), which hands the
 * prompt to the listener given to start and then drops that listener. cancel drops the listener
 * before stopping, so later player, timer or child callbacks report nothing unless the prompt is
 * started again. VocalizerPrompt plays text the vocalizer turns into TTS audio, and SourceAudio
 * plays an audio source, both through a speaker sink. Vibrate runs the vibrator and finishes after
 * a Handler delay. Composite starts each queued child only when the one before it finishes.
 */
package com.ixnotec.dragon.toolkit.speechkit;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Vibrator;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.sinks.PlayerSink;
import com.ixnotec.dragon.toolkit.audio.sinks.SpeakerPlayerSink;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;

import java.util.LinkedList;

/**
 * Represents a Prompt for use in Recognition prompts like earcons and TTS prompts.
 */
public abstract class SKPrompt {
	/**
	 * Set by start and cleared by cancel or by the first done call, so each start yields at most
	 * one onFinished.
	 */
	private PromptListener listener;

	SKPrompt() {}

	final void start(PromptListener newListener) {
		PromptListener prev = this.listener;
		this.listener = newListener;
		// The listener is stored before onStart because a subclass may call done synchronously
		// inside onStart, as an empty Composite or a Vibrate without a vibrator does.
		onStart();
	}

	final void cancel() {
		// Cleared before onCancel so that a stop callback fired during or after cancellation calls
		// done with no listener and reports nothing.
		this.listener = null;
		onCancel();
	}

	protected final void done() {
		if (this.listener != null) {
			this.listener.onFinished(this);
			this.listener = null;
		}
	}

	protected abstract void onCancel();
	
	protected abstract void onStart();

	interface PromptListener {
		void onFinished(SKPrompt prompt);
	}

	/**
	 * Tts prompt backed by vocalizer engine.
	 */
	static final class VocalizerPrompt extends SKPrompt {
		private final Vocalizer vocalizer;
		private final String text;
		/**
		 * Non-null only while playing; both onStopped and onCancel clear it.
		 */
		PlayerSink player;

		VocalizerPrompt(Vocalizer vocalizer, String text) {
			this.vocalizer = vocalizer;
			this.text = text;
		}

		@Override
		protected final void onStart() {
			// No TTS listener is passed, so completion is known only from the player's onStopped.
			AudioSource src = this.vocalizer.generateTts(this.text, null, null);
			this.player = new SpeakerPlayerSink(src.getAudioType());
			this.player.connectAudioSource(src);

			this.player.startPlaying(new PlayerSink.Listener() {
				@Override
				public final void onStarted(PlayerSink sink) {
				}

				@Override
				public final void onStopped(PlayerSink sink) {
					VocalizerPrompt.this.player = null;
					VocalizerPrompt.this.done();
				}
			});
		}

		@Override
		protected final void onCancel() {
			// A null player means playback already stopped or never started, so there is nothing
			// to disconnect.
			if (this.player != null) {
				this.player.disconnectAudioSource();
				this.player = null;
			}
		}
	}

	/**
	 * Queue of prompts played one after another.
	 */
	public static class Composite extends SKPrompt {
		/**
		 * Raw list of SKPrompt children not yet started; playNext takes from the head, so children
		 * play in the order added.
		 */
		final LinkedList prompts;
		SKPrompt current;

		public Composite() {
			this.prompts = new LinkedList();
		}

		/**
		 * Add a prompt to the composition.
		 */
		public void addPrompt(SKPrompt prompt) {
			this.prompts.add(prompt);
		}

		@Override
		protected void onStart() {
			if (this.prompts.isEmpty()) {
				Logger.warn(this, "Composite prompt is empty");
				done();
			} else {
				playNext();
			}
		}

		@Override
		protected void onCancel() {
			// Clearing the queue and then cancelling the child, which drops the child's listener,
			// stops the chain, because the child's onFinished never reaches playNext.
			this.prompts.clear();
			if (current != null) {
				current.cancel();
				current = null;
			}
		}

		/**
		 * The queue must be non-empty, since remove() throws on an empty list; both callers check
		 * first. With A and B queued, A starts, its finish starts B, and B's finish finds the
		 * queue empty and calls done.
		 */
		final void playNext() {
			current = (SKPrompt) this.prompts.remove();
			current.start(new PromptListener() {
				@Override
				public final void onFinished(SKPrompt prompt) {
					current = null;
					// finish the composition if we have no more prompts
					if (prompts.isEmpty()) {
						done();
					} else {
						playNext();
					}
				}
			});
		}
	}

	/**
	 * Prompt that plays an audio source.
	 */
	public static class SourceAudio extends SKPrompt {
		private final AudioSource source;
		PlayerSink player;

		public SourceAudio(AudioSource src) {
			this.source = src;
		}

		@Override
		protected void onStart() {
			// The sink is built for the source's audio type before the source is connected and
			// playback starts.
			this.player = new SpeakerPlayerSink(this.source.getAudioType());
			this.player.connectAudioSource(this.source);
			this.player.startPlaying(new PlayerSink.Listener() {
				@Override
				public final void onStarted(PlayerSink sink) {
				}

				@Override
				public final void onStopped(PlayerSink sink) {
					SourceAudio.this.player = null;
					done();
				}
			});
		}

		@Override
		protected void onCancel() {
			if (player != null) {
				player.disconnectAudioSource();
				player = null;
			}
		}
	}

	/**
	 * Vibrates for duration milliseconds and uses the same value as the delay before a Handler
	 * task calls done.
	 */
	public static class Vibrate extends SKPrompt {
		private final int duration;
		private Vibrator vibrator;
		Handler handler;
		Runnable stopTask;

		/**
		 * 
		 * @param context
		 * @param duration In milliseconds
		 */

		public Vibrate(Context context, int duration) {
			this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			this.duration = duration;
		}

		@Override
		protected void onStart() {
			if (this.vibrator == null) {
				Logger.error(this, "Unable to get vibrator service");
				this.done();
			} else {
				this.vibrator.vibrate(duration);
				// new Handler() binds to the calling thread's Looper, so onStart must run on a
				// Looper thread; stopTask runs there after duration milliseconds.
				this.handler = new Handler();
				this.stopTask = new Runnable() {
					public final void run() {
						handler = null;
						stopTask = null;
						done();
					}
				};
				this.handler.postDelayed(this.stopTask, duration);
			}
		}

		@Override
		protected void onCancel() {
			// Stops the vibration and removes the pending stopTask, so done is not called later.
			if (this.vibrator != null) {
				this.vibrator.cancel();
				this.vibrator = null;
			}
			if (this.handler != null) {
				this.handler.removeCallbacks(this.stopTask);
				this.handler = null;
				this.stopTask = null;
			}
		}
	}

	public static class MediaAudio extends SKPrompt {
		
		public MediaAudio(AssetFileDescriptor descriptor) {
		}

		@Override
		protected void onStart() {
			Logger.error(this, "Audio prompts not implemented");
			done();
		}

		@Override
		protected void onCancel() {			
		}
	}
}
