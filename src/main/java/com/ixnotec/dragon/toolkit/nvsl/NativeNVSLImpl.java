/*
 * Bridges speaker and language operations to the native library loaded when the class is
 * initialized. create obtains a native handle through nvslCreate and registers one callback object
 * whose methods relay to the audioListener and resultListener fields. Each start method checks the
 * handle, replaces those listeners, calls its native counterpart and returns true only for status
 * 0. create must succeed first, since every start method logs and returns false while the handle
 * is 0. The listener fields are shared, so callbacks arriving after a new start call go to that
 * call's listeners.
 */
package com.ixnotec.dragon.toolkit.nvsl;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.util.Iterator;
import java.util.List;

class NativeNVSLImpl implements NativeNVSL {

	/**
	 * Kept for nvslCreate, which receives it on every create.
	 */
	public NativeNVSLImpl(FileManager fileMgr) {
		fileManager = fileMgr;
	}

	@Override
	public final boolean create(NVSLConfig config) {
		// Releases any earlier native instance first; on the first call the handle is 0, so
		// destroy only logs a warning.
		destroy();
		boolean bOk = false;
		if (config != null) {
			// One-element array lets the native call hand back the new handle as an out parameter.
			long holder[] = new long[1];
			// native callbacks are forwarded to the current listeners
			int status = nvslCreate(holder, fileManager, config,
					new NativeNVSLImpl$InputDeviceListener() {
						@Override
						public final void onStartAudio(String fileName) {
							// Each callback reads the listener field at call time, so it reaches
							// whichever listener the latest start call set; with no listener the
							// event is dropped.
							if (audioListener != null)
								audioListener.onStartAudioPull(fileName);
						}

						@Override
						public final void onStopAudio(String fileName) {
							if (audioListener != null)
								audioListener.onStopAudioPull(fileName);
						}

						@Override
						public final void onProcessedAudio(AudioInfoJni info) {
							if (audioListener != null)
								audioListener.onSignalUpdate(info);
						}

						@Override
						public final int onGetAudio(short[] audioShorts) {
							if (audioListener != null) {
								// Requests at most as many samples as the native buffer holds; the
								// chunk's whole array is copied, so it must not be longer than
								// audioShorts or arraycopy throws IndexOutOfBoundsException.
								AudioChunk audioChunk = audioListener.onGetAudioChunk(audioShorts.length);
								if (audioChunk != null) {
									// Returns the number of samples copied; 0 below means no
									// listener or no chunk.
									int size = audioChunk.audioShorts.length;
									System.arraycopy(audioChunk.audioShorts, 0, audioShorts, 0, size);
									return size;
								}
							}
							return 0;
						}

						@Override
						public final void onIdentificationResult(ResultJni result) {
							if (resultListener != null) {
								resultListener.onIdentificationResult(result);
							}
						}

						@Override
						public final void onCanceled() {
							if (audioListener != null)
								audioListener.onCanceled();
						}
					});
			// Success needs both status 0 and a nonzero handle; otherwise the handle stays 0 and
			// the start methods refuse to run.
			if (status == 0 && holder[0] != 0) {
				nativeHandle = holder[0];
				bOk = true;
			} else
				Logger.error(this, "Unable to create native NVSL (error status = " + status + ").");
		}
		return bOk;
	}

	@Override
	public final void destroy() {
		// A handle of 0 means no native instance; after nvslDestroy the handle is reset to 0, so a
		// second destroy only warns.
		if (nativeHandle == 0) {
			Logger.warn(this, "Error destroy NVSL: native NVSL does not exist!");
			return;
		} else {
			nvslDestroy(nativeHandle);
			nativeHandle = 0;
			return;
		}
	}

	@Override
	public final boolean startEnrolling(String userId, List files, int opts, NVSLAudioListener listener) {
		boolean bOk = false;
		if (nativeHandle == 0)
			Logger.error(this, "Error starting nvsl enrollment: native NVSL does not exist.");
		else {
			// audioFiles stays null for a null or empty list, and that null is passed to native
			// enrollment after a warning.
			String audioFiles[] = null;
			if (files != null && !files.isEmpty()) {
				audioFiles = new String[files.size()];
				int i = 0;
				// The update clause's audioFiles[i++] advances the index after each copy; for
				// example, two files land in slots 0 and 1.
				for (Iterator iterator = files.iterator(); iterator.hasNext(); new StringBuilder("audio file [")
						.append(i).append("]: ").append(audioFiles[i++]))
					audioFiles[i] = (String) iterator.next();

			} else {
				Logger.warn(this, "To enroll voiceprint based on no audio files");
			}
			// Listeners are set before the native call so they are in place for any callback it
			// triggers; clearing resultListener stops results reaching an earlier operation's
			// listener.
			audioListener = listener;
			resultListener = null;
			// Only status 0, Status.OK, counts as started.
			int result = nvslStartEnrolling(nativeHandle, userId, audioFiles, opts);
			if (result == 0)
				bOk = true;
		}
		return bOk;
	}

	@Override
	public final boolean startAdapting(String spkId, String vpTag, int opts, NVSLAudioListener listener) {
		boolean bOk = false;
		if (nativeHandle == 0) {
			Logger.error(this, "Error starting nvsl enrollment: native NVSL does not exist.");
			bOk = false;
		} else {
			audioListener = listener;
			resultListener = null;
			// Adaptation passes speaker id and tag rather than file names.
			int result = nvslStartAdapting(nativeHandle, spkId, vpTag, opts);
			if (result == 0)
				bOk = true;
		}
		return bOk;
	}

	@Override
	public final boolean startIdentifying(List files, int opts, NVSLAudioListener audioListener,
			NVSLResultListener resultListener) {
		boolean bOk = false;
		// Unlike enrollment, a null or empty voiceprint list is rejected with a warning before any
		// listener is replaced, returning false.
		if (nativeHandle == 0)
			Logger.error(this, "Error starting nvsl enrollment: native NVSL does not exist.");
		else if (files == null || files.isEmpty())
			Logger.warn(this, "To start identification against no voiceprint");
		else {
			String audioFiles[] = new String[files.size()];
			int i = 0;
			for (Iterator iterator = files.iterator(); iterator.hasNext(); new StringBuilder("Voiceprint [").append(i)
					.append("]: ").append(audioFiles[i++]))
				audioFiles[i] = (String) iterator.next();

			// The this qualifier is needed because the parameters shadow the listener fields.
			this.audioListener = audioListener;
			this.resultListener = resultListener;
			int result = nvslStartIdentifying(nativeHandle, audioFiles, opts);
			if (result == 0)
				bOk = true;
		}
		return bOk;
	}

	@Override
	public final boolean startLanguageDetection(int opts, NVSLAudioListener audioListener,
			NVSLResultListener resultListener) {
		boolean bOk = false;
		if (nativeHandle == 0)
			Logger.error(this, "Error starting nvsl language detection: native NVSL does not exist.");
		else {
			// Same shadowing as in startIdentifying, so this is required.
			this.audioListener = audioListener;
			this.resultListener = resultListener;
			int result = nvslStartDetectingLanuage(nativeHandle, opts);
			if (result == 0)
				bOk = true;
		}
		return bOk;
	}

	@Override
	public final void setVerboseLogging(boolean enabled) {
		// No handle check: the call reaches the native library even before create.
		nvslEnableVerboseLogging(enabled);
	}

	@Override
	public final void cancel() {
		// Without a native instance cancel does nothing, not even a log entry.
		if (nativeHandle != 0)
			nvslCancel(nativeHandle);
	}

	@Override
	public final boolean startConsistencyCheck(List files, int opts, NVSLAudioListener listener) {
		boolean bOk = false;
		if (nativeHandle == 0)
			Logger.error(this, "Error starting nvsl consistency check: native NVSL does not exist.");
		else {
			audioListener = listener;
			resultListener = null;
			// Fewer than two files skip the native call yet return true with only a warning; the
			// listeners have already been replaced.
			if (files == null || files.isEmpty() || files.size() == 1) {
				Logger.warn(this, "To check consistency based on no audio files or only one file");
				bOk = true;
			} else {
				String audioFiles[] = new String[files.size()];
				int i = 0;
				for (Iterator iterator = files.iterator(); iterator.hasNext(); new StringBuilder("audio file [")
						.append(i).append("]: ").append(audioFiles[i++]))
					audioFiles[i] = (String) iterator.next();

				int result = nvslStartCheckConsistency(nativeHandle, audioFiles, opts);
				if (result == 0)
					bOk = true;
			}
		}
		return bOk;
	}

	@Override
	public final boolean startAudioCheck(int targetSmpFrq, int opts, NVSLAudioListener listener) {
		boolean bOk = false;
		if (nativeHandle == 0)
			Logger.error(this, "Error starting nvsl audio check: native NVSL does not exist.");
		else {
			audioListener = listener;
			resultListener = null;
			// The native argument order is opts before targetSmpFrq, the reverse of this method's
			// parameters.
			int result = nvslStartAudioCheck(nativeHandle, opts, targetSmpFrq);
			if (result == 0)
				bOk = true;
		}
		return bOk;
	}

	/**
	 * Native entry points; each start call takes the handle from create and returns a Status code.
	 */
	private native int nvslCreate(long holder[], FileManager fileManager, NVSLConfig config,
			NativeNVSLImpl$InputDeviceListener listener);

	private native void nvslDestroy(long handle);

	private native int nvslStartEnrolling(long handle, String userId, String audioFiles[], int opts);

	private native int nvslStartAdapting(long handle, String spkId, String vpTag, int opts);

	private native int nvslStartIdentifying(long handle, String audioFiles[], int opts);

	private native int nvslStartCheckConsistency(long handle, String audioFiles[], int opts);

	private native int nvslStartAudioCheck(long handle, int opts, int targetSmpFrq);

	private native int nvslStartDetectingLanuage(long handle, int opts);

	private native void nvslEnableVerboseLogging(boolean enabled);

	private native void nvslCancel(long handle);

	/**
	 * 0 means no native instance; only create and destroy change it.
	 */
	private long nativeHandle;
	private FileManager fileManager;
	/**
	 * Cleared by the static initializer when loading fails; calling any native method then throws
	 * UnsatisfiedLinkError.
	 */
	static boolean libraryLoaded = true;
	/**
	 * Current listeners shared by all operations; each start call replaces them and the callback
	 * object reads them.
	 */
	NVSLAudioListener audioListener;
	NVSLResultListener resultListener;

	static {
		try {
			// Loads the library once at class initialization; a failure is logged instead of
			// stopping class loading.
			System.loadLibrary("dmt_nvsl");
		} catch (UnsatisfiedLinkError e) {
			Logger.error(NativeNVSLImpl.class, "Failed to load native library.", e);
			libraryLoaded = false;
		}
	}

}
